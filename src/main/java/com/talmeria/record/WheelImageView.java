/*
 * Spins a circular image around its center with a linear, repeating rotation, and lets a new spin
 * pick up from the angle of a running infinite one.
 */
package com.talmeria.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.talmeria.ui.shapeimageview.CircularImageView;

public class WheelImageView extends CircularImageView
{

	SeamlessAnimation mAnimation = null;
	public WheelImageView(Context context)
	{

		super(context);
	}

	public WheelImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
	}

	public WheelImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Builds a one-turn rotation. Counterclockwise with no infinite animation runs 360 to 0, and
	 * clockwise after an infinite one at 90 runs 90 to 450.
	 */
	private void initAnimation(long duration, boolean isClockwise,int repeat)
	{
		LinearInterpolator interpolator = new LinearInterpolator();
		float start = 0f;
		float end = 0f;
		if (isClockwise)
		{
			// Starting from the current angle avoids a visible jump when the direction or speed
			// changes mid-spin.
			if (mAnimation != null
					&& mAnimation.getRepeatCount() == Animation.INFINITE)
				start = mAnimation.getDegree();
			else
				start = 0f;
			end = start + 360f;
		} else
		{
			if (mAnimation != null
					&& mAnimation.getRepeatCount() == Animation.INFINITE)
				start = mAnimation.getDegree();
			else
				start = 360f;
			end = start - 360f;
		}

		if (isClockwise)
			mAnimation = new SeamlessAnimation(start, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		else
			mAnimation = new SeamlessAnimation(start, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		mAnimation.setDuration(duration);
		// RESTART does not jump, because end differs from start by a full turn.
		mAnimation.setRepeatMode(Animation.RESTART);
		mAnimation.setRepeatCount(repeat);
		mAnimation.setInterpolator(interpolator);

	}

	public void startAnimation(long duration, boolean isClockwise)
	{
		startAnimation(duration,isClockwise,Animation.INFINITE);
	}

	public void startAnimation(long duration,boolean isClockwise,int repeat)
	{
		initAnimation(duration,isClockwise,repeat);
		startAnimation(mAnimation);
	}

	public void stopAnimation()
	{
		// Cancels but keeps mAnimation, so a later start can read its angle if it was infinite.
		if (mAnimation != null)
			mAnimation.cancel();
	}
}
