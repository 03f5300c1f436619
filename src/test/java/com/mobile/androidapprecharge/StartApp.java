/*
 * Runs as a single JUnit test so the build can launch it. It follows the splash screen to the
 * activity that splash starts, builds that activity with the same intent and lets it load. It then
 * walks the view tree and prints each visible text. The server is stopped in finally, so the port
 * is freed even when a step throws.
 */
package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

// The program's start (see README): starts the server stand-in on port stub.port (default 8080, where
// ApiConfig.baseUrl points by default), then the launcher activity under Robolectric, the Android host
// here, as a device would, and prints the screen it reaches and its texts.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 8080));
        try {
            // Picasso.get() takes its context from PicassoProvider, which Robolectric does not
            // create by itself; screens that load images need it set up first.
            Robolectric.setupContentProvider(PicassoProvider.class);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the main looper's clock two seconds so a delayed start from the splash
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The started intent names the next screen; building it with that intent passes its
            // extras along.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // About one second of real time, idling the looper every 20 ms, lets background
            // requests answer and post their results to the views.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets, e.g. [Mobile]; with no hint set this
            // reads [null].
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
