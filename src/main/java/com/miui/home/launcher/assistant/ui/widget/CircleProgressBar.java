/*
 * A custom view that paints a single stroked arc. setMax and setProgress change the fields under
 * the view's lock and request a redraw through postInvalidate, so they may be called off the UI
 * thread, and onDraw reads both fields under the same lock. The stroke is 3dp wide scaled by the
 * screen density, and it has round caps.
 */
package com.miui.home.launcher.assistant.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.launcher.assistant.R;

/**
 * Draws progress as a ring over its background: the arc starts at the top and runs clockwise
 * through progress / max of the circle. Progress is kept within 0..max. The getters may be called
 * from any thread.
 */
public class CircleProgressBar extends View {
    private static final float STROKE_WIDTH_DP = 3;
    private int mMax = 100;
    private int mProgress = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.gadget_clear_progress, context.getTheme()));
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        mMax = Math.max(max, 0);
        // Lowering max pulls progress down with it: progress 80 followed by setMax(50) becomes 50.
        mProgress = Math.min(mProgress, mMax);
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized void setProgress(int progress) {
        // With max 100, a value of -5 becomes 0 and 150 becomes 100.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sweep;
        synchronized (this) {
            // Max 0 draws no arc and avoids a division by zero; progress 25 of 100 gives a 90
            // degree sweep.
            sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
        }
        // The oval is inset by half the stroke width so the outer edge of the stroke stays inside
        // the view.
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is the top of the circle, and a positive sweep runs clockwise.
        canvas.drawArc(mOval, -90, sweep, false, mPaint);
    }
}
