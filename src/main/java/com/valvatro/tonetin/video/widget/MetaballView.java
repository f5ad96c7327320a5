/*
 * Like the feed's loading line, computes each frame from the uptime clock and asks for the next
 * one, so no animation state is kept. A sine of the cycle phase sets the small ball's offset from
 * the middle, and its amplitude is chosen so that both balls stay inside the view.
 */
package com.valvatro.tonetin.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.valvatro.tonetin.R;

/**
 * Loading indicator: a ball rests in the middle and a smaller one swings left and right through
 * it, for as long as the view is drawn.
 */
public class MetaballView extends View {
    /**
     * One full swing, left and back, takes 1200 ms.
     */
    private static final long DURATION = 1200;
    /**
     * The accent colour set in the constructor is used for both balls, so where they overlap they
     * read as one shape.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MetaballView(Context context) {
        this(context, null);
    }

    public MetaballView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetaballView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(context.getColor(R.color.colorAccent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 80dp x 24dp unless the layout says otherwise.
        float density = getResources().getDisplayMetrics().density;
        // 80dp by 24dp is the wanted size, e.g. 160 × 48 px at density 2, and it is reduced by any
        // AT_MOST spec.
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is half the height or a sixth of the width, whichever is smaller: at 160 × 48 px
        // that is min(24, 26.7) = 24.
        float radius = Math.min(getHeight() / 2f, getWidth() / 6f);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Fraction of the cycle, 0 to just under 1; it starts again at 0 every 1200 ms.
        float phase = (SystemClock.uptimeMillis() % DURATION) / (float) DURATION;
        // The amplitude is centerX minus radius, 80 − 24 = 56 px, so at phase 0.25 the small ball
        // is centred at 136 and, with radius 16.8, ends at 152.8, inside the 160 px width.
        float swing = (float) Math.sin(phase * 2 * Math.PI) * (centerX - radius);
        canvas.drawCircle(centerX, centerY, radius, mPaint);
        // Drawn after the big ball, at 0.7 of its radius.
        canvas.drawCircle(centerX + swing, centerY, radius * 0.7f, mPaint);
        // The next frame is drawn only while the view is shown, so a hidden view costs nothing.
        postInvalidateOnAnimation();
    }
}
