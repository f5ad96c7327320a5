/*
 * Scales view sizes, margins and paddings drawn against a 640×1136 design so they fit the real
 * screen in pixels. getInstance caches the screen's pixel size, density and scaledDensity in
 * static fields, read from the application's display metrics. The static rate helpers divide those
 * cached sizes by the design size, and every setter multiplies its design values by those rates
 * before writing them to a view's LayoutParams. Until getInstance has run, screenW and screenH are
 * 0, so every scaled size comes out as 0.
 */
package com.valvatro.tonetin.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvatro.tonetin.MyApplication;

public class Resolution {
    /**
     * Filled by getInstance from the display metrics and used by the dp/sp conversions, which
     * divide by zero-valued fields before that first call.
     */
    public static float density = 0f;
    public static float scaledDensity = 0f;
    public static int screenW = 0;
    public static int screenH = 0;
    /**
     * Divisor for every horizontal scale, so a design width of 640 maps exactly to the full screen
     * width.
     */
    public static float width = 640f;  // 此处为UI设计图的宽度
    public static float height = 1136f;// 此处为UI设计图的高度

    private static Resolution resolution;

    /**
     * Synchronized, so the instance is created once and the metrics are read by one thread at a
     * time. The metrics are read again only while either dimension is still 0, so later size
     * changes are not picked up.
     */
    public static synchronized Resolution getInstance() {
        if (resolution == null) {
            resolution = new Resolution();
        }
        /**
         * 获取屏幕的宽高
         */
        if (screenW == 0 || screenH == 0) {
            DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
            screenW = metrics.widthPixels;
            screenH = metrics.heightPixels;
            density = metrics.density;
            Log.i("xlc", "分辨率：" + screenW + "/" + screenH + "/" + density);
            scaledDensity = metrics.scaledDensity;
        }
        return resolution;
    }

    /**
     * 获取横向尺寸的比例
     *
     * @return 屏幕宽度与设计图宽度的比例
     */
    private static float getRateOfWidth() {
        // For example, a 1080-pixel-wide screen gives 1080 / 640 = 1.6875.
        return screenW / width;
    }

    /**
     * 获取纵向尺寸的比例
     *
     * @return 屏幕高度与设计图高度的比例
     */
    private static float getRateOfHeight() {
        return screenH / height;
    }

    /**
     * 获取横向经过屏幕适配过后的宽度 例如：屏幕适配后 rateWidth=0.5 控件原始宽度大小为10dp 则返回5 适配单位为px
     *
     * @param layoutWidth
     * @return
     */
    public static int getRateWidth(int layoutWidth) {
        // MATCH_PARENT and WRAP_CONTENT are negative flag values, so they pass through unscaled
        // instead of becoming a negative pixel size.
        if (layoutWidth == LayoutParams.MATCH_PARENT
                || layoutWidth == LayoutParams.WRAP_CONTENT) {
            return layoutWidth;
        } else {
            // The cast truncates. At a rate of 1.6875, a design width of 100 becomes 168.75 and is
            // returned as 168.
            return (int) (layoutWidth * getRateOfWidth());
        }
    }

    /**
     * 获取纵向经过屏幕适配过后的宽度 例如：屏幕适配后 rateWidth=0.5 控件原始高度大小为10dp 则返回5 适配单位为px
     *
     * @param layoutHeight
     * @return
     */
    public static int getRateHeight(int layoutHeight) {
        if (layoutHeight == LayoutParams.MATCH_PARENT
                || layoutHeight == LayoutParams.WRAP_CONTENT) {
            return layoutHeight;
        } else {
            // On a 1920-pixel-tall screen the rate is 1920 / 1136 ≈ 1.69, so a design height of
            // 100 becomes 169.
            return (int) (layoutHeight * getRateOfHeight());
        }
    }

    /**
     * 设置view根据原始宽高在各种分辨率下适配
     *
     * @param v
     * @param width
     * @param height
     */
    public void setViewParms(View v, int width, int height) {
        LayoutParams params = v.getLayoutParams();
        params.width = getRateWidth(width);
        params.height = getRateHeight(height);
        v.setLayoutParams(params);
    }

    /**
     * Only the width is scaled; the height is written as raw pixels or a layout flag.
     */
    public void setViewParms1(View v, int width, int height) {
        LayoutParams params = v.getLayoutParams();
        params.width = getRateWidth(width);
        params.height = height;
        v.setLayoutParams(params);
    }

    public void setViewParms2(View v, int width, int height) {
        LayoutParams params = v.getLayoutParams();
        // Both sides get the smaller of the two scaled values, so the view stays square and fits
        // both axes. On 1080×1920, width 100 and height 80 give 168 and 135, so both become 135.
        params.width = Math.min(getRateWidth(width), getRateHeight(height));
        params.height = Math.min(getRateWidth(width), getRateHeight(height));
        v.setLayoutParams(params);
    }

    public void setViewHeight1(View v, int height) {
        LayoutParams params = v.getLayoutParams();
        params.height = height;
        v.setLayoutParams(params);
    }

