/*
 * Tests the post detail screen and its reply dialog against the stub server. open() starts the
 * screen with a post bean parsed from JSON; waitFor from the base class lets the server's answers
 * arrive. Assertions are on the visible texts and icons, on a count of "CommentSuccess" local
 * broadcasts, and on the server state. Helpers find views by their shown text, so the tests don't
 * depend on row layouts.
 */
package com.valvatro.tonetin.activity.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.video.network.response.NearVideoListResponse2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A tall screen, so that the header and all the comments are laid out at once. */
@Config(qualifiers = "h1000dp")
public class RecommendDetailActivityTest extends AppTestBase {

    /**
     * Counts "CommentSuccess" broadcasts once countBroadcasts has run; send() compares it before
     * and after each send.
     */
    private int broadcasts;

    /** Job 10: pager counter, header, forward count (zhuanfa), comments with their replies. */
    @Test
    public void detailShowsThePostAndItsComments() {
        RecommendDetailActivity activity = open();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The last reply's text comes from the comments answer, so its arrival means the list is
        // filled.
        waitFor(() -> texts(recycler).contains("期待下一条"));
        assertTrue(texts(recycler).containsAll(List.of("公园里的早晨", "早上去公园走了走", "xiaoming", "2小时前",
                "这是哪个公园？", "dawei", "拍得真好看！", "lili", "谢谢喜欢")));
        // The bean has three cover images, so the counter starts at the first of three.
        assertEquals("1/3", text(activity.findViewById(R.id.picture_number)));
        assertEquals("3", text(activity.findViewById(R.id.forward)));
        // The like count comes from the bean's zan_times, 12.
        assertEquals("12", text(activity.findViewById(R.id.zan)));
    }

