/*
 * Handles sign-in: the login button checks that both fields are filled and hands off to signIn,
 * which OtpClass also calls after a correct code. signIn builds a login.aspx URL with the encoded
 * credentials, the device ANDROID_ID and a SerialNoUpdate flag, shows a progress dialog, and reads
 * the data element of the XML reply. The outcome either writes the user into MyPrefs for later
 * screens or carries the credentials onward in intent extras.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Login extends AppCompatActivity {
    // prefs key and the login answer's element it is stored from, as HomeFragment stores them
    static final String[][] USER_FIELDS = {{"fail", "f"}, {"success", "s"}, {"pending", "p"}, {"refund", "r"},
            {"color", "color"}, {"news", "news"}, {"Balance", "balance"}, {"Balance2", "balance2"},
            {"Name", "name"}, {"Email", "email"}, {"Usertype", "usertype"}};
    EditText usernameInput, passwordInput;
    CheckBox rememberBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameInput = findViewById(R.id.etUsername);
        passwordInput = findViewById(R.id.etPassword);
        rememberBox = findViewById(R.id.cbRemember);
        findViewById(R.id.bttnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; whitespace-only input passes on to the
                // server.
                if (usernameInput.getText().toString().equals("")) {
                    Toast.makeText(Login.this, "Please enter username", Toast.LENGTH_SHORT).show();
                    usernameInput.requestFocus();
                } else if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(Login.this, "Please enter password", Toast.LENGTH_SHORT).show();
                    passwordInput.requestFocus();
                } else {
                    // The checkbox becomes the string On or Off, later stored as Remember;
                    // serialNoUpdate is false on this first attempt.
                    signIn(Login.this, usernameInput.getText().toString(), passwordInput.getText().toString(),
                            rememberBox.isChecked() ? "On" : "Off", false);
                }
            }
        });
    }

    // Calls login.aspx: on success stores the user in MyPrefs and opens MainActivity, or OtpClass when
    // the server asks for an OTP; else shows the server's message.
    static void signIn(final Activity activity, final String username, final String password, final String remember, boolean serialNoUpdate) {
        final ProgressDialogManager progress = ProgressDialogManager.getInstance();
        // Not cancelable; both callbacks dismiss it first, so it never outlives the request.
        progress.show(activity, activity.getString(R.string.title_pleasewait), false);
        String url;
        try {
            // Username and password are URL-encoded here because HttpTask only escapes spaces;
            // ANDROID_ID is appended as is and the boolean prints as true or false.
            url = ApiConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(username, "UTF-8") + "&Password="
                    + URLEncoder.encode(password, "UTF-8") + "&SerialNo="
                    + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + "&SerialNoUpdate=" + serialNoUpdate;
        } catch (Exception e) {
            // UTF-8 is always supported, so this wrap only satisfies the checked
            // UnsupportedEncodingException.
            throw new RuntimeException(e);
        }
        new HttpTask(activity, url, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(response);
                // Only the first data element is read; an unparseable reply or one without it
                // takes the same path as a network error.
                Element data = doc == null ? null : (Element) doc.getElementsByTagName("data").item(0);
                if (data == null) {
                    // Routes to the failure toast, which also dismisses the dialog again
                    // harmlessly.
                    onError();
                    return;
                }
                String message = parser.getChildValue(data, "message");
                // Any status other than exactly Success, including a missing one read as empty,
                // shows the server's message and keeps the user on this screen.
                if (!parser.getChildValue(data, "status").equals("Success")) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent;
                // askotp must be exactly yes; then nothing is written to MyPrefs yet and the
                // credentials travel in extras instead.
                if (parser.getChildValue(data, "askotp").equals("yes")) {
                    intent = new Intent(activity, OtpClass.class);
                    // The expected code comes from this reply, and OtpClass compares the typed
                    // code against it on the device.
                    intent.putExtra("otp", parser.getChildValue(data, "otp"));
                    // The raw reply rides along as bytes in the platform's default charset.
                    intent.putExtra("responseMobile", response.getBytes());
                    intent.putExtra("Remember", remember);
                    intent.putExtra("Username", username);
                    intent.putExtra("Password", password);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    // Username, password and Remember are stored on every successful sign-in
                    // without OTP, whatever the checkbox says.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                    editor.putString("Username", username);
                    editor.putString("Password", password);
                    editor.putString("Remember", remember);
                    // The full reply text, not only image data, is kept under this key.
                    editor.putString("images", response);
                    for (String[] field : USER_FIELDS) {
                        editor.putString(field[0], parser.getChildValue(data, field[1]));
                    }
                    // commit writes synchronously, so MainActivity, started next, reads the new
                    // values.
                    editor.commit();
                    intent = new Intent(activity, MainActivity.class);
                }
                activity.startActivity(intent);
                // Finishing removes this screen, or OtpClass, so Back does not return to the form.
                activity.finish();
            }

            @Override
            public void onError() {
                progress.dismiss();
                // The current screen stays open with its input intact, so the user can retry.
                Toast.makeText(activity, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }
}
