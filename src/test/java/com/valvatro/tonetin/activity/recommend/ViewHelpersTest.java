/*
 * Exercises two view helpers. BaseEmptyView's constructors and setRes fill an image and one or two
 * text lines, which the test reads back from the rendered children by id. KeyboardPatch pads an
 * activity's content view by the keyboard height while it is enabled. That test fakes a keyboard
 * by shrinking the shadow display, then fires the decor view's global-layout event by hand after
 * each change, so the patch recomputes before the padding is checked.
 */
package com.valvatro.tonetin.activity.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.activity.recommend.statusBar.KeyboardPatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;

public class ViewHelpersTest extends AppTestBase {

    @Test
    public void emptyViewShowsImageAndTexts() {
        BaseEmptyView two = new BaseEmptyView(context(), R.drawable.me_me_ico, "暂无评论", "快来抢沙发");
        assertEquals(R.drawable.me_me_ico, image(two));
        assertEquals("暂无评论", text(two, R.id.tv1));
        assertEquals("快来抢沙发", text(two, R.id.tv2));
        // With a single text the second line is hidden as GONE; the later setRes with two texts
        // fills tv2 again, as the following asserts show.
        BaseEmptyView one = new BaseEmptyView(context(), R.drawable.me_me_ico, "暂无商品");
        assertEquals("暂无商品", text(one, R.id.tv1));
        assertEquals(View.GONE, one.findViewById(R.id.tv2).getVisibility());
        one.setRes(R.drawable.ic_insert_photo_black_24dp, "没有网络", "点击重试");
        assertEquals(R.drawable.ic_insert_photo_black_24dp, image(one));
        assertEquals("没有网络", text(one, R.id.tv1));
        assertEquals("点击重试", text(one, R.id.tv2));
    }

    @Test
    public void keyboardPatchPadsTheContentByTheKeyboardHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        KeyboardPatch patch = KeyboardPatch.patch(activity);
        patch.enable();
        // enable() switches the window to adjust-resize. The mask keeps only the adjust bits, so
        // other soft-input flags in the mode cannot break the comparison.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        keyboard(activity, 200);
        observer.dispatchOnGlobalLayout();
        assertEquals(200, content.getPaddingBottom());
        keyboard(activity, 0);
        observer.dispatchOnGlobalLayout();
        assertEquals(0, content.getPaddingBottom());
        // After disable() the mode is adjust-pan, and a further 200 px keyboard leaves the padding
        // at 0, so the layout listener no longer changes the view.
        patch.disable();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        keyboard(activity, 200);
        observer.dispatchOnGlobalLayout();
        assertEquals(0, content.getPaddingBottom());
    }

    /** A shown keyboard shrinks the window's visible frame by its height. */
    private static void keyboard(Activity activity, int height) {
        // The display height is set to the screen height minus the given amount. With a screen of
        // H px, a height of 200 leaves H minus 200, a 200 px gap that the patch reads as keyboard,
        // while a height of 0 restores the full height.
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen - height);
    }

    private static int image(View root) {
        // Reads back the drawable resource id that the shadow recorded for the image's background,
        // so the check compares which resource was set rather than any pixels.
        return shadowOf(((ImageView) root.findViewById(R.id.iv_empty)).getBackground()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
