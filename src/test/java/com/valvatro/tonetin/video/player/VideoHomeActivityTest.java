/*
 * Robolectric tests of the video home screen: switching between its two tab fragments and their
 * styling, keeping them across recreation, the login redirects from the shop, goods, mine and
 * release buttons, and the near list that is loaded by location, paged and refreshed. Each test
 * builds the activity, then drives clicks and the main looper itself through idle(), waitFor() and
 * settle(). Small readers turn views into strings (texts, fragments) so one assert checks several
 * fields, and assertLook checks tab styling. pullToRefresh fakes a swipe plus the animation end
 * that Robolectric never draws.
 */
package com.valvatro.tonetin.video.player;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.activity.LoginActivity;
import com.valvatro.tonetin.video.network.response.RecommendVideoResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class VideoHomeActivityTest extends AppTestBase {

    @Test
    public void opensOnNearSwitchesTabsAndOpensShopPages() {
        VideoHomeActivity activity = home();
        TextView near = activity.findViewById(R.id.btn_near), recommend = activity.findViewById(R.id.btn_recommend);
        // The near tab is the first fragment added and starts visible.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof VideoHomeNearFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0).isVisible());

        recommend.performClick();
        idle();
        // Switching hides rather than removes the near fragment, so it keeps index 0 and the
        // recommend fragment is added at index 1.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0).isHidden());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof VideoHomeRecommendFragment);
        // On the recommend tab the bars are transparent with white text; on near they are white
        // with #666666 text.
        assertLook(activity, recommend, near, Color.TRANSPARENT, Color.WHITE);
        near.performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1).isHidden());
        assertLook(activity, near, recommend, Color.WHITE, Color.parseColor("#666666"));

        int[] ids = {R.id.shop, R.id.goods, R.id.mine};
        // Without a session, shop, goods and mine each open the login page with loadIndex 1, 0 and
        // 3 respectively.
        int[] loadIndexes = {1, 0, 3};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(loadIndexes[i], intent.getIntExtra("loadIndex", -1));
        }
    }

    @Test
    public void recreatedHomeReusesItsFragmentsAndKeepsTheShownTab() {
        ActivityController<VideoHomeActivity> controller = Robolectric.buildActivity(VideoHomeActivity.class).setup();
        controller.get().findViewById(R.id.btn_recommend).performClick();
        idle();
        // recreate() destroys and rebuilds the activity; the string below checks that the restored
        // fragments are reused and recommend is still the one shown.
        VideoHomeActivity activity = controller.recreate().get();
        idle();
        TextView near = activity.findViewById(R.id.btn_near), recommend = activity.findViewById(R.id.btn_recommend);
        assertEquals("VideoHomeNearFragment- VideoHomeRecommendFragment+", fragments(activity));
        assertLook(activity, recommend, near, Color.TRANSPARENT, Color.WHITE);
        near.performClick();
        idle();
        assertEquals("VideoHomeNearFragment+ VideoHomeRecommendFragment-", fragments(activity));
    }

    @Test
    public void releaseWithoutSessionAsksToLogInAgain() {
        grantLocation(); // else the near tab's permission request is the first started activity
        shadowOf((Application) context()).grantPermissions(CAMERA, RECORD_AUDIO, READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        VideoHomeActivity activity = home();
        activity.findViewById(R.id.release).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // A release tap with no login must open the login page with isRelogin set to true.
        assertTrue(intent.getBooleanExtra("isRelogin", false));
    }

    @Test
    public void nearListStartsAtTheFixAndOpensThePlayer() {
        grantLocation();
        setLocation(116.5, 39.98); // where video 6 of lili (no label) was shot
        VideoHomeActivity activity = home();
        RecyclerView list = nearList(activity);
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        View first = cell(list, 0);
        // The first cell is the video at the fix, so its distance reads 0m and, with no label, the
        // user name fills the label slot; the next cell is 7.0km away.
        assertEquals("lili lili 2 0m", texts(first));
        assertEquals("7.0km", texts(cell(list, 1)).split(" ")[3]);

        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The clicked item travels whole as a serializable extra; its id must match the first
        // cell's video.
        assertEquals("6", ((RecommendVideoResponse.DataBean.InfoBean) intent.getSerializableExtra("selectItem")).getId());
    }

    @Test
    public void deniedLocationAsksFromTheStoredZeroPoint() {
        VideoHomeActivity activity = home();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED; with both denied the list is asked from the
        // stored point (0, 0).
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        // Video 7 is the nearest to (0, 0).
        assertEquals("山顶看日出 dawei 21 12204.0km", texts(cell(nearList(activity), 0)));
    }

    @Test
    public void loadsMorePagesUntilAnEmptyOneAndRefreshRestartsFromTheFix() throws Exception {
        grantLocation(); // but no fix yet: asked from (0, 0)
        VideoHomeActivity activity = home();
        RecyclerView list = nearList(activity);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Page 0 holds six videos; one footer row follows while more pages may come.
        assertEquals(6 + 1, adapter.getItemCount()); // page 0 and the load-more footer
        assertEquals("12204.0km", texts(cell(list, 0)).split(" ")[3]);
        server.fail("dsplist"); // a failed page is told and asked again when the footer shows again
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The retry is only made after scrolling away and back, since loading starts when the
        // footer is shown again.
        server.fail();
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Page 1 adds three videos: 6 + 3 plus the footer.
        waitFor(() -> adapter.getItemCount() == 9 + 1);
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getItemCount() == 9); // page 2 is empty: the footer goes
        // Scrolling to the end after the empty page must not change the count from 9.
        list.scrollToPosition(adapter.getItemCount() - 1);
        settle();
        assertEquals(9, adapter.getItemCount());

        // The refresh must use this new fix instead of (0, 0) and drop the earlier pages,
        // returning to page 0's size with the 0m video first.
        setLocation(116.5, 39.98);
        list.scrollToPosition(0);
        idle();
        pullToRefresh(activity.findViewById(R.id.refresh));
        waitFor(() -> adapter.getItemCount() == 6 + 1);
        assertEquals("lili lili 2 0m", texts(cell(list, 0)));
    }

    private static VideoHomeActivity home() {
        return Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
    }

    /** The home's tab fragments in order, each with "+" when shown and "-" when hidden. */
    private static String fragments(VideoHomeActivity activity) {
        StringBuilder s = new StringBuilder();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments in the tab container are listed; e.g. near hidden and recommend shown
            // gives "VideoHomeNearFragment- VideoHomeRecommendFragment+".
            if (f.getId() == R.id.home_fragment_contents) s.append(s.length() > 0 ? " " : "").append(f.getClass().getSimpleName()).append(f.isHidden() ? "-" : "+");
        }
        return s.toString();
    }

    private static void grantLocation() {
        shadowOf((Application) context()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView nearList(VideoHomeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.video_list);
        // Waits until at least one cell is laid out, so callers can read view holders directly.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static View cell(RecyclerView list, int position) {
        // Only laid-out positions have a view holder; for any other position the lookup gives
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Label (or user name), user name, likes, distance of a grid cell. */
    private static String texts(View cell) {
        int[] ids = {R.id.des, R.id.user_name, R.id.praise, R.id.distance};
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Fields are joined by single spaces, so callers split on " " and take index 3 as the
            // distance, which holds while the label has no spaces.
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) cell.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private static void assertLook(VideoHomeActivity activity, TextView on, TextView off, int barColor, int textColor) {
        // sp is the pixel size of 1sp on this display, so the selected tab is checked at 19sp and
        // the other at 17sp within 0.01.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
        assertEquals(19 * sp, on.getTextSize(), 0.01);
        assertEquals(17 * sp, off.getTextSize(), 0.01);
        // Both bars take barColor, and the selected tab and the mine label share textColor.
        assertEquals(barColor, ((ColorDrawable) activity.findViewById(R.id.top).getBackground()).getColor());
        assertEquals(barColor, ((ColorDrawable) activity.findViewById(R.id.bottom).getBackground()).getColor());
        assertEquals(textColor, on.getCurrentTextColor());
        assertEquals(textColor, ((TextView) activity.findViewById(R.id.mine)).getCurrentTextColor());
    }

    /** A finger pulls the list down from its top and lets go; then the spinner's move ends. */
    static void pullToRefresh(ViewGroup refresh) throws Exception {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All events share downTime t with event times 1 ms apart; the finger goes down at y 100,
        // moves to 200 then 900, and lifts at 900, a pull of 800 pixels.
        int[] ys = {100, 200, 900, 900};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
        // The layout tells its listener when the spinner's view hears that its animation ended, which
        // the framework says while drawing; Robolectric draws no frames, so say it here.
        java.lang.reflect.Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected on View, hence reflection and setAccessible.
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // Only children that have an animation set are told it ended.
            if (refresh.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(refresh.getChildAt(i));
            }
        }
    }
}
