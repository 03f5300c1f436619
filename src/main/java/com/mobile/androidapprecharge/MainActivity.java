/*
 * Hosts the home screen: sets the layout and toolbar, then places a HomeFragment in the container.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mobile.cdmsayurveda.R;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Only on a fresh start; after recreation the restored fragment is reused instead of
        // stacking another.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }
}
