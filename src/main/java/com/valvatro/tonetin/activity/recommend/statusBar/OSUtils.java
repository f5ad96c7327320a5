/*
 * Tells whether the device runs EMUI 3.1 by reading the ro.build.version.emui system property
 * through reflection.
 */
package com.valvatro.tonetin.activity.recommend.statusBar;

import java.lang.reflect.Method;

/**
 * 手机系统判断
 */
public class OSUtils {

    private static final String KEY_EMUI_VERSION_NAME = "ro.build.version.emui";

    /**
     * 是否为 EMUI3.1
     */
    public static boolean isEMUI3_1() {
        // The empty default makes any read failure answer false.
        return "EmotionUI_3.1".equals(getSystemProperty(KEY_EMUI_VERSION_NAME, ""));
    }

    /**
     * Reads a system property through android.os.SystemProperties (hidden API); the default on any
     * failure.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            // SystemProperties is hidden from the SDK, hence reflection. Any failure, including a
            // blocked hidden API, prints the stack trace and falls back to the default.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            return (String) get.invoke(clz, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
