package com.prisaza.dm.android.common.cursoradapters;

/**
 * One hour of the time index; value is hour * 100 (the HHmm scale of sort_time), e.g. 1400.
 */
public class TimeSection {

	final int value;

	public TimeSection(int value) {
		this.value = value;
	}

	/**
	 * The label shown in the index, the hour: 1400 gives "14".
	 */
	@Override
	public String toString() {
		return String.valueOf(value / 100);
	}
}
