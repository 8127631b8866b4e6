/*
 * Draws a full rim circle and, over it, an arc of progress degrees, both fitted into the largest
 * centred square inside the padding; setProgress() clamps the value and asks for a redraw.
 */
package com.talmeria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvivio.R;

/**
 * A ring whose bar grows clockwise from the top; the progress is in degrees, 0 to 360.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = getResources().getDimension(R.dimen.progress_wheel_width);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(getResources().getColor(R.color.progress_wheel_rim));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(getResources().getColor(R.color.progress_wheel_bar));
    }

    public void setProgress(int progress) {
        // Example: 400 becomes 360 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Strokes are centred on the path, so the oval is inset by half the stroke to keep the
        // ring inside the square. Example: a 200x100 view with no padding and stroke 10 gives size
        // 100, left 50, and an oval from 55,5 to 145,95.
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Canvas angles start at 3 o'clock and run clockwise, so -90 starts the bar at the top;
        // useCenter false draws a ring segment, not a wedge.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
