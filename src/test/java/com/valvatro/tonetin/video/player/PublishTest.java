/*
 * Robolectric tests that walk the publishing flow end to end: the home screen's release button
 * either starts the recorder or only shows a toast, the recorder's cache file ends up served by
 * the test server and its URL is handed to BindVideoUpInfoActivity, and that page sends title,
 * goods and location to the server. release() drives the home page, bind() opens the info page on
 * a fixed video URL, and publish() fills the title and taps upload. assertVideo() then reads back
 * the record the server holds under id "10".
 */
package com.valvatro.tonetin.video.player;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.video.record.VideoRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class PublishTest extends AppTestBase {

    /**
     * Fixed bytes written into the recorder's output file between the two taps; the upload test
     * compares what the server later serves at the returned URL with this array byte for byte.
     */
    private static final byte[] RECORDING = {0, 0, 0, 24, 'f', 't', 'y', 'p', 1, 2, 3, 4};

    /** Job 8: an agent's release opens the recorder; the recording is uploaded and handed to the info page. */
    @Test
    public void agentRecordsAndUploadsAVideo() throws Exception {
        login("xiaoming");
        Intent recorderIntent = release();
        assertEquals(VideoRecordActivity.class.getName(), recorderIntent.getComponent().getClassName());

        // setup() runs the activity through resume, so the record button is laid out and wired
        // before the first click.
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, recorderIntent).setup().get();
        recorder.findViewById(R.id.record).performClick();
        // The first tap must leave exactly one VID_*.mp4 file in the cache directory; the filter
        // ignores any other cached files.
        File[] files = recorder.getCacheDir().listFiles((dir, name) -> name.startsWith("VID_") && name.endsWith(".mp4"));
        assertEquals(1, files.length);
        // Overwriting the file gives the upload known content before the second tap ends the
        // recording.
        Files.write(files[0].toPath(), RECORDING);
        recorder.findViewById(R.id.record).performClick();

        ShadowActivity shadow = shadowOf(recorder);
        // The info page is started for a result asynchronously, so the test polls until it is
        // queued.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent bind = shadow.getNextStartedActivityForResult().intent;
        assertEquals(BindVideoUpInfoActivity.class.getName(), bind.getComponent().getClassName());
        String videoPath = bind.getStringExtra("videoPath");
        // The URL is the server address plus the cache file's own name, e.g. <server>/VID_x.mp4,
        // so the upload must keep that name.
        assertEquals(server.url() + "/" + files[0].getName(), videoPath);
        try (InputStream in = new URL(videoPath).openStream()) {
            assertArrayEquals(RECORDING, in.readAllBytes());
        }
        // Feeding RESULT_OK back from the info page must make the recorder finish.
        shadow.receiveResult(bind, Activity.RESULT_OK, null);
        assertTrue(recorder.isFinishing());
    }

    /** Job 8 rule: without an agent level (zsdl_jb 0) there is only the toast. */
    @Test
    public void nonAgentGetsNoRecorder() {
        login("lili");
        // release() returns null because no activity was started; the toast is the only outcome
        // for this account.
        assertNull(release());
        assertEquals("请先购买代理才能发布视频", ShadowToast.getTextOfLatestToast());
    }

    /** Job 9: title, picked goods and the location fix go to the server; "发布成功", RESULT_OK, finish. */
    @Test
    public void titledVideoWithGoodsAndPlaceIsPublished() {
        login("xiaoming");
        // Location is granted before the page opens so the fix set next is used without a
        // permission request.
        shadowOf(application()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        setLocation(116.40, 39.91);
        BindVideoUpInfoActivity activity = bind();
        RecyclerView goods = activity.findViewById(R.id.goods_list);
        // The goods list loads asynchronously; its second row is picked, and assertVideo expects
        // goods id "2" for it.
        waitFor(() -> goods.getChildCount() == 2);
        assertEquals("蜂蜜柚子茶", ((TextView) goods.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        goods.getChildAt(1).performClick();
        publish(activity, "我的新视频");

        waitFor(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertVideo("我的新视频", "2", "116.4", "39.91");
    }

    /** Job 9 rules: an empty title publishes nothing; a denied location still publishes, at "0","0". */
    @Test
    public void emptyTitleIsRefusedAndDeniedLocationPublishesAtZero() {
        // No location permission is granted in this test, so the second publish below triggers a
        // request.
        login("xiaoming");
        setLocation(116.40, 39.91);
        BindVideoUpInfoActivity activity = bind();
        // A whitespace-only title must be rejected before any upload: no record "10" exists and
        // the page stays open.
        publish(activity, "  ");
        settle();
        assertEquals("请先输入标题", ShadowToast.getTextOfLatestToast());
        assertNull(server.video("10"));
        assertFalse(activity.isFinishing());

        publish(activity, "没有位置");
        // Answering both permissions as denied must still publish, with "0.0" coordinates and
        // goods id "" since nothing was picked.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(activity::isFinishing);
        assertVideo("没有位置", "", "0.0", "0.0");
    }

    /** Taps release with the five permissions held: the activity then started, or null. */
    private Intent release() {
        // Granting these first keeps a permission request from being the started activity read
        // below.
        shadowOf(application()).grantPermissions(CAMERA, RECORD_AUDIO, READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        VideoHomeActivity home = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        drain(shadowOf(home)); // the near tab's location permission request
        home.findViewById(R.id.release).performClick();
        // Either a started activity or a toast ends the wait, covering both the agent and
        // non-agent outcomes.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        settle();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Clears whatever else home started so only the intent read above is returned.
        drain(shadowOf(home));
        return started;
    }

    /** Forgets the activities started so far (both lists of the shared record). */
    private static void drain(ShadowActivity shadow) {
        // Each call removes one queued entry, so the condition itself empties both the plain and
        // for-result queues and the body has nothing to do.
        while (shadow.getNextStartedActivity() != null || shadow.getNextStartedActivityForResult() != null) {
            // next
        }
    }

    private BindVideoUpInfoActivity bind() {
        // Every info page opens on the same URL, which assertVideo later expects as the stored
        // link.
        Intent intent = new Intent(context(), BindVideoUpInfoActivity.class).putExtra("videoPath", server.url() + "/VID_1.mp4");
        return Robolectric.buildActivity(BindVideoUpInfoActivity.class, intent).setup().get();
    }

    private static void publish(BindVideoUpInfoActivity activity, String title) {
        ((EditText) activity.findViewById(R.id.label)).setText(title);
        activity.findViewById(R.id.upload_btn).performClick();
    }

    private static void assertVideo(String label, String goodsId, String longitude, String latitude) {
        // The new record must sit under id "10" and belong to user "1"; values are compared as
        // strings, e.g. the fix 116.40 is expected as "116.4".
        JsonObject video = server.video("10");
        assertEquals("1", video.get("userid").getAsString());
        assertEquals(server.url() + "/VID_1.mp4", video.get("link").getAsString());
        assertEquals(label, video.get("label").getAsString());
        assertEquals(goodsId, video.get("goods_id").getAsString());
        assertEquals(longitude, video.get("longitude").getAsString());
        assertEquals(latitude, video.get("latitude").getAsString());
    }

    private static Application application() {
        // The cast is needed because grantPermissions is on the shadow of an Application.
        return (Application) context();
    }
}
