// Part of the stand-in for the android-wheel widget (no artifact is served): listener of taps on
// the wheel's items.
package kankan.wheel.widget;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
