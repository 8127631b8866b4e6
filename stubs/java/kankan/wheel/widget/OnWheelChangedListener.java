// Part of the stand-in for the android-wheel widget (no artifact is served): listener of the
// wheel's current item.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
