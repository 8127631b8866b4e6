/*
 * Clips the normal image drawing to a rounded rectangle covering the whole view, padding included.
 */
package com.talmeria.ui.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.synoro.libary.ui.RecyclingImageView;
import com.telvivio.R;

/**
 * An image view that shows its image inside a rectangle with rounded corners.
 */
public class RoundedImageView extends RecyclingImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read on every draw, in pixels, so the same corner radius holds whatever the view's size.
        float radius = getResources().getDimension(R.dimen.rounded_image_radius);
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The save and restore keep the clip to this view's own drawing.
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
