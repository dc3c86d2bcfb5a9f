package com.hh.timeselector.timeutil.datedialog;

/**
 * Stand-in for the unserved timeselector library's numeric wheel adapter: the numbers min..max as two-digit items.
 */
public class NumericWheelAdapter {
	private final int minValue, maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		return index < 0 || index >= getItemsCount() ? null : String.format("%02d", minValue + index);
	}
}
