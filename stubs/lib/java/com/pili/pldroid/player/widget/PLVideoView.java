/*
 * Stand-in for PLDroidPlayer's PLVideoView (the player is not served by any registry we reach).
 * Written from this app's callers, not from the library: a FrameLayout holding the platform
 * VideoView, which does the playing.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

public class PLVideoView extends FrameLayout {
    private final VideoView mVideoView;
    private boolean mLooping;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The platform player exists only once prepared, so looping is applied then.
        mVideoView.setOnPreparedListener(mp -> mp.setLooping(mLooping));
    }

    public void setVideoPath(String path) {
        mVideoView.setVideoPath(path);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * The platform VideoView always shows the whole video, centred and at its own aspect ratio,
     * so the mode asked for is not applied.
     */
    public void setDisplayAspectRatio(int ratio) {
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        // Reported as handled, so the platform shows no dialog of its own: the app tells the user.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            listener.onError(what);
            return true;
        });
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        mVideoView.setOnInfoListener((mp, what, extra) -> {
            listener.onInfo(what, extra);
            return true;
        });
    }
}
