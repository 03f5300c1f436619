/*
 * Shows the splash layout, shows a toast if no network is connected, and waits a fixed delay. It
 * then opens MainActivity when a login is stored with Remember set to "On", or Login otherwise.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before routing, so 2000 gives a two-second splash.
     */
    private static int splashDelay = 2000;

    SharedPreferences prefs;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // There are three offline cases: no active network, a network that is not available, or
        // one that is not connected. The null test comes first so the later calls only run on a
        // non-null info.
        if (connectivityManager.getActiveNetworkInfo() == null ||
                !connectivityManager.getActiveNetworkInfo().isAvailable() ||
                !connectivityManager.getActiveNetworkInfo().isConnected()) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView img= findViewById(R.id.logo);

        prefs=getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        isNetworkAvailable();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both parts must hold: the Username key exists and Remember is exactly "On". A
                // missing Remember defaults to "" and goes to Login.
                if(prefs.contains("Username") && prefs.getString("Remember","").equals("On")){
                    // Finishing the splash removes it from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                    Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                }
                else {
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    startActivity(intent);
                }
            }
        }, splashDelay);

    }
}
