/*
 * Extends RotateAnimation only to track the current angle. Each frame it recomputes the same
 * linear angle from the interpolated time, and getDegree() returns that angle folded into one
 * turn, ready to be the start angle of the next rotation.
 */
package com.talmeria.record;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * A rotation that remembers the angle it has reached, so that the next rotation of the same view
 * can start from there without a jump.
 */
public class SeamlessAnimation extends RotateAnimation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private float mDegree;

	public SeamlessAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
			int pivotYType, float pivotYValue) {
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mDegree = fromDegrees;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		mDegree = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
	}

	/**
	 * @return the angle last applied, in [0, 360)
	 */
	public float getDegree() {
		float degree = mDegree % 360f;
		// Java's % keeps the sign of the dividend, so -30 stays -30 and is shifted to 330, while
		// 720 gives 0.
		return degree < 0 ? degree + 360f : degree;
	}
}
