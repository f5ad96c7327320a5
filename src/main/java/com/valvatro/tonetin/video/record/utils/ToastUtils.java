/*
 * Shows a message in a short Android toast; the single static s call builds and shows it at once.
 */
package com.valvatro.tonetin.video.record.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void s(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
