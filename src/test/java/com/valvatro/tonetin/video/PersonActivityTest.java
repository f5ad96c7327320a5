/*
 * Checks PersonActivity against the test server, started with the head_url, user_name and user_id
 * extras it reads. The tests cover the name and id header, the three counted tabs, the video grid
 * whose rows start PlayerActivity with the tapped item, the close button, and the path when the
 * user-video request fails. A separate test hosts VideoPersonListFragment alone, recreates its
 * activity, and compares the grid with the videos the server holds for that user.
 */
package com.valvatro.tonetin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.video.network.response.RecommendVideoResponse;
import com.valvatro.tonetin.video.player.PlayerActivity;
import com.valvatro.tonetin.video.player.VideoPersonListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PersonActivityTest extends AppTestBase {

    @Test
    public void personPageShowsTheUserTabsAndOpensThePlayer() {
        Intent intent = new Intent(context(), PersonActivity.class).putExtra("head_url", server.url() + "/u1.png")
                .putExtra("user_name", "xiaoming").putExtra("user_id", "1");
        PersonActivity activity = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        assertEquals("xiaoming", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // The id label is a fixed prefix followed by two spaces and the user_id extra.
        assertEquals("ID号：  1", ((TextView) activity.findViewById(R.id.tv_id)).getText().toString());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tabs appear only after the server answers, so their count is awaited before their
        // titles are read.
        waitFor(() -> tabs.getTabCount() == 3);
        // xiaoming: videos 1, 3, 5, 8; of the last 7 days 1, 3, 5; liked video 4.
        assertEquals("作品 4|动态 3|喜欢 1", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText() + "|" + tabs.getTabAt(2).getText());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Each pager page is a RecyclerView; the first one needs at least one bound row before it
        // can be tapped.
        waitFor(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0)).getChildCount() > 0);
        ((RecyclerView) pager.getChildAt(0)).getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the tapped item as a Serializable under selectItem, and the first
        // row of the works grid is video 1.
        assertEquals("1", ((RecommendVideoResponse.DataBean.InfoBean) player.getSerializableExtra("selectItem")).getId());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRequestEndsTheLoadingAndSaysSo() {
        // Makes the user-video request fail, so the activity takes its error path: a failure toast
        // and the loading view set to GONE.
        server.fail("uservideo");
        PersonActivity activity = Robolectric.buildActivity(PersonActivity.class,
                new Intent(context(), PersonActivity.class).putExtra("user_id", "1")).setup().get();
        waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Checked only after the toast has appeared, so the failure handler has already run.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void personListFragmentShowsThatUsersVideos() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, VideoPersonListFragment.getInstance("3")).commitNow();
        // The fragment is restored with its user when the activity is recreated.
        FragmentActivity host = controller.recreate().get();
        RecyclerView list = host.findViewById(R.id.video_list);
        waitFor(() -> list.getChildCount() > 0);
        int count = 0;
        // The expected count is taken from the server's own state, so the assertions follow the
        // seeded data rather than a fixed number.
        for (JsonElement video : server.state().getAsJsonArray("videos")) {
            count += "3".equals(video.getAsJsonObject().get("userid").getAsString()) ? 1 : 0;
        }
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(count, list.getAdapter().getItemCount());
        // All the user's rows are laid out at once, and the adapter holds exactly those videos
        // with no extra row.
        assertEquals(count, list.getChildCount());
    }
}
