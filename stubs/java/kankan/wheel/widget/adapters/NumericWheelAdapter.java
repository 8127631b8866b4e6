// Part of the stand-in for the android-wheel widget (no artifact is served): the items of a wheel
// are the whole numbers from min to max, each written with a format.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {
	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public int getItemsCount() {
		return Math.max(0, max - min + 1);
	}

	/**
	 * Formats any index; the library's adapter returns null outside its range.
	 */
	public String getItemText(int index) {
		int value = min + index;
		return format == null ? Integer.toString(value) : String.format(format, value);
	}
}
