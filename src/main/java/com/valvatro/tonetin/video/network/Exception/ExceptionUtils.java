/*
 * Sends the user to LoginActivity, with "isRelogin" set to true, when the throwable is an
 * ApiException whose code is 400. Any other throwable, including null, is ignored.
 */
package com.valvatro.tonetin.video.network.Exception;

import android.content.Context;
import android.content.Intent;

import com.valvatro.tonetin.activity.LoginActivity;

public class ExceptionUtils {

    public static void handleExecption(Context context, Throwable e) {
        if (e != null && e instanceof ApiException) {
            if (((ApiException) e).getCode() == 400) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("isRelogin", true);
                context.startActivity(intent);
            }
        }

    }

}
