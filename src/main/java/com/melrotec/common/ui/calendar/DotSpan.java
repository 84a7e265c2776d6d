/*
 * Draws dotCount dots of one color in a row centered under a line of text, used as the day-cell
 * decoration in the calendar.
 */
package com.melrotec.common.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class DotSpan implements LineBackgroundSpan {

    private final float radius;
    private final int color;
    private final int dotCount;
    private final float spacing;

    public DotSpan(float radius, int color, int dotCount, float spacing) {
        this.radius = radius;
        this.color = color;
        this.dotCount = dotCount;
        this.spacing = spacing;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence charSequence, int start, int end, int lnum) {
        int oldColor = paint.getColor();
        // A color of 0 leaves the paint's current color in use; the old color is restored
        // afterwards either way.
        if (color != 0) {
            paint.setColor(color);
        }

        // Centers the row of dots horizontally below the text
        float startX = (left + right) / 2 - (dotCount - 1) * (radius + spacing / 2);

        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(startX + i * (radius * 2 + spacing), bottom + radius, radius, paint);
        }

        paint.setColor(oldColor);
    }
}
