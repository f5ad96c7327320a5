/*
 * Exercises the video feed screens against the test server: the recommend tab of
 * VideoHomeActivity, PlayerActivity with or without a selected item, VideoPlayerListFragment, and
 * a ViewPager of HomeVideoPlayFragment pages. Helpers chain from the home activity to the
 * recommend fragment and its list, and firstPage waits until row 0 holds a VideoPlayerView. On
 * that page the tests check playback toggling, paging while the server fails and then recovers,
 * likes, forwards through the share popup, and links to PersonActivity and the goods page. Named
 * requests are made to fail with server.fail(name), and server.fail() with no name is called
 * before a retry is expected to succeed.
 */
package com.valvatro.tonetin.video.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.activity.LoginActivity;
import com.valvatro.tonetin.video.CommentListDialog;
import com.valvatro.tonetin.video.PersonActivity;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.response.RecommendVideoResponse.DataBean.InfoBean;
import com.valvatro.tonetin.video.widget.VideoPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedTest extends AppTestBase {

    @Test
    public void recommendTabShowsServerPagesAndTapTogglesPlay() {
        // The recommend page starts playing on its own. One tap pauses it and shows btn_play; a
        // second tap resumes it and hides btn_play again.
        View page = firstPage(recommendList(homeOnRecommend()));
        assertEquals("公园里的早晨", text(page, R.id.label)); // the newest video
        assertTrue(playing(page));
        page.performClick();
        assertFalse(playing(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_play).getVisibility());
        page.performClick();
        assertTrue(playing(page));
        assertEquals(View.GONE, page.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void commentsOpenOnlyWithASession() {
        VideoHomeActivity home = homeOnRecommend();
        Fragment feed = recommendFragment(home);
        View page = firstPage(recommendList(home));
        // Without a session the comments button starts LoginActivity with isRelogin set and adds
        // no dialog under the tag show.
        page.findViewById(R.id.comments).performClick();
        Intent relogin = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra("isRelogin", false));
        assertNull(feed.getChildFragmentManager().findFragmentByTag("show"));

        // Once logged in, the same button adds CommentListDialog under the tag show in the
        // recommend fragment's child manager and shows it.
        login("lili");
        page.findViewById(R.id.comments).performClick();
        waitFor(() -> feed.getChildFragmentManager().findFragmentByTag("show") instanceof CommentListDialog);
        assertTrue(((CommentListDialog) feed.getChildFragmentManager().findFragmentByTag("show")).getDialog().isShowing());
    }

    @Test
    public void leavingBeforeTheLoginCheckAnswersIsQuiet() {
        // Kept as a controller so the activity can be destroyed while the login check behind the
        // comments tap is still pending.
        ActivityController<VideoHomeActivity> home = Robolectric.buildActivity(VideoHomeActivity.class).setup();
        home.get().findViewById(R.id.btn_recommend).performClick();
        shadowOf(getMainLooper()).idle();
        List<Throwable> lost = new ArrayList<>();
        // RxJava sends errors it cannot deliver to this global handler. An empty list after
        // destruction means the pending check ended without raising any such error.
        RxJavaPlugins.setErrorHandler(lost::add);
        firstPage(recommendList(home.get())).findViewById(R.id.comments).performClick();
        home.pause().stop().destroy();
        settle();
        // Restores the default RxJava hooks, so later tests are not affected by the handler set
        // above.
        RxJavaPlugins.reset();
        assertEquals("[]", lost.toString());
    }

    @Test
    public void recommendTabPagesAgainAfterAFailedRefresh() throws Exception {
        VideoHomeActivity home = homeOnRecommend();
        RecyclerView list = recommendList(home);
        VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();
        firstPage(list);
        // The refresh fails; then the failure is lifted, and scrolling to the end must still fetch
        // the next page. A failed refresh must leave neither paging nor nested scrolling switched
        // off.
        server.fail("recommendvideo");
        SwipeRefreshLayout refresh = pullToRefresh(recommendFragment(home).getView());
        waitFor(() -> !refresh.isRefreshing());
        server.fail();
        assertTrue(list.isNestedScrollingEnabled());
        list.scrollToPosition(adapter.getItemCount() - 1);
        // The first page fills positions 0 to 5, so an item at 6 exists only once the next page
        // has been appended.
        waitFor(() -> adapter.getItem(6) != null);
    }

    @Test
    public void playerShowsTheSelectedItemThenPagesUntilAnEmptyOne() {
        // The selected item is taken straight from page 1 of the recommended list, fetched with no
        // session.
        RecyclerView list = startPlayer(recommended(1).get(2)).findViewById(R.id.video_list);
        VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();
        // The selected item sits at position 0 with page 0 after it from position 1, so an item at
        // 6 means page 0 has arrived.
        waitFor(() -> adapter.getItem(6) != null);
        assertEquals("河边骑行", text(firstPage(list), R.id.label)); // the selected video 9
        assertEquals("1", adapter.getItem(1).getId()); // then page 0, newest first
        server.fail("recommendvideo");
        list.scrollToPosition(adapter.getItemCount() - 1);
        settle(); // page 1 fails: leaving the footer and coming back asks for it again
        server.fail();
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Once page 1 has loaded, the list reaches position 9.
        waitFor(() -> adapter.getItem(9) != null);
        assertEquals("7", adapter.getItem(7).getId()); // page 1 appended
        list.scrollToPosition(adapter.getItemCount() - 1);
        // The count settles at 10 only after the empty page 2 answer removes the load-more row.
        waitFor(() -> adapter.getItemCount() == 10); // page 2 is empty: the load-more row goes
    }

    @Test
    public void newIntentRestartsWithTheNewItemAndBackFinishes() {
        List<InfoBean> second = recommended(1);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, playerIntent(second.get(2))).setup();
        VideoListAdapter adapter = (VideoListAdapter) ((RecyclerView) controller.get().findViewById(R.id.video_list)).getAdapter();
        waitFor(() -> adapter.getItem(6) != null);
        // The new intent rebuilds the list with the new item first and page 0 after it. The null
        // at 7 shows that nothing loaded in the previous run is kept.
        controller.newIntent(playerIntent(second.get(1)));
        waitFor(() -> adapter.getItem(6) != null);
        assertEquals("8", adapter.getItem(0).getId());
        assertEquals("1", adapter.getItem(1).getId());
        assertNull(adapter.getItem(7));
        controller.get().findViewById(R.id.back).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void playerAfterAFailedRefreshShowsItIsEmptyAndTakesTouches() throws Exception {
        // A null item starts the player with page 0 alone.
        PlayerActivity player = startPlayer(null);
        RecyclerView list = player.findViewById(R.id.video_list);
        firstPage(list);
        server.fail("recommendvideo");
        SwipeRefreshLayout refresh = pullToRefresh(player.getWindow().getDecorView());
        waitFor(() -> !refresh.isRefreshing());
        waitFor(() -> list.getChildAt(0).findViewById(R.id.VideoView) == null); // no stale pages
        // A down then a 290 px move must put the emptied list into dragging, so the empty state
        // does not swallow touches.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 10, 300, 0));
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, list.getScrollState());
    }

    @Test
    public void likeCountsUpThenDown() {
        login("xiaoming");
        RecyclerView list = startPlayer(null).findViewById(R.id.video_list);
        View first = firstPage(list); // video 1: 12 likes, not by xiaoming
        // Liking raises both the shown count and the server's zan_times from 12 to 13.
        first.findViewById(R.id.star_button).performClick();
        waitFor(() -> "13".equals(text(first, R.id.praise)));
        assertEquals("13", server.video("1").get("zan_times").getAsString());
        // Rebinding from the item proves that the new count and the liked icon were written into
        // the item, not only into the view.
        list.getAdapter().notifyDataSetChanged(); // the page is bound again from its item
        shadowOf(getMainLooper()).idle();
        View page = firstPage(list);
        assertEquals("13", text(page, R.id.praise));
        assertEquals(R.mipmap.icom_dianzang_in, shadowOf(((ImageView) page.findViewById(R.id.star_button)).getDrawable()).getCreatedFromResId());
        // A second tap on a liked video removes the like, bringing both the screen and the server
        // back to 12.
        page.findViewById(R.id.star_button).performClick();
        waitFor(() -> "12".equals(text(page, R.id.praise)));
        assertEquals("12", server.video("1").get("zan_times").getAsString());
    }

    @Test
    public void forwardSharesThenCountsTheForward() {
        PlayerActivity player = startPlayer(null);
        View page = firstPage(player.findViewById(R.id.video_list)); // video 1: forwarded 3 times
        // With no activity able to take a text ACTION_SEND, the share fails with a toast and the
        // forward count stays 3, so a forward is counted only after a share starts.
        share(page);
        assertEquals("转发失败", ShadowToast.getTextOfLatestToast()); // no app takes the share yet
        settle();
        assertEquals("3", text(page, R.id.forward));

        // Registers a placeholder activity with a text/plain ACTION_SEND filter, so the share can
        // start a chooser.
        ComponentName sheet = new ComponentName(context(), "example.ShareTarget");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(sheet);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(sheet, filter);
        share(page);
        // The share now starts a chooser, and the forward is counted as 4 both on screen and on
        // the server.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).getNextStartedActivity().getAction());
        waitFor(() -> "4".equals(text(page, R.id.forward)));
        assertEquals("4", server.video("1").get("zhuanfa").getAsString());

        RecyclerView list = player.findViewById(R.id.video_list); // the playing page is no longer laid out
        list.scrollToPosition(5);
        // getViewByPosition returns null until row 5 has been bound, so the wait covers the
        // scroll.
        waitFor(() -> ((VideoListAdapter) list.getAdapter()).getViewByPosition(5, R.id.forward) != null);
        share(((VideoListAdapter) list.getAdapter()).getViewByPosition(5, R.id.forward));
        // The share from row 5 still raises video 1's forward count, as this wait on the server
        // shows.
        waitFor(() -> "5".equals(server.video("1").get("zhuanfa").getAsString()));
    }

    @Test
    public void avatarAndGoodsLabelOpenTheirPages() {
        PlayerActivity player = startPlayer(null);
        RecyclerView list = player.findViewById(R.id.video_list);
        View page = firstPage(list); // video 1 of xiaoming, with goods 1
        // The avatar starts PersonActivity carrying the uploader's user_id.
        page.findViewById(R.id.user_head).performClick();
        Intent person = shadowOf(player).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("1", person.getStringExtra("user_id"));
        assertEquals("手工皂", text(page, R.id.icon_goods));
        // The goods label starts LoginActivity with loadIndex 6 and a goods detail path that ends
        // in the goods id.
        page.findViewById(R.id.icon_goods).performClick();
        Intent goods = shadowOf(player).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(6, goods.getIntExtra("loadIndex", 0));
        assertTrue(goods.getStringExtra("goodPath").endsWith("/Shop/Goods/detail/id/1"));

        list.scrollToPosition(1); // video 2 has no goods
        waitFor(() -> ((VideoListAdapter) list.getAdapter()).getViewByPosition(1, R.id.icon_goods) != null);
        // A video without goods hides the label with GONE instead of leaving it blank.
        assertEquals(View.GONE, ((VideoListAdapter) list.getAdapter()).getViewByPosition(1, R.id.icon_goods).getVisibility());
    }

    @Test
    public void playerListFragmentLoadsPageZeroAndTapTogglesPlay() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoPlayerListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.video_list);
        View page = firstPage(list);
        assertEquals(6, list.getAdapter().getItemCount()); // the server's first page
        // Unlike the recommend tab, this fragment does not start playing by itself; the first tap
        // starts playback and the second pauses it again.
        assertFalse(playing(page));
        page.performClick();
        assertTrue(playing(page));
        page.performClick();
        assertFalse(playing(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void videoPagerPlaysTheVisiblePageOnly() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        // One page per media URL, both served by the test server.
        HomeVideoAdapter adapter = new HomeVideoAdapter(host.getSupportFragmentManager(),
                Arrays.asList(server.url() + "/media/v1.mp4", server.url() + "/media/v2.mp4"));
        pager.setAdapter(adapter);
        shadowOf(getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().getFragmentFactory().instantiate(
                getClass().getClassLoader(), HomeVideoPlayFragment.class.getName()) instanceof HomeVideoPlayFragment); // as on restore
        assertEquals(2, pager.getChildCount());
        // The fragment for each position is reached through instantiateItem, and its view is used
        // for the playback checks.
        View first = ((Fragment) adapter.instantiateItem(pager, 0)).getView();
        View second = ((Fragment) adapter.instantiateItem(pager, 1)).getView();
        // Only the current page plays; switching to page 1 moves playback there and stops page 0.
        assertTrue(playing(first));
        assertFalse(playing(second));
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        assertTrue(playing(second));
        assertFalse(playing(first));
        // Each pair holds a view id and the index of the toast text that tapping it on the second
        // page must raise.
        for (int[] tap : new int[][]{{R.id.praise, 0}, {R.id.forward, 1}, {R.id.user_head, 2}}) {
            second.findViewById(tap[0]).performClick();
            assertEquals(new String[]{"点赞", "转发", "用户"}[tap[1]], ShadowToast.getTextOfLatestToast());
        }
    }

    private static VideoHomeActivity homeOnRecommend() {
        VideoHomeActivity home = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_recommend).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    private static Fragment recommendFragment(VideoHomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoHomeRecommendFragment) {
                return f;
            }
        }
        throw new AssertionError("no recommend fragment");
    }

    private static RecyclerView recommendList(VideoHomeActivity home) {
        return recommendFragment(home).getView().findViewById(R.id.video_list);
    }

    /** The first row once it shows a video. */
    private static View firstPage(RecyclerView list) {
        // A row can exist before it is bound to a video, so the wait also needs the
        // VideoPlayerView inside it.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.VideoView) != null);
        return list.getChildAt(0);
    }

    private static boolean playing(View page) {
        return ((VideoPlayerView) page.findViewById(R.id.VideoView)).isPlaying();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The next activity started, past the near tab's permission request. */
    private static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        // A one-slot array carries the intent out of the lambda, which can only capture
        // effectively final locals. Intents without a component are consumed and skipped.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Pulls the list down as a finger does; its refresh layout. */
    private static SwipeRefreshLayout pullToRefresh(View root) throws Exception {
        SwipeRefreshLayout refresh = root.findViewById(R.id.refresh);
        // Reuses VideoHomeActivityTest's drag gesture, so both screens are refreshed the same way.
        VideoHomeActivityTest.pullToRefresh(refresh);
        return refresh;
    }

    /** Taps forward, then the first entry of the share panel. */
    private static void share(View page) {
        page.findViewById(R.id.forward).performClick();
        // The share panel is the application's latest popup window, and ids_title1 is its first
        // entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ids_title1).performClick();
    }

    /** One page of the recommended list as the server answers it without a session. */
    private static List<InfoBean> recommended(int page) {
        // Blocks until the answer arrives. Pages are numbered from 0, the page the feed opens
        // with.
        return NetWorkManager.getRequest().getRecommendVideoList("", page).blockingFirst().getData().getInfo();
    }

    private static Intent playerIntent(InfoBean item) {
        // A null item is put as a null extra, which is how startPlayer(null) opens the player with
        // no selection.
        return new Intent(context(), PlayerActivity.class).putExtra("selectItem", item);
    }

    private static PlayerActivity startPlayer(InfoBean item) {
        return Robolectric.buildActivity(PlayerActivity.class, playerIntent(item)).setup().get();
    }
}
