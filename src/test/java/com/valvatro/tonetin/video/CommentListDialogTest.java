/*
 * Drives CommentListDialog for video 1 against the test server, which is seeded with two comments.
 * Each test opens the dialog from a bare host activity, reads the comment rows and their nested
 * reply lists, and sends through the input box and the send button. Every send is checked twice:
 * in the rows the dialog shows and in the record the server stored in its state. Tapping a comment
 * or reply row before sending picks the reply target. The tests check that this target is replaced
 * correctly and that blank input never reaches the server.
 */
package com.valvatro.tonetin.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that every comment row of the dialog is laid out. */
@Config(qualifiers = "h1600dp")
public class CommentListDialogTest extends AppTestBase {

    /**
     * Set by open() and read by send() and the title check, so each test must call open before
     * anything else.
     */
    private View dialogView;

    @Test
    public void listsCommentsWithRepliesAndSendsOne() {
        login("lili");
        RecyclerView list = open("1");
        assertEquals("评论 2", text(dialogView, R.id.title));
        assertEquals("这是哪个公园？", text(list.getChildAt(0), R.id.content)); // newest first
        // The second row's replies sit in their own nested RecyclerView, which fills after the
        // outer list, hence the separate wait.
        RecyclerView replies = list.getChildAt(1).findViewById(R.id.rv_second);
        waitFor(() -> replies.getChildCount() == 2);
        assertEquals("谢谢喜欢", text(replies.getChildAt(0), R.id.second_content));
        assertEquals("期待下一条", text(replies.getChildAt(1), R.id.second_content));

        send("风景真美");
        // A successful send puts the new comment on top, making three rows.
        waitFor(() -> list.getChildCount() == 3 && "风景真美".equals(text(list.getChildAt(0), R.id.content)));
        JsonObject stored = last(server.state().getAsJsonArray("comments"));
        assertEquals("风景真美", stored.get("content").getAsString());
        assertEquals("1", stored.get("dsp_id").getAsString());
        assertEquals("2", stored.get("userid").getAsString());
    }

    @Test
    public void repliesToACommentAndToAReply() {
        login("dawei");
        RecyclerView list = open("1");
        // Tapping a top-level row makes the next send a reply to that comment. It is stored in the
        // comment's replies with an empty reply_id and shows up as a row in its reply list.
        list.getChildAt(0).performClick(); // comment 2
        send("在城东");
        waitFor(() -> replyRows(list, 0) == 1);
        JsonObject reply = last(comment("2").getAsJsonArray("replies"));
        assertEquals("在城东", reply.get("content").getAsString());
        assertEquals("", reply.get("reply_id").getAsString());

        RecyclerView replies = list.getChildAt(1).findViewById(R.id.rv_second);
        waitFor(() -> replies.getChildCount() == 2);
        // Tapping a reply row targets its parent comment 1 and records that reply's id 2 as
        // reply_id; comment 1's reply rows go from 2 to 3.
        replies.getChildAt(1).performClick(); // reply 2 under comment 1
        send("我也期待");
        waitFor(() -> replyRows(list, 1) == 3);
        reply = last(comment("1").getAsJsonArray("replies"));
        assertEquals("我也期待", reply.get("content").getAsString());
        assertEquals("2", reply.get("reply_id").getAsString());

        // a reply tapped, then a comment: the send goes to that comment, with no reply id left over
        ((RecyclerView) list.getChildAt(1).findViewById(R.id.rv_second)).getChildAt(0).performClick();
        list.getChildAt(0).performClick(); // comment 2
        send("哪个门");
        waitFor(() -> replyRows(list, 0) == 2);
        assertEquals("", last(comment("2").getAsJsonArray("replies")).get("reply_id").getAsString());
    }

    @Test
    public void emptyInputIsNotSent() {
        login("lili");
        RecyclerView list = open("1");
        // A snapshot of the whole server state; its equality after settling shows that neither
        // blank send wrote anything.
        JsonObject before = server.state();
        // Input made only of spaces counts as empty and only raises the toast.
        send("   ");
        assertEquals("请先输入评论", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        // The toast is reset so that the next assertion cannot pass on the toast left by the first
        // blank send; this time a row has been tapped, so it is the reply path that refuses empty
        // text.
        ShadowToast.reset();
        send("");
        assertEquals("请先输入评论", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(before, server.state());
    }

    /** Shows the dialog for a video from a host activity and waits for the two seeded comments. */
    private RecyclerView open(String videoId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Idling the main looper runs the fragment transaction from show(), so getView() is
        // non-null on the next line.
        CommentListDialog dialog = CommentListDialog.newInstance("2", videoId);
        dialog.show(host.getSupportFragmentManager(), "comments");
        shadowOf(getMainLooper()).idle();
        dialogView = dialog.getView();
        RecyclerView list = dialogView.findViewById(R.id.rl_comments);
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private void send(String content) {
        ((EditText) dialogView.findViewById(R.id.tv_com)).setText(content);
        dialogView.findViewById(R.id.send).performClick();
    }

    private static int replyRows(RecyclerView list, int row) {
        View view = list.getChildAt(row);
        RecyclerView replies = view == null ? null : view.findViewById(R.id.rv_second);
        // Returns 0 while the row is not laid out or its reply list is not visible, so the waits
        // above can poll before the row is bound again.
        return replies == null || replies.getVisibility() != View.VISIBLE ? 0 : replies.getChildCount();
    }

    private static JsonObject comment(String id) {
        for (com.google.gson.JsonElement c : server.state().getAsJsonArray("comments")) {
            if (id.equals(c.getAsJsonObject().get("id").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        // A comment id missing from the server state fails the test here instead of failing later
        // with a null.
        throw new AssertionError("no comment " + id);
    }

    private static JsonObject last(JsonArray array) {
        // The newest stored entry is the last element; an empty array would throw here.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
