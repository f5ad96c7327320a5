/*
 * Adds one call to a plain TextView that swaps its left compound drawable for another resource;
 * the three constructors only pass their arguments on to TextView.
 */
package com.valvatro.tonetin.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose left compound drawable is an icon that can be swapped, e.g. liked and unliked.
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the left drawable (android:drawableLeft) at its own size and keeps the other three.
     */
    public void setLeftDrawable(int resId) {
        // The array holds left, top, right and bottom in that order, so indices 1 to 3 are the
        // drawables that stay.
        Drawable[] drawables = getCompoundDrawables();
        // This setter gives each non-null drawable its intrinsic bounds, so sizes set earlier on
        // the top, right or bottom drawables are reset too; an unknown resId throws
        // Resources.NotFoundException.
        setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(resId), drawables[1], drawables[2], drawables[3]);
    }
}
