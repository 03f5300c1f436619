/*
 * Checks the two profile screens, EditProfile and EditProfilePrime, after signing in. Each open
 * helper builds a screen and waits until the fields loaded from the server are filled. Tests edit
 * fields and save through the menu item or the save button, then reopen the screen to see that the
 * server kept the change. Checks on the device of mobile, date and gender are covered too, along
 * with the PIN-security switch kept in preferences, the date field's automatic dashes and the
 * failure path.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mobile.cdmsayurveda.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static EditProfile openProfile() {
        EditProfile p = Robolectric.buildActivity(EditProfile.class).setup().get();
        // Fields are filled only after the profile request returns; waiting for a non-empty
        // username keeps tests from reading blank fields.
        waitFor(() -> field(p, R.id.etUsername).length() > 0);
        return p;
    }

    private static EditProfilePrime openMember() {
        EditProfilePrime p = Robolectric.buildActivity(EditProfilePrime.class).setup().get();
        waitFor(() -> field(p, R.id.firstName).length() > 0);
        return p;
    }

    @Test
    public void editProfileSavesAndSignsInWithTheNewName() {
        signIn("retailer1", "pass123", "Retailer");
        EditProfile p = openProfile();
        assertEquals("Ravi Kumar", field(p, R.id.etName).getText().toString());
        assertEquals("ravi@example.com", field(p, R.id.etEmail).getText().toString());
        assertEquals("9800000001", field(p, R.id.etNumber).getText().toString());
        field(p, R.id.etUsername).setText("ravi2");
        field(p, R.id.etName).setText("Ravi K");
        // Saving is a menu item, so the test clicks it through the shadow instead of through a
        // view.
        shadowOf(p).clickMenuItem(R.id.mybutton);
        assertEquals("Profile updated successfully", waitForMessage());
        assertEquals("ravi2", prefs().getString("Username", null));
        // Reopening loads the profile from the server again, so the new values prove they were
        // stored there, while the Username preference shows the session follows the rename.
        EditProfile again = openProfile();
        assertEquals("ravi2", field(again, R.id.etUsername).getText().toString());
        assertEquals("Ravi K", field(again, R.id.etName).getText().toString());
    }

    @Test
    public void takenUserNameIsRefusedAndKept() {
        signIn("retailer1", "pass123", "Retailer");
        EditProfile p = openProfile();
        field(p, R.id.etUsername).setText("dist1");
        shadowOf(p).clickMenuItem(R.id.mybutton);
        // dist1 belongs to another account; the refusal leaves the stored Username and the
        // server's value unchanged.
        assertEquals("Username already exists", waitForMessage());
        assertEquals("retailer1", prefs().getString("Username", null));
        assertEquals("retailer1", field(openProfile(), R.id.etUsername).getText().toString());
    }

    @Test
    public void pinSecuritySwitchIsStored() {
        signIn("retailer1", "pass123", "Retailer");
        EditProfile p = openProfile();
        assertTrue(((RadioButton) p.findViewById(R.id.rbOn)).isChecked());
        // The switch takes effect on click, without saving: the preference and a toast change at
        // once.
        p.findViewById(R.id.rbOff).performClick();
        assertEquals("off", prefs().getString("pinsecurity", null));
        assertEquals("PIN Security is now OFF", ShadowToast.getTextOfLatestToast());
        EditProfile again = openProfile();
        assertTrue(((RadioButton) again.findViewById(R.id.rbOff)).isChecked());
        again.findViewById(R.id.rbOn).performClick();
        assertEquals("on", prefs().getString("pinsecurity", null));
    }

    @Test
    public void memberProfileFillsAndSaves() {
        signIn("retailer1", "pass123", "Retailer");
        EditProfilePrime p = openMember();
        assertEquals("Kumar", field(p, R.id.lastName).getText().toString());
        // Dates are shown as MM-DD-YYYY.
        assertEquals("08-15-1990", field(p, R.id.date1).getText().toString());
        assertEquals("Pune", field(p, R.id.city).getText().toString());
        assertEquals("411001", field(p, R.id.pincode).getText().toString());
        field(p, R.id.city).setText("Mumbai");
        p.findViewById(R.id.rbFemale).performClick();
        p.findViewById(R.id.bttnSave).performClick();
        assertEquals("Profile updated successfully", waitForMessage());
        EditProfilePrime again = openMember();
        assertEquals("Mumbai", field(again, R.id.city).getText().toString());
        assertEquals("08-15-1990", field(again, R.id.date1).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rbFemale)).isChecked());
    }

    @Test
    public void memberProfileRefusesBadMobileAndDate() {
        signIn("retailer1", "pass123", "Retailer");
        EditProfilePrime p = openMember();
        View bar = p.findViewById(R.id.pBar3);
        // Waiting for the progress bar to hide ensures loading is finished, so the later GONE
        // check shows that validation sent no request.
        waitFor(() -> bar.getVisibility() == View.GONE);
        field(p, R.id.mobile).setText("98000");
        p.findViewById(R.id.bttnSave).performClick();
        // A five-digit mobile is refused with an error on the field itself rather than a toast.
        assertEquals("Enter valid mobile no.", field(p, R.id.mobile).getError().toString());
        field(p, R.id.mobile).setText("9800000001");
        // A one-digit month breaks the MM-DD-YYYY pattern.
        field(p, R.id.date1).setText("8-15-1990");
        p.findViewById(R.id.bttnSave).performClick();
        assertEquals("Enter valid date format.(MM-DD-YYYY)", field(p, R.id.date1).getError().toString());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void typingADateInsertsTheDashes() {
        signIn("retailer1", "pass123", "Retailer");
        EditText dob = field(openMember(), R.id.date1);
        dob.setText("");
        for (char c : "08151990".toCharArray()) {
            // Appending one character at a time lets the field's listener insert dashes after the
            // month and day, so 08151990 becomes 08-15-1990.
            dob.getText().append(c);
        }
        assertEquals("08-15-1990", dob.getText().toString());
        // Deleting from index 2 to the end also removes the first dash, leaving 08 with no dash
        // added back.
        dob.getText().delete(2, 10);
        assertEquals("08", dob.getText().toString());
    }

    @Test
    public void memberWithoutGenderIsAskedForOneAndTypedTextIsKept() {
        // The & and + in this password, and the & and # in the address below, check that such
        // characters reach the server unchanged.
        signIn("retailer2", "pa&ss+7", "Retailer");
        assertEquals("retailer2", field(openProfile(), R.id.etUsername).getText().toString());
        EditProfilePrime p = openMember();
        // This member has no gender stored, so neither radio button is checked.
        assertFalse(((RadioButton) p.findViewById(R.id.rbMale)).isChecked());
        assertFalse(((RadioButton) p.findViewById(R.id.rbFemale)).isChecked());
        field(p, R.id.date1).setText("06-01-1995");
        field(p, R.id.address).setText("Flat 4 & 5, #12 Hill Road");
        p.findViewById(R.id.bttnSave).performClick();
        assertEquals("Please select gender", latestMessage());
        p.findViewById(R.id.rbMale).performClick();
        p.findViewById(R.id.bttnSave).performClick();
        assertEquals("Profile updated successfully", waitForMessage());
        assertEquals("Flat 4 & 5, #12 Hill Road", field(openMember(), R.id.address).getText().toString());
    }

    @Test
    public void failedRequestsEndTheWait() {
        signIn("retailer1", "pass123", "Retailer");
        EditProfile p = openProfile();
        goOffline();
        // Saving while offline must hide the progress indicator and show the failure message.
        shadowOf(p).clickMenuItem(R.id.mybutton);
        assertEquals("Failed to fetch data!", waitForMessage());
        assertFalse(progressShowing());
        EditProfile offline = Robolectric.buildActivity(EditProfile.class).setup().get();
        // A screen opened while offline still hides its progress bar once the load fails.
        waitFor(() -> offline.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }
}
