package com.melrotec.common.ui.workout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain progress ring: a full background circle and, over it, an arc from the top clockwise
 * for the progress.
 */
public class TimerProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float progress;

    public TimerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setBackgroundStrokeWidth(int width) {
        backgroundPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The colour of the ring's background circle; the view's own background is left alone.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    /**
     * progress runs from 0 (empty) to 1 (full ring).
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both strokes stay inside the view: the ring is inset by half the wider one.
        float inset = Math.max(paint.getStrokeWidth(), backgroundPaint.getStrokeWidth()) / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float size = Math.min(oval.width(), oval.height());
        oval.inset((oval.width() - size) / 2, (oval.height() - size) / 2);

        canvas.drawOval(oval, backgroundPaint);
        if (progress > 0) {
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        }
    }
}
