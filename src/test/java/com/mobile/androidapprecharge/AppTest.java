package com.mobile.androidapprecharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;
import com.squareup.picasso.PicassoProvider;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

// Base of the app's tests: a fresh server stand-in per test, the app pointed at it, the device's
// serial set to retailer1's, and Picasso's provider created as the host would.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String RETAILER_LOGIN = "login.aspx?UserName=retailer1&Password=pass123&SerialNo=device-1&SerialNoUpdate=false";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        ApiConfig.baseUrl = server.baseUrl();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    // Stores a remembered user in MyPrefs, as Login leaves it (the rest comes from the server)
    protected static void signIn(String username, String password, String usertype) {
        prefs().edit().putString("Username", username)
                .putString("Password", password).putString("Remember", "On").putString("Usertype", usertype)
                .putString("color", "#000000").commit();
    }

    // Points the app at a port where nothing listens, so that its next requests fail
    protected static void goOffline() {
        ApiConfig.baseUrl = "http://127.0.0.1:1/";
    }

    // Whether a ProgressDialogManager dialog is still shown
    protected static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.progress_text) != null);
    }

    // Runs the main looper until the condition holds; the server answers on real threads
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Waits for the activity to start another one and returns its intent
    protected static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    // Text of the latest message dialog (my_dialog), null when the latest dialog is another one
    protected static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tvDialogText);
        return text == null ? null : text.getText().toString();
    }

    // Waits for a message dialog other than the latest one shown before this call and returns its text
    protected static String waitForMessage() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && latestMessage() != null);
        return latestMessage();
    }

    // The value of an element in the server's answer to a call, e.g. a user's balance after a payment
    protected String serverValue(String call, String element) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + call).openStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return answer.replaceFirst("(?s).*<" + element + ">(.*?)</" + element + ">.*", "$1");
        }
    }
}
