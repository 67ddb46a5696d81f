package com.jalvero.rentparking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalvero.rentparking.activity.MainActivity;
import com.jalvero.rentparking.activity.SplashActivity;
import com.jalvero.rentparking.model.SimpleRentBean;
import com.jalvero.rentparking.widgets.RentListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The README's start example (not part of the test run): does the host's part, launching App,
 * SplashActivity and then MainActivity under Robolectric, and prints what the main screen shows.
 * The server stand-in must be running (start.sh starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("splash: " + ((TextView) splash.findViewById(R.id.tv_splash_version)).getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RentListView list = main.findViewById(R.id.rlv_main_rent_list);
        long end = System.currentTimeMillis() + 10000;
        while (list.getRents().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("city: " + ((TextView) main.findViewById(R.id.tv_main_city)).getText());
        List<SimpleRentBean> rents = list.getRents();
        System.out.println("rows: " + rents.size());
        for (SimpleRentBean rent : rents) {
            System.out.println("  " + rent.title + " | " + rent.price1 + " 元/月 | " + rent.location);
        }
    }
}
