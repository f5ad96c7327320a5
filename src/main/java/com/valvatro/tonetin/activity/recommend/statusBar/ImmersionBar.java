/*
 * Builder for a see-through status bar. The with method and the setters only collect values in
 * fields, and init applies them to the activity's window in one go, so nothing changes until init
 * is called. init lays the content out under the status bar and tints that bar black by
 * statusBarAlpha, or by darkFontAlpha below 6.0 when dark text is asked for. It blends the
 * navigation bar colour toward black and pushes the title bar down by the status bar's height.
 * Heights come from the platform's own dimen resources and are 0 when missing.
 */
package com.valvatro.tonetin.activity.recommend.statusBar;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * 沉浸式状态栏：透明状态栏（内容延伸到状态栏下）、导航栏颜色、状态栏深色字体，
 * 标题栏顶部留出状态栏的高度。
 */
public class ImmersionBar {

    private Activity mActivity;
    /**
     * The default of 0 leaves the status bar fully transparent.
     */
    private float statusBarAlpha = 0f;
    /**
     * Holds a resolved colour value, not a resource id.
     */
    private int navigationBarColor = Color.BLACK;
    private float navigationBarAlpha = 0f;
    private boolean darkFont = false;
    /**
     * Darkens the status bar by this much where dark status bar text is not supported (below 6.0).
     */
    private float darkFontAlpha = 0f;
    private View titleBar;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * 状态栏透明度：0 全透明，1 全黑
     */
    public ImmersionBar statusBarAlpha(float alpha) {
        statusBarAlpha = alpha;
        return this;
    }

    /**
     * 导航栏透明度：0 为导航栏颜色本身，1 全黑
     */
    public ImmersionBar navigationBarAlpha(float alpha) {
        navigationBarAlpha = alpha;
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        // Takes a colour resource id and resolves it at once against the activity.
        navigationBarColor = ContextCompat.getColor(mActivity, colorRes);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        darkFont = isDarkFont;
        darkFontAlpha = alpha;
        return this;
    }

    public ImmersionBar titleBar(View view) {
        titleBar = view;
        return this;
    }

    public void init() {
        // Below 5.0 there is no setStatusBarColor, so init does nothing at all, title bar
        // included.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = mActivity.getWindow();
        // Translucent flags would override the colours set below, so they are cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Without this flag, setStatusBarColor and setNavigationBarColor have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN draws the content under the status bar, and LAYOUT_STABLE keeps the
        // insets steady when the bars show or hide.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        float alpha = statusBarAlpha;
        if (darkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Dark text can't be drawn here, so the bar is darkened instead to keep its light
                // text readable; this replaces statusBarAlpha.
                alpha = darkFontAlpha;
            }
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
        // Blending from transparent raises the alpha along with the colour: alpha 0.3 gives black
        // at about 30% opacity (0x4C000000).
        window.setStatusBarColor(ColorUtils.blendARGB(Color.TRANSPARENT, Color.BLACK, alpha));
        // alpha 0 keeps navigationBarColor unchanged, and 1 gives opaque black.
        window.setNavigationBarColor(ColorUtils.blendARGB(navigationBarColor, Color.BLACK, navigationBarAlpha));

        // The content now starts under the status bar: the title bar grows by its height.
        if (titleBar != null) {
            int statusBarHeight = getStatusBarHeight(mActivity);
            ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
            // Only a fixed height is grown. MATCH_PARENT and WRAP_CONTENT are negative and stay as
            // they are, and a wrapping bar grows through the padding below.
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight;
                titleBar.setLayoutParams(lp);
            }
            // The extra top padding keeps the title bar's own content below the status bar. Every
            // init call adds the height again.
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        return getInternalDimensionSize(activity.getResources(), "status_bar_height");
    }

    /**
     * 导航栏高度（竖屏或横屏的系统尺寸），没有时为 0
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait and landscape have separate system dimens.
        return getInternalDimensionSize(res, portrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    private static int getInternalDimensionSize(Resources res, String key) {
        // Looks the name up among the platform's own resources; an id of 0 means there is no such
        // dimen.
        int resourceId = res.getIdentifier(key, "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }
}
