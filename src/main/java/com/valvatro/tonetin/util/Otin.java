/*
 * A single shared instance that converts dp to pixels for the current display density.
 */
package com.valvatro.tonetin.util;

import android.content.Context;

public class Otin {

    private static final Otin otin = new Otin();

    private Otin() {
    }

    public static Otin getThis() {
        return otin;
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
