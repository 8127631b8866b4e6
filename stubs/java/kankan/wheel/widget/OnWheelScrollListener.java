// Part of the stand-in for the android-wheel widget (no artifact is served): listener of the
// start and end of a drag of the wheel (the end comes once it has settled on an item).
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
