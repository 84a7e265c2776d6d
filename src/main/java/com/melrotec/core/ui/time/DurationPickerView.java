/*
 * Draws a minute dial and turns touches into a chosen minute. Touch events move the knob angle
 * freely. On release, select rounds the angle to a minute and stores it, and snapTo animates the
 * knob there along the shorter arc. On every frame, onDraw reads the angle to place the knob, fill
 * the arc and show the minute it would snap to. The stored minute (0 to 59) and the angle are the
 * shared state: setMinutes sets both at once, and the listener hears only about changes made by
 * touch, reported as 1 to 60.
 */
package com.melrotec.core.ui.time;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melrotec.fitness.R;

/**
 * A dial of whole minutes: the user drags the knob around the ring, and on release it snaps to
 * the nearest minute. The minute at the top is 0, which stands for 60; the ring then is full.
 */
public class DurationPickerView extends View {

    public interface OnDurationSelectedListener {
        /**
         * The user picked a duration, 1 to 60 minutes.
         */
        void onDurationSelected(int durationInMinutes);
    }

    private static final int DEFAULT_SIZE_DP = 240;
    private static final long SNAP_MILLIS = 150;
    private static final int TRACK_COLOR = 0x22000000;
    private static final int TICK_COLOR = 0x61000000;
    private static final int TEXT_COLOR = 0xDE000000;
    private static final int FALLBACK_ACCENT_COLOR = 0xFFFF4081;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final String unit;

    /** 0 to 59, 0 standing for 60. */
    private int minutes;
    /** Degrees of the knob, clockwise from the top. */
    private float angle;
    /**
     * The running snap, if any; it is cancelled before the angle is set anew so that its updates
     * don't overwrite the new position.
     */
    private ValueAnimator snapAnimator;
    /**
     * While set, snapTo places the knob at once instead of starting an animator.
     */
    private boolean paused;
    private OnDurationSelectedListener listener;

