/*
 * Drives the Login screen under Robolectric against the server: each test fills the username and
 * password, ticks remember-me and clicks the login button, then checks the activity started, the
 * toast shown or the values stored in preferences. The OTP case first goes through OtpClass, using
 * the intent Login started. It then reopens Login to show that a second sign-in from the same
 * device goes straight to MainActivity.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.cdmsayurveda.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    private Login login;

    @Before
    public void openLogin() {
        // setup() runs create, start and resume, so the views exist before a test touches them;
        // newDeviceSignsInWithTheOtp calls this again to get a fresh Login in the same field.
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    private void submit(String username, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbRemember)).setChecked(true);
        login.findViewById(R.id.bttnLogin).performClick();
    }

    @Test
    public void signInStoresTheUserAndOpensHome() {
        submit("retailer1", "pass123");
        // The sign-in answer arrives asynchronously, so the test waits for the start; the stored
        // values are those the server returns for retailer1: balance 1000.00, type Retailer,
        // colour #d32f2f.
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals("retailer1", prefs().getString("Username", null));
        assertEquals("On", prefs().getString("Remember", null));
        assertEquals("1000.00", prefs().getString("Balance", null));
        assertEquals("Retailer", prefs().getString("Usertype", null));
        assertEquals("#d32f2f", prefs().getString("color", null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldIsRefused() {
        submit("retailer1", "");
        // An empty password is refused on the device: the toast is there at once and nothing is
        // started.
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        submit("retailer1", "wrong");
        // This refusal comes from the server, so the test waits for the toast instead of reading
        // it at once.
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void newDeviceSignsInWithTheOtp() {
        // A different ANDROID_ID makes this device unknown to the account, so Login routes to
        // OtpClass instead of MainActivity.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-9");
        submit("retailer1", "pass123");
        Intent otpIntent = waitForStarted(login);
        assertEquals(OtpClass.class.getName(), otpIntent.getComponent().getClassName());

        OtpClass otp = Robolectric.buildActivity(OtpClass.class, otpIntent).setup().get();
        EditText code = otp.findViewById(R.id.etOTP);
        // Appending a digit guarantees a code different from the one in the otp extra, e.g. 1234
        // becomes 12340.
        code.setText(otpIntent.getStringExtra("otp") + "0");
        otp.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());

        code.setText(otpIntent.getStringExtra("otp"));
        otp.findViewById(R.id.bttnSubmit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(otp).getComponent().getClassName());
        // the device's serial is now the user's: the next sign-in asks no OTP
        openLogin();
        submit("retailer1", "pass123");
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }
}
