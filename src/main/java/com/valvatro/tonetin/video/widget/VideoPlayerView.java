/*
 * Gives the feed's video player its own type on top of PLVideoView; all three constructors only
 * pass their arguments on, so the player behaves exactly as its base.
 */
package com.valvatro.tonetin.video.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pili.pldroid.player.widget.PLVideoView;

/**
 * The player of one feed page.
 */
public class VideoPlayerView extends PLVideoView {

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