    public DurationPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // The theme's accent colour paints the arc and the knob; a theme without that attribute
        // gets the fallback colour.
        int accent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : FALLBACK_ACCENT_COLOR;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(TRACK_COLOR);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(accent);
        tickPaint.setColor(TICK_COLOR);
        knobPaint.setColor(accent);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        unit = context.getString(R.string.workout_picker_minutes);
    }

    /**
     * The minutes picked, 0 to 59, where 0 stands for 60.
     */
    public int getMinutes() {
        return minutes;
    }

    /**
     * Shows minutes (0 to 59) at once, without telling the listener.
     */
    public void setMinutes(int minutes) {
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        // The remainder maps 60 to 0, the value that stands for a full hour; at 6 degrees per
        // minute, 15 minutes sits at 90 degrees, the right-hand side.
        this.minutes = minutes % 60;
        angle = this.minutes * 6f;
        invalidate();
    }

    public void setOnDurationSelectedListener(OnDurationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Finishes a running snap at once; until resume, the knob jumps instead of animating.
     */
    public void pause() {
        paused = true;
        if (snapAnimator != null) {
            // end, unlike cancel, sets the animated value to its target, so the knob lands on its
            // minute.
            snapAnimator.end();
        }
    }

    /**
     * The knob animates its snaps again.
     */
    public void resume() {
        paused = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A scrolling parent must not take the drag around the dial.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                // The knob jumps to the touched point, not to the nearest minute; rounding waits
                // for release.
                angle = angleAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                angle = angleAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Rounds to the nearest minute: 177 degrees gives 29.5, rounded to 30; 357 degrees
                // gives 59.5, rounded to 60, which wraps to 0 and so means 60 minutes.
                select(Math.round(angle / 6f) % 60);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture picks nothing and turns the knob back to the minute already
                // chosen.
                snapTo(minutes);
                return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(int minutes) {
        // Only a new minute notifies, so releasing on the current minute just snaps the knob back
        // into place.
        boolean changed = minutes != this.minutes;
        this.minutes = minutes;
        snapTo(minutes);
        if (changed && listener != null) {
            // The stored 0 reaches the listener as 60.
            listener.onDurationSelected(minutes == 0 ? 60 : minutes);
        }
    }

    /**
     * Turns the knob to the minute the short way round.
     */
    private void snapTo(int minutes) {
        float target = minutes * 6f;
        // Shifts the target by a full turn when the plain difference passes half a turn. From 350
        // degrees to minute 0, target 0 becomes 360, a 10 degree turn clockwise; from 10 degrees
        // to minute 59, 354 becomes -6. The angle can thus leave 0 to 360, and onDraw folds it
        // back.
        if (target - angle > 180f) {
            target -= 360f;
        } else if (angle - target > 180f) {
            target += 360f;
        }
        if (paused) {
            angle = target;
            invalidate();
            return;
        }
        snapAnimator = ValueAnimator.ofFloat(angle, target);
        snapAnimator.setDuration(SNAP_MILLIS);
        snapAnimator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        snapAnimator.start();
    }

    private float angleAt(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // With x as the first argument, atan2 measures clockwise from the top: a point right of
        // centre gives 90, one below gives 180, and one to the left gives -90, which becomes 270.
        float degrees = (float) Math.toDegrees(Math.atan2(x - cx, cy - y));
        return degrees < 0 ? degrees + 360f : degrees;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 240 dp square; resolveSize keeps an exact size from the parent and caps the
        // request at an at-most bound.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dial fits the smaller side inside the padding; nothing is drawn when that side is
        // zero or less.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Stroke and knob are 6 percent of the dial, and the ring is inset by the knob radius so
        // that the knob stays inside: a 600 px dial gives a 36 px stroke and a 264 px ring radius.
        float stroke = size * 0.06f;
        float knobRadius = stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - knobRadius;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The knob between the minutes while dragging; the shown minute is the one it snaps to.
        float degrees = ((angle % 360f) + 360f) % 360f;
        // Any angle is first folded into 0 to 360, so -6 becomes 354 and the minute shown matches
        // what release would select.
        int shown = Math.round(degrees / 6f) % 60;
        // Near the top the ring is full: 0 stands for 60.
        float sweep = degrees < 3f ? 360f : degrees;

        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // Canvas angles start at three o'clock, so -90 starts the arc at the top and the sweep
        // runs clockwise to the knob.
        canvas.drawArc(arcBounds, -90f, sweep, false, arcPaint);

        tickPaint.setStrokeWidth(stroke * 0.15f);
        float tickOuter = radius - stroke;
        // Draws 60 ticks, 6 degrees apart, inward from just inside the ring; every fifth tick is
        // twice as long.
        for (int i = 0; i < 60; i++) {
            double rad = Math.toRadians(i * 6);
            float tickInner = tickOuter - (i % 5 == 0 ? stroke : stroke / 2f);
            float sin = (float) Math.sin(rad);
            float cos = (float) Math.cos(rad);
            canvas.drawLine(cx + tickInner * sin, cy - tickInner * cos,
                    cx + tickOuter * sin, cy - tickOuter * cos, tickPaint);
        }

        double knob = Math.toRadians(degrees);
        // The knob centre sits on the ring at the folded angle; sin for x and minus cos for y give
        // positions clockwise from the top.
        canvas.drawCircle(cx + radius * (float) Math.sin(knob), cy - radius * (float) Math.cos(knob),
                knobRadius, knobPaint);

        textPaint.setTextSize(radius * 0.55f);
        canvas.drawText(String.valueOf(shown == 0 ? 60 : shown), cx, cy, textPaint);
        textPaint.setTextSize(radius * 0.18f);
        // ascent is negative, so subtracting 1.5 ascents puts the small unit label below the large
        // number, whose baseline is the centre.
        canvas.drawText(unit, cx, cy - textPaint.ascent() * 1.5f, textPaint);
    }
}
