/*
 * Lets callers hear when a tap on a LikeButton changes its state.
 */
package com.valvatro.tonetin.view.likebutton;

/**
 * Told when a tap on a {@link LikeButton} changes its state.
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
