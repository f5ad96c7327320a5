/*
 * Turns a RecyclerView into a pager: a PagerSnapHelper makes each fling settle on one item, and
 * the scroll and layout callbacks turn those settles into page events. mCurrentPosition is the
 * state both paths share; the first layout after attach or a data change sets it and sends
 * onInitComplete, and every later resting scroll compares against it to send release and select
 * events. A listener set after the first layout misses onInitComplete.
 */
package com.valvatro.tonetin.video.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that moves one page at a time and reports the pages through
 * {@link OnViewPagerListener}.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    /**
     * One helper per manager; it is attached to the RecyclerView when the manager is.
     */
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    /**
     * The page reported last, -1 until a page has been laid out.
     */
    private int mCurrentPosition = -1;

    public ViewPagerLayoutManager(Context context, int orientation) {
        // Never reversed, so a higher position means a later page in the feed.
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Does nothing when the helper is already attached to this view.
        mPagerSnapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        // After notifyDataSetChanged the pages are new (e.g. the first data replacing the empty
        // view), so the next layout reports onInitComplete again.
        mCurrentPosition = -1;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Runs after every layout, but only the first one with children after a reset reports; the
        // first child's position becomes the current page without an onPageSelected.
        if (mCurrentPosition == -1 && getChildCount() > 0) {
            mCurrentPosition = getPosition(getChildAt(0));
            if (mOnViewPagerListener != null) {
                mOnViewPagerListener.onInitComplete();
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a finished scroll counts, so dragging and settling send nothing.
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // The page nearest the middle is the one the snap helper settles on.
        View snapView = mPagerSnapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // A scroll that ends on the page already reported sends nothing.
        if (position == mCurrentPosition) {
            return;
        }
        int lastPosition = mCurrentPosition;
        mCurrentPosition = position;
        if (mOnViewPagerListener != null) {
            if (lastPosition != -1) {
                // Moving from page 2 to page 3 releases page 2 with isNext true; moving back from
                // 3 to 2 releases 3 with false.
                mOnViewPagerListener.onPageRelease(position > lastPosition, lastPosition);
            }
            // With 4 items, resting on position 3 gives isBottom true, as 3 == 4 − 1.
            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }
}
