/*
 * Checks the code the user types against the otp extra that Login.signIn put into the intent,
 * entirely on the device. On a match it calls signIn again with the credentials from the extras
 * and a true SerialNoUpdate flag, which finishes this screen on success.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

public class OtpClass extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        final EditText otpInput = findViewById(R.id.etOTP);
        final Intent intent = getIntent();
        findViewById(R.id.bttnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpInput.getText().toString();
                // Empty input gets its own message so it is not reported as an invalid code.
                if (otp.equals("")) {
                    Toast.makeText(OtpClass.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                } else if (!otp.equals(intent.getStringExtra("otp"))) {
                    Toast.makeText(OtpClass.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                } else {
                    // the code is right: sign in again and store this device's serial for the user
                    Login.signIn(OtpClass.this, intent.getStringExtra("Username"), intent.getStringExtra("Password"),
                            intent.getStringExtra("Remember"), true);
                }
            }
        });
    }
}
