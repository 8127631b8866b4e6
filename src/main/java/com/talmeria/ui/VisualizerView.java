/*
 * Keeps the latest sample array and redraws it as a polyline on each draw, reusing one point
 * buffer that only grows.
 */
package com.talmeria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last waveform capture it was given: unsigned 8-bit samples, 128 being silence, joined
 * by lines across the view's width.
 */
public class VisualizerView extends View {

	private byte[] mBytes;
	private float[] mPoints;
	private final Paint mPaint = new Paint();

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(1f);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(0, 128, 255));
	}

	public void updateVisualizer(byte[] bytes) {
		// The caller's array itself is kept, not a copy, so writes to it show on the next draw.
		mBytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBytes == null || mBytes.length < 2) {
			return;
		}
		// n samples make n - 1 segments of four floats each; a larger buffer left from a longer
		// capture is reused, and drawLines reads only its first part.
		if (mPoints == null || mPoints.length < (mBytes.length - 1) * 4) {
			mPoints = new float[(mBytes.length - 1) * 4];
		}
		float width = getWidth();
		float middle = getHeight() / 2f;
		for (int i = 0; i < mBytes.length - 1; i++) {
			mPoints[i * 4] = width * i / (mBytes.length - 1);
			// Sample 255 maps to middle - 127 * middle / 128, just below the top; sample 0 maps to
			// 2 * middle, the bottom edge.
			mPoints[i * 4 + 1] = middle - ((mBytes[i] & 0xFF) - 128) * middle / 128;
			mPoints[i * 4 + 2] = width * (i + 1) / (mBytes.length - 1);
			mPoints[i * 4 + 3] = middle - ((mBytes[i + 1] & 0xFF) - 128) * middle / 128;
		}
		canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mPaint);
	}
}
