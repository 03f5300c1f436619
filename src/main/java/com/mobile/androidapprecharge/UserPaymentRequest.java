/*
 * An activity with no members of its own beyond AppCompatActivity.
 */
package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

public class UserPaymentRequest extends AppCompatActivity {
}
