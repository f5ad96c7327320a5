package com.valvatro.tonetin.video.widget;

/**
 * Page events of {@link ViewPagerLayoutManager}.
 */
public interface OnViewPagerListener {

    /**
     * The first page has been laid out.
     */
    void onInitComplete();

    /**
     * The page at position was left; isNext is true when the list moved on to a later page.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * The list came to rest on the page at position; isBottom is true for the last item.
     */
    void onPageSelected(int position, boolean isBottom);
}
