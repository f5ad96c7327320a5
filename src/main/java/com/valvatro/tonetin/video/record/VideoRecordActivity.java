/*
 * Records a portrait video with the back camera, uploads it to Qiniu, and opens
 * BindVideoUpInfoActivity with its URL. The camera opens in onResume and is released in onPause.
 * The preview starts once both the camera and the surface exist, in whichever order they arrive.
 * The button toggles on whether a recorder exists: startRecord builds one, and stopRecord ends it,
 * fetches an upload token and uploads the file. An OK result from the bind screen finishes this
 * activity, and anything else enables the button again.
 */
package com.valvatro.tonetin.video.record;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.video.BaseActivity;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.player.BindVideoUpInfoActivity;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 说明：录制视频。第一次点击开始录制，第二次点击停止，然后上传到七牛并打开 BindVideoUpInfoActivity。
 * Each recording goes to a new file "VID_*.mp4" in the cache dir, created when recording starts;
 * its name is the upload key. EncodingMode (hardware or software encoding) has no MediaRecorder
 * setting and is not read.
 */
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Request code for the bind screen, matched in onActivityResult.
     */
    private static final int REQUEST_BIND = 1;
    /**
     * Heights for PreviewSizeLevel (one level an entry) and EncodingSizeLevel (three levels an entry).
     */
    private static final int[] HEIGHTS = {240, 360, 480, 720, 1080};
    /**
     * Video bitrates in kbps for EncodingBitrateLevel.
     */
    private static final int[] BITRATES = {500, 800, 1000, 1500, 2000, 4000};

    private SurfaceView preview;
    private Button record;
    /**
     * Set by the SurfaceHolder callbacks. The camera may open before or after the surface, so
     * startPreview is called from both sides and checks this flag.
     */
    private boolean surfaceReady;
    private Camera camera;
    /**
     * Chosen in openCamera and applied by startRecord through setVideoSize.
     */
    private Camera.Size videoSize;
    /**
     * Non-null only while a recording is set up or running; onClick uses it to tell start from
     * stop.
     */
    private MediaRecorder recorder;
    /**
     * Set by startRecord and read by upload after stopRecord.
     */
    private File videoFile;
    /**
     * Holds the token request; clearing it in onDestroy keeps its callbacks from reaching a
     * destroyed activity.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preview and recording are turned by 90 degrees, which fits a portrait screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_record);
        preview = findViewById(R.id.preview);
        record = findViewById(R.id.record);
        preview.getHolder().addCallback(this);
        record.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopened on every resume, because onPause releases the camera.
        openCamera();
    }

    @Override
    protected void onPause() {
        // The recorder goes first because it was given the camera, which is released after it.
        releaseRecorder();
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops a token request that is still pending.
        mDisposable.clear();
        // Both release methods do nothing when their field is already null, so repeating them
        // after onPause has no effect.
        releaseRecorder();
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The button is disabled during an upload, so a click here either starts or stops a
        // recording.
        if (recorder == null) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // If the camera is already open, its preview starts now; otherwise openCamera starts it
        // later.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // startPreview then waits until a new surface is created.
        surfaceReady = false;
    }

    private void openCamera() {
        try {
            // open() returns the first back-facing camera, or null when there is none, and throws
            // when the camera is busy or access is denied.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast("无法打开相机");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The default 0 means 4:3 and 1 means 16:9, for both the preview size and the video size.
        int ratio = getIntent().getIntExtra("PreviewSizeRatio", 0);
        // Each PreviewSizeLevel maps straight onto HEIGHTS: level 2 asks for height 480.
        Camera.Size previewSize = chooseSize(parameters.getSupportedPreviewSizes(), ratio,
                level(HEIGHTS, "PreviewSizeLevel", 1));
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
        // Without a list of video sizes the preview sizes are the ones the recorder takes.
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // EncodingSizeLevel covers three levels per entry: levels 0 to 2 ask for 240, levels 6 to
        // 8 for 480, and 12 or more for 1080.
        videoSize = chooseSize(videoSizes != null ? videoSizes : parameters.getSupportedPreviewSizes(), ratio,
                level(HEIGHTS, "EncodingSizeLevel", 3));
        // Turns only the on-screen preview; the file's rotation comes from setOrientationHint in
        // startRecord.
        camera.setDisplayOrientation(90);
        // Starts only if the surface already exists; otherwise surfaceCreated starts it.
        startPreview();
    }

    private void startPreview() {
        if (camera != null && surfaceReady) {
            try {
                // Throws IOException when the surface can't take the preview.
                camera.setPreviewDisplay(preview.getHolder());
                camera.startPreview();
            } catch (IOException e) {
                showToast("无法打开相机");
            }
        }
    }

    private void startRecord() {
        if (camera == null) {
            showToast("无法打开相机");
            return;
        }
        // The camera must be unlocked before MediaRecorder can use it. The calls below follow the
        // recorder's required order: sources, then the output format, then encoders, size and
        // bitrate, then the output file, prepare and start.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(videoSize.width, videoSize.height);
        // EncodingBitrateLevel 0 to 5 picks 500 to 4000 kbps, multiplied by 1000 for bits per
        // second; level 3 gives 1500000.
        recorder.setVideoEncodingBitRate(level(BITRATES, "EncodingBitrateLevel", 1) * 1000);
        // AudioChannelNum 0 is mono, 1 stereo.
        recorder.setAudioChannels(getIntent().getIntExtra("AudioChannelNum", 0) == 1 ? 2 : 1);
        // Marks the file to play rotated by 90 degrees, matching the portrait preview.
        recorder.setOrientationHint(90);
        try {
            // createTempFile adds a unique part to the name, so one recording never overwrites
            // another.
            videoFile = File.createTempFile("VID_", ".mp4", getCacheDir());
            recorder.setOutputFile(videoFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            showToast("录制失败");
            return;
        }
        // Reached only once recording runs, so from now on the button stops it.
        record.setText("停止");
    }

    private void stopRecord() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame came: the file holds no video.
            releaseRecorder();
            showToast("录制时间太短");
            return;
        }
        // Sets recorder back to null and the button text back to 录制 before the upload starts.
        releaseRecorder();
        // Stays disabled until uploadFailed runs or the bind screen returns.
        record.setEnabled(false);
        // The token comes first, because upload needs both the token and the domain from this
        // answer. Any failure, ApiException included, ends in uploadFailed.
        mDisposable.add(NetWorkManager.getRequest().getQiNiuUpToken()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(dataBean -> upload(dataBean.getToken(), dataBean.getDomain()),
                        throwable -> uploadFailed()));
    }

    /**
     * Form upload of the recording to the up host of getHost() over http; the video's URL is
     * domain + key.
     */
    private void upload(String token, final String domain) {
        // No upload statistics for Qiniu's log server.
        Config.isRecord = false;
        // Both flags are static settings that affect every later Qiniu upload in the process.
        Config.isUpload = false;
        // The authority keeps any port, so a tonetin.host that has a port receives the upload on
        // that port.
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{Uri.parse(NetWorkManager.getHost()).getAuthority()}))
                .useHttps(false)
                // Form upload whatever the size: no resumable (block) upload.
                .putThreshhold(Integer.MAX_VALUE)
                .build();
        new UploadManager(config).put(videoFile, videoFile.getName(), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    Intent intent = new Intent(VideoRecordActivity.this, BindVideoUpInfoActivity.class);
                    // The two parts are joined as they are, so domain must end with whatever
                    // separator the key needs.
                    intent.putExtra("videoPath", domain + key);
                    // The result arrives in onActivityResult under REQUEST_BIND.
                    startActivityForResult(intent, REQUEST_BIND);
                } else {
                    uploadFailed();
                }
            }
        }, null);
    }

    /**
     * The recording file is kept.
     */
    private void uploadFailed() {
        // Lets the user record again; nothing is retried on its own.
        record.setEnabled(true);
        showToast("上传失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancel, returns to the recorder with the button enabled.
        if (requestCode == REQUEST_BIND && resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            record.setEnabled(true);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // release works in any state, so it also ends a recording that was never stopped, for
            // example one still running at onPause.
            recorder.release();
            recorder = null;
            // The text is reset only when a recorder existed.
            record.setText("录制");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * The table entry for the level in the intent extra, levelsPerEntry levels an entry, kept
     * inside the table.
     */
    private int level(int[] table, String extra, int levelsPerEntry) {
        // Extra 7 with three levels per entry gives index 2. A negative extra clamps to 0, and
        // anything past the end clamps to the last entry.
        int index = getIntent().getIntExtra(extra, 0) / levelsPerEntry;
        return table[Math.max(0, Math.min(index, table.length - 1))];
    }

    /**
     * The size whose height is nearest, among those of the ratio (0 is 4:3, 1 is 16:9), or among
     * all when none has it.
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int ratio, int height) {
        // Ratios within 0.05 count as a match: 1280x720 is 1.777, which matches 16:9 (1.778).
        float wanted = ratio == 1 ? 16f / 9 : 4f / 3;
        Camera.Size best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // A ratio mismatch adds 100000, far more than any real height gap, so every size with
            // the wanted ratio beats every other. For 480 at 4:3, 640x480 scores 0 and 1280x720
            // scores 100240. On equal scores the earlier size in the list wins.
            int score = Math.abs(size.height - height)
                    + (Math.abs((float) size.width / size.height - wanted) < 0.05f ? 0 : 100000);
            if (score < bestScore) {
                best = size;
                bestScore = score;
            }
        }
        // Null only when the list is empty.
        return best;
    }
}