    /** Job 10 rule: without the bean the screen says so and closes. */
    @Test
    public void missingBeanToastsAndFinishes() {
        // Built without an intent extra, so the screen has no bean.
        RecommendDetailActivity activity = Robolectric.buildActivity(RecommendDetailActivity.class).setup().get();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Job 10: follow shows the followed icon from the answer; like counts +1; both reach the server. */
    @Test
    public void followAndLikeReachTheServer() {
        // A logged-in user is needed for follow and like to reach the server.
        login("小红");
        RecommendDetailActivity activity = open();
        View follow = activity.findViewById(R.id.force_title);
        // The bean's is_guanzhu is '0', so the not-followed icon shows first.
        assertEquals(R.mipmap.icom_guanzhu, shadowOf(follow.getBackground()).getCreatedFromResId());
        follow.performClick();
        waitFor(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.mipmap.icom_yiguanzhu);
        TextView zan = activity.findViewById(R.id.zan);
        zan.performClick();
        // 12 + 1 after one like.
        waitFor(() -> "13".equals(text(zan)));

        JsonObject state = server.state();
        // '4' is the logged-in user's id in the stub seed; follow_id '1' is the bean's userid.
        assertTrue(state.getAsJsonArray("follows").contains(json("{userid:'4',follow_id:'1'}")));
        // video_id '1' is the bean's id.
        assertTrue(state.getAsJsonArray("likes").contains(json("{userid:'4',video_id:'1'}")));
        // The server's own count moved from 12 to 13 as well.
        assertEquals("13", server.video("1").get("zan_times").getAsString());
    }

    /**
     * Jobs 10 and 11: the bottom box, a comment and a reply open the dialog at levels 1, 2, 3; each send
     * clears the input, broadcasts "CommentSuccess" and dismisses; the broadcast reloads the list.
     */
    @Test
    public void replyDialogSendsAtEachLevelAndTheListReloads() {
        login("小红");
        RecommendDetailActivity activity = open();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        waitFor(() -> texts(recycler).contains("期待下一条"));
        // Registered before the sends, so none of their broadcasts is missed.
        countBroadcasts();

        // The bottom input box opens the dialog at level 1; the next two rows open it at levels 2
        // and 3.
        send(activity, activity.findViewById(R.id.tv_com), "新评论");
        send(activity, row(recycler, "拍得真好看！"), "回复评论");
        send(activity, row(recycler, "期待下一条"), "回复回复");
        // The sent texts appear only once the broadcast has made the list load again.
        waitFor(() -> texts(recycler).containsAll(List.of("新评论", "回复评论", "回复回复")));

        JsonArray comments = server.state().getAsJsonArray("comments");
        // The new comment is the fourth in the server's list, after the seed's three; time and
        // nested replies are stripped before comparing.
        assertEquals(json("{id:'4',dsp_id:'1',userid:'4',content:'新评论'}"), withoutTime(comments.get(3)));
        JsonArray replies = comments.get(0).getAsJsonObject().getAsJsonArray("replies");
        // A reply to a comment carries an empty reply_id.
        assertEquals(json("{id:'3',userid:'4',content:'回复评论',reply_id:''}"), withoutTime(replies.get(2)));
        // A reply to a reply carries that reply's id, '2', as reply_id.
        assertEquals(json("{id:'4',userid:'4',content:'回复回复',reply_id:'2'}"), withoutTime(replies.get(3)));
    }

    /** Job 11 rule: empty input at any level gives the toast, sends nothing and keeps the dialog. */
    @Test
    public void emptyReplyIsRefused() {
        // A bare FragmentActivity shows the dialog can be used without the detail screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Snapshot of the whole server state, compared with the state after all three tries.
        String before = server.state().toString();
        // The one-, three- and four-argument factories give the dialog at levels 1, 2 and 3.
        for (ReplyDialogFragment dialog : List.of(ReplyDialogFragment.newInstance("1"),
                ReplyDialogFragment.newInstance("1", "1", "lili"), ReplyDialogFragment.newInstance("1", "1", "2", "lili"))) {
            ShadowToast.reset();
            dialog.show(host.getSupportFragmentManager(), null);
            waitFor(() -> dialog.getView() != null);
            ((EditText) dialog.getView().findViewById(R.id.tv_com)).setText("  ");
            dialog.getView().findViewById(R.id.send).performClick();
            settle();
            assertEquals("请先输入评论", ShadowToast.getTextOfLatestToast());
            // The dialog is still added, so it was not dismissed.
            assertTrue(dialog.isAdded());
        }
        assertEquals(before, server.state().toString());
    }

    /** Job 11: the answer to a send does not reach a dialog closed meanwhile. */
    @Test
    public void answerAfterCloseLeavesTheDialogAlone() {
        login("小红");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReplyDialogFragment dialog = ReplyDialogFragment.newInstance("1");
        dialog.show(host.getSupportFragmentManager(), null);
        waitFor(() -> dialog.getView() != null);
        EditText input = dialog.getView().findViewById(R.id.tv_com);
        input.setText("新评论");
        // Closed first, so the removal is queued ahead of any answer; the view stays until it runs.
        dialog.dismiss();
        dialog.getView().findViewById(R.id.send).performClick();
        settle();
        // The input still holds its text, so the answer did not clear a dialog that was already
        // closed.
        assertEquals("新评论", text(input));
    }

    private RecommendDetailActivity open() {
        String host = server.url();
        // addtime is 7200 s before now, which the header shows as two hours ago; the three cover
        // URLs make the counter 1/3, and the zero flags start the post as not liked and not
        // followed.
        String bean = "{id:'1',userid:'1',username:'xiaoming',img_head:'u1.png',label:'公园里的早晨',article:'早上去公园走了走',"
                + "addtime:'" + (System.currentTimeMillis() / 1000 - 7200) + "',imgs:['" + host + "/cover/v1.png','"
                + host + "/cover/v3.png','" + host + "/cover/v5.png'],link:'" + host + "/media/v1.mp4',"
                + "zan_times:'12',zhuanfa:'3',comment_counts:'2',is_like:'0',is_guanzhu:'0'}";
        Intent intent = new Intent(context(), RecommendDetailActivity.class)
                .putExtra("bean", new Gson().fromJson(bean, NearVideoListResponse2.DataBean.InfoBean.class));
        return Robolectric.buildActivity(RecommendDetailActivity.class, intent).setup().get();
    }

    /** Taps the trigger, writes into the dialog it opens and sends. */
    private void send(RecommendDetailActivity activity, View trigger, String text) {
        int before = broadcasts;
        trigger.performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The dialog is looked up by the "show" tag it is shown with, and its view exists only
        // after the transaction has run.
        waitFor(() -> fragments.findFragmentByTag("show") != null && fragments.findFragmentByTag("show").getView() != null);
        View dialog = fragments.findFragmentByTag("show").getView();
        EditText input = dialog.findViewById(R.id.tv_com);
        input.setText(text);
        dialog.findViewById(R.id.send).performClick();
        // Waits for both the one new broadcast and the dialog's removal, since a send ends with
        // both.
        waitFor(() -> broadcasts == before + 1 && fragments.findFragmentByTag("show") == null);
        // The view is kept after removal, so its input can still show that the send cleared it.
        assertEquals("", text(input));
    }

    private void countBroadcasts() {
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("CommentSuccess"));
    }

    /** The list row (of the outer or a nested list) that shows the text. */
    private static View row(View view, String text) {
        // Climbs from the matching label up to the direct child of the nearest RecyclerView, so a
        // reply row inside a nested list is returned rather than the outer row; text not on screen
        // gives a NullPointerException here.
        View row = label(view, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Depth-first; returns the first TextView whose whole text equals the given text, or null.
     */
    private static View label(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = label(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects the texts of every TextView below the view, EditTexts included, in layout order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(text(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Works on a deep copy, so the server state read by the test is left as it was; removing time
     * and replies leaves only the fields the tests compare.
     */
    private static JsonObject withoutTime(JsonElement record) {
        JsonObject copy = record.getAsJsonObject().deepCopy();
        copy.remove("time");
        copy.remove("replies");
        return copy;
    }
}
