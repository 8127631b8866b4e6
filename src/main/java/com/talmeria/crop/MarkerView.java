/*
 * Forwards a marker's touch gestures, focus gains and left/right key presses to a single
 * MarkerListener, which owns all selection state. Without a listener the view acts as a plain
 * focusable image. Touch x values are raw screen coordinates rather than view-relative ones, so a
 * drag reads consistently while the marker itself is being moved.
 */
package com.talmeria.crop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable start or end marker under the waveform. Touches, focus and the left/right keys are
 * handed to the listener, which moves the selection; the marker itself only shows an image.
 */
public class MarkerView extends ImageView {

	public interface MarkerListener {
		/** x is the raw screen x of the touch */
		void markerTouchStart(MarkerView marker, float x);

		void markerTouchMove(MarkerView marker, float x);

		void markerTouchEnd(MarkerView marker);

		void markerFocus(MarkerView marker);

		/** velocity is the step in pixels, growing while the key is held */
		void markerLeft(MarkerView marker, int velocity);

		void markerRight(MarkerView marker, int velocity);
	}

	private MarkerListener mListener;

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Focusable so the marker can be reached with a D-pad and receive the key events handled
		// in onKeyDown.
		setFocusable(true);
	}

	public void setListener(MarkerListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			mListener.markerTouchStart(this, event.getRawX());
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.markerTouchMove(this, event.getRawX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mListener.markerTouchEnd(this);
			break;
		}
		// Returning true claims the whole gesture, so later move and up events keep arriving here.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus && mListener != null) {
			mListener.markerFocus(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mListener != null) {
			// The first press gives velocity 1 and each auto-repeat adds one, so the third repeat
			// steps 4 pixels. Keys other than left and right fall through to ImageView.
			int velocity = 1 + event.getRepeatCount();
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				mListener.markerLeft(this, velocity);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				mListener.markerRight(this, velocity);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
