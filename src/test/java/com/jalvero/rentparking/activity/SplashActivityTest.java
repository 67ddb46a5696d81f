/*
 * Checks SplashActivity's timing on the main looper and its city-list refresh. The server is
 * restarted once for the class. The first test advances the looper in steps to bracket the moment
 * MainActivity is started and the later finish; the second awaits the preference values that the
 * refresh writes.
 */
package com.jalvero.rentparking.activity;

import static com.jalvero.rentparking.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.app.App;
import com.jalvero.rentparking.helper.PrefsStore;
import com.jalvero.rentparking.model.RegionBeanEx;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTestBase {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.restart();
    }

    /** Version shown, MainActivity opened at 2 s, splash finished at 5 s, seed copied. */
    @Test
    public void splashShowsVersionThenOpensMainAndFinishes() {
        // Before any splash runs, the local region table already holds three children under root
        // 1.
        List<RegionBeanEx> provinces = new RegionBeanEx(1L).queryChilds();
        assertEquals(3, provinces.size());

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.tv_splash_version)).getText().toString());

        // Advancing 1.9 s and then 0.2 s brackets the 2 s start: nothing has started at 1.9 s, and
        // MainActivity has started by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(splash.isFinishing());
        // By 5.1 s in all, the splash is finishing and has started no further activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The weekly city-list refresh stores the root id the server answers. */
    @Test
    public void firstStartRefreshesCityListAndStoresRoot() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The refresh runs off the main thread, so the root id is awaited; a positive
        // refresh_region_time shows that the refresh recorded when it ran.
        await(() -> PrefsStore.getLong("region_root_key") == 1L);
        assertTrue(PrefsStore.getLong("refresh_region_time") > 0);
    }
}