    public void setViewHeight(View v, int height) {
        LayoutParams params = v.getLayoutParams();
        params.height = getRateHeight(height);
        v.setLayoutParams(params);
    }

    public static void setViewWidth(View v, int width) {
        LayoutParams params = v.getLayoutParams();
        params.width = getRateWidth(width);
        v.setLayoutParams(params);
    }

    /**
     * Both sides use the width rate, so the view stays square whatever the screen's aspect ratio.
     */
    public void setCircle(View v, int size) {
        LayoutParams params = v.getLayoutParams();
        params.width = getRateWidth(size);
        params.height = getRateWidth(size);
        v.setLayoutParams(params);
    }

    /**
     * 设置view的margin
     *
     * @param v
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setViewMargin(View v, int left, int top, int right,
                                     int bottom) {
        LayoutParams params = v.getLayoutParams();
        // Margins can only be set on these three layout parameter types. For any other type the
        // margins stay as they were, but the params are still reapplied.
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) params;
            // Horizontal margins use the width rate and vertical margins use the height rate,
            // matching getRateWidth and getRateHeight.
            params1.setMargins(getRateWidth(left), getRateHeight(top),
                    getRateWidth(right), getRateHeight(bottom));
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) params;
            params1.setMargins(getRateWidth(left), getRateHeight(top),
                    getRateWidth(right), getRateHeight(bottom));
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) params;
            params1.setMargins(getRateWidth(left), getRateHeight(top),
                    getRateWidth(right), getRateHeight(bottom));
        }
        v.setLayoutParams(params);
    }

    /**
     * 设置view的padding
     *
     * @param v
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setViewPadding(View v, int left, int top, int right, int bottom) {
        // Padding follows the same per-axis scaling as setViewMargin.
        v.setPadding(getRateWidth(left), getRateHeight(top),
                getRateWidth(right), getRateHeight(bottom));
    }

    /**
     * 设置view的topmargin
     *
     * @param v      需要设置margin top的控件
     * @param margin 原始的数值
     */
    public void setViewMarginTop(View v, int margin) {
        // A null view is ignored. The margin is applied as given rather than scaled, and the left,
        // right and bottom margins are reset to 0.
        if (v != null) {
            LayoutParams params = v.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) params;
                params1.setMargins(0, margin, 0, 0);
            } else if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) params;
                params1.setMargins(0, margin, 0, 0);
            } else if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) params;
                params1.setMargins(0, margin, 0, 0);
            }
        }
    }

    /**
     * 设置view的leftmargin
     *
     * @param v      需要设置margin left的控件
     * @param margin 原始的数值
     */
    public void setViewMarginLeft(View v, int margin) {
        // Only RelativeLayout parameters are changed. The margin is unscaled, and the other three
        // sides are reset to 0.
        if (v != null) {
            LayoutParams params = v.getLayoutParams();
            if (null != params) {
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) params;
                    params1.setMargins(margin, 0, 0, 0);
                }
            }
        }
    }

    /**
     * 设置view的rightmargin
     *
     * @param v      需要设置margin right的控件
     * @param margin 原始的数值
     */
    public void setViewMarginRight(View v, int margin) {
        if (v != null) {
            LayoutParams params = v.getLayoutParams();
            if (null != params) {
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) params;
                    params1.setMargins(0, 0, margin, 0);
                }
            }
        }
    }

    /**
     * dp转px
     *
     * @param dp
     * @return
     */
    public int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. With density 3.0, 10.5 dp
        // gives 31.5 + 0.5 = 32.
        return (int) (density * dp + 0.5f);
    }

    /**
     * px转dp
     *
     * @param px
     * @return
     */
    public int px2dp(float px) {
        // Rounds to the nearest dp the same way. At density 3.0, 100 px gives 33.33 + 0.5, which
        // truncates to 33.
        return (int) (px / density + 0.5f);
    }

    /**
     * sp转px
     *
     * @param sp
     * @return
     */
    public int sp2px(float sp) {
        // Uses scaledDensity, which also reflects the user's font size setting, so text sizes
        // follow that preference.
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * px转sp
     *
     * @param px
     * @return
     */
    public int px2sp(float px) {
        return (int) (px / scaledDensity + 0.5f);
    }

    /**
     * 设置view的高度
     *
     * @param v 需要适配的控件
     * @param h 原始的数值
     */
    public void setCustomHeight(View v, int h) {
        LayoutParams params = v.getLayoutParams();
        // Same height scaling as setViewHeight.
        params.height = getRateHeight(h);
        v.setLayoutParams(params);
    }

    /**
     * 获取设备的宽度
     */
    public int getDaviceWidth() {
        // Reads the metrics again on each call, unlike screenW, which getInstance caches once.
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * 获取设备的高度
     */
    public int getDaviceHeight() {
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    //编码尺寸
    public int getEncodingSizeLevel() {
        // A fixed value that does not depend on the screen metrics.
        return 7;
    }
}
