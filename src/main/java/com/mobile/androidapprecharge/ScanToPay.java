/*
 * Declares an activity that adds nothing to what AppCompatActivity provides.
 */
package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

public class ScanToPay extends AppCompatActivity {
}
