/*
 * Base for the app's activities that adds a short toast helper on top of AppCompatActivity.
 */
package com.valvatro.tonetin.video;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null or empty messages are dropped, so no blank toast is ever shown.
     */
    protected void showToast(String message) {
        if (TextUtils.isEmpty(message))
            return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
