package com.melrotec.common.ui.workout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrotec.common.model.TextResolver;

/**
 * The workout timer: a ring whose arc shows the part of the duration left (or, while charging,
 * the part filled so far), with the seconds left or a text in the middle. The colour follows the
 * state.
 */
public class TimerView extends View {

    public enum State {
        GET_READY(0xFFFFA000),
        PAUSED(0xFF9E9E9E),
        PLAYING(0xFF43A047),
        CHARGING(0xFF43A047),
        CHANGE_SIDES(0xFF1E88E5);

        final int color;

        State(int color) {
            this.color = color;
        }
    }

    private static final int TRACK_COLOR = 0x33000000;
    private static final int DEFAULT_SIZE_DP = 120;

    private final TextResolver textResolver = new TextResolver();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private State state = State.GET_READY;
    private long duration = 1;
    /** The part of the ring drawn, 0 to 1. */
    private float fraction = 1f;
    private String text = "";

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(TRACK_COLOR);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setState(State state) {
        this.state = state;
        invalidate();
    }

    /**
     * Milliseconds the full ring stands for.
     */
    public void setDuration(long duration) {
        this.duration = Math.max(1, duration);
    }

    /**
     * Milliseconds filled so far, while charging.
     */
    public void setProgress(int progress) {
        fraction = Math.min(1f, progress / (float) duration);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Seconds left: shown in the middle, and the arc shows their part of the duration.
     */
    public void setRemaining(int seconds) {
        text = textResolver.formatTimer(seconds);
        fraction = Math.min(1f, seconds * 1000f / duration);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size * 0.07f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = (size - stroke) / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(state.color);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        canvas.drawArc(arcBounds, -90f, 360f * fraction, false, arcPaint);

        // The text takes at most 1.4 radii of width, so "12:30" fits as well as "5".
        textPaint.setColor(state.color);
        textPaint.setTextSize(radius * 0.8f);
        float textWidth = textPaint.measureText(text);
        if (textWidth > radius * 1.4f) {
            textPaint.setTextSize(textPaint.getTextSize() * radius * 1.4f / textWidth);
        }
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, cx, baseline, textPaint);
    }
}
