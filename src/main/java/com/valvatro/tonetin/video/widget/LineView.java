/*
 * Draws each frame from the uptime clock alone and then asks for the next frame, so the view keeps
 * no animation state besides its paint. The position within the one-second cycle sets both the
 * line's width and its fading.
 */
package com.valvatro.tonetin.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading line of the feed: a white line grows from the middle to both edges and fades, over and
 * over, for as long as the view is drawn.
 */
public class LineView extends View {
    /**
     * Length of one cycle in ms; it also sets how fast the line grows.
     */
    private static final long DURATION = 1000;
    /**
     * Its alpha is set again on every frame, so other code should not rely on a fixed alpha.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 2dp high unless the layout says otherwise.
        int height = (int) (2 * getResources().getDisplayMetrics().density);
        // The width comes from the parent's spec, and the height asks for 2dp, e.g. 6 px at
        // density 3, capped by an AT_MOST spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fraction of the current cycle, from 0 up to just below 1, e.g. an uptime of 12,250 ms
        // gives 250 / 1000 = 0.25, and it drops back to 0 when the next cycle starts.
        float progress = (SystemClock.uptimeMillis() % DURATION) / (float) DURATION;
        // Half-width grows with progress: on a 1080 px wide view at 0.25 it is 540 × 0.25 = 135
        // px, so the rect spans 405 to 675.
        float half = getWidth() / 2f * progress;
        // Fades as the line grows: at 0.25 the alpha is (int) (255 × 0.75) = 191, and it falls
        // towards 0 as the line reaches the edges.
        mPaint.setAlpha((int) (255 * (1 - progress)));
        canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), mPaint);
        // The next frame is drawn only while the view is shown, so a hidden line costs nothing.
        postInvalidateOnAnimation();
    }
}
