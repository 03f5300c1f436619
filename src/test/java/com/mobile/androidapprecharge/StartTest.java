/*
 * Checks where the splash screen leads: a fresh install reaches Login, while a user stored by
 * signIn reaches MainActivity. screenAfterSplash advances the main looper two seconds so the
 * splash's delayed start runs, then reads the activity it started.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    private String screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newUserReachesLogin() {
        assertEquals(Login.class.getName(), screenAfterSplash());
    }

    @Test
    public void rememberedUserReachesHome() {
        signIn("retailer1", "pass123", "Retailer");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
