/*
 * Calls LocationHelper.locateByIp and waits on an AtomicReference until a callback sets either the
 * region name or "failed". The single test walks three states in a fixed order: a normal answer,
 * then a deleted province row, then a stopped server.
 */
package com.jalvero.rentparking.helper;

import static com.jalvero.rentparking.TestServer.await;
import static org.junit.Assert.assertEquals;

import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.app.App;
import com.jalvero.rentparking.model.RegionBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The error paths of locateByIp on first launch (the success path runs in MainLocationTest). */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest extends ServerTestBase {
    /**
     * Once per class; the test itself stops the server as its last step.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.restart();
    }

    static String locateByIp() {
        AtomicReference<String> answer = new AtomicReference<>();
        LocationHelper.locateByIp(new Object(), new LocationHelper.IpLocateCallback() {
            @Override
            public void onRegionFound(RegionBean region) {
                answer.set(region.name);
            }

            @Override
            public void onLocateFailed() {
                answer.set("failed");
            }
        });
        // Both callbacks store a non-null value, so the wait ends on success and on failure alike.
        await(() -> answer.get() != null);
        return answer.get();
    }

    /** The IP's province missing from the local table fails, and so does an unreachable map API. */
    @Test
    public void ipLocationFailsWithoutProvinceOrMapApi() throws Exception {
        assertEquals("深圳市", locateByIp());
        // Deleting row 3 removes from the local table the province the IP resolves to, which turns
        // the same lookup into a failure.
        App.getInstance().getDaoSession().getRegionBeanDao().deleteByKey(3L);
        assertEquals("failed", locateByIp());
        // Stopped last, since no later step needs the server.
        TestServer.stop();
        assertEquals("failed", locateByIp());
    }
}
