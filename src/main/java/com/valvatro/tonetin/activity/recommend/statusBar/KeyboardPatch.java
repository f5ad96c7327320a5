/*
 * Keeps content above the soft keyboard by giving a content view bottom padding equal to the
 * keyboard height, adding the navigation-bar height in one case. patch() builds an instance for
 * the window's content view or for a given child. enable() switches the window to adjust-resize
 * and, from KitKat, registers a global-layout listener on the decor view. disable() switches to
 * adjust-pan and removes that same listener instance. The listener recomputes the padding on every
 * layout pass.
 */
package com.valvatro.tonetin.activity.recommend.statusBar;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

/**
 * 解决软键盘弹出时遮挡布局以及 EMUI3.1 上的底部虚拟导航栏问题
 */
public class KeyboardPatch {

    private Activity mActivity;
    private View mDecorView;
    private View mContentView;
    /**
     * This is true when the caller supplied its own content view; in that case the navigation-bar
     * allowance is never added.
     */
    private boolean flag = false;

    private KeyboardPatch(Activity activity, View contentView) {
        mActivity = activity;
        mDecorView = mActivity.getWindow().getDecorView();
        mContentView = contentView;//content表示当前状态栏以下导航栏以上的整块内容区域。
        // View does not override equals, so this is an identity check, and only the exact window
        // content view counts as unspecified.
        if(mContentView.equals(activity.findViewById(Window.ID_ANDROID_CONTENT))){
            flag = false;
        }else{
            flag = true;
        }
    }

    private KeyboardPatch(Activity activity) {
        this(activity, activity.findViewById(Window.ID_ANDROID_CONTENT));
    }

    /**
     * 关联Activity
     *
     * @param activity 当前会出现键盘的Activity
     * @return KeyboardPatch
     */
    public static KeyboardPatch patch(Activity activity) {
        return new KeyboardPatch(activity);
    }

    /**
     * 关联Activity且指定内容View
     * <p>
     * 指定该View为padding的承载体，键盘弹出时该View底部会留出键盘的高度
     *
     * @param activity    当前会出现键盘的Activity
     * @param contentView 根Activity的ContentView的子View
     * @return KeyboardPatch
     */
    public static KeyboardPatch patch(Activity activity, View contentView) {
        return new KeyboardPatch(activity, contentView);
    }

    /**
     * 开启布局调整
     */
    public void enable() {
        // ADJUST_RESIZE makes the visible frame shrink when the keyboard opens, which is what the
        // listener measures. STATE_HIDDEN keeps the keyboard closed when the window first gets
        // focus.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);//给Activity视图设置动态监听
        }
    }

    /**
     * 关闭布局调整
     */
    public void disable() {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {//activity内容视图布局发生变化的回调
                    // Worked example: heightPixels of 1920 and a visible-frame bottom of 1200 give
                    // 720, so the bottom padding becomes 720. When the keyboard closes and the
                    // bottom returns to 1920, height is 0 and the padding is reset.
                    Rect r = new Rect();
                  mDecorView.getWindowVisibleDisplayFrame(r);//获取当前window的可视部分
                    int height = mDecorView.getContext().getResources().getDisplayMetrics().heightPixels - r.bottom;//屏幕高度减去可视区域底部即为键盘的高度
                     if(height > 0){//说明键盘弹出了。
                        // Comparing first skips setPadding when the value is already right, since
                        // setPadding requests another layout that would fire this listener again.
                        // setPadding here also sets left, top and right padding to zero.
                        if(mContentView.getPaddingBottom()!= height){//返回此视图的底部填充。如果没有设置填充，此方法返回0。
                            if(!flag && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || OSUtils.isEMUI3_1())){//未指定ContentView，且系统低于5.0或为EMUI3.1时需加上导航栏高度
                                mContentView.setPadding(0,0 , 0, height + ImmersionBar.getNavigationBarHeight(mActivity));
                            }else{
                                mContentView.setPadding(0,0 , 0, height);
                            }
                        }
                    }else{
                        //说明键盘隐藏了。
                        if(mContentView.getPaddingBottom()!= 0){
                            if(!flag && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || OSUtils.isEMUI3_1())){//未指定ContentView，且系统低于5.0或为EMUI3.1时保留导航栏高度
                                mContentView.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(mActivity));
                            }else{
                                mContentView.setPadding(0, 0, 0, 0);
                            }
                        }
                    }
        }
    };
}
