/*
 * Shows one of two pictures for the liked state and flips it on each tap. setLiked only changes
 * the state and picture, so code can bind stored data through it without firing the listener; only
 * the built-in tap handler calls the listener, after the state has changed.
 */
package com.valvatro.tonetin.view.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvatro.tonetin.R;

/**
 * Like icon: shows the liked or unliked picture; a tap flips the state and tells the listener.
 */
public class LikeButton extends ImageView {
    private boolean mLiked;
    private OnLikeListener mOnLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the unliked picture at once, so a freshly built button is never blank.
        setLiked(false);
        // A later setOnClickListener call replaces this handler, and taps would then no longer
        // flip the state or tell the listener.
        setOnClickListener(v -> {
            setLiked(!mLiked);
            if (mOnLikeListener != null) {
                // The state has already flipped here, so liked is called when the tap made the
                // button liked.
                if (mLiked) {
                    mOnLikeListener.liked(this);
                } else {
                    mOnLikeListener.unLiked(this);
                }
            }
        });
    }

    public void setLiked(boolean liked) {
        mLiked = liked;
        setImageResource(liked ? R.mipmap.icom_dianzang_in : R.mipmap.ic_dianzan);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        mOnLikeListener = listener;
    }
}
