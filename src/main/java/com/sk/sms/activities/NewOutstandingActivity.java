/*
 * Shows the outstanding screen by inflating its layout; no data loading, listeners or other setup
 * happen here.
 */
package com.sk.sms.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sk.sms.R;

public class NewOutstandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_outstanding);
    }
}
