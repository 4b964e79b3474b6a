package com.prisaza.dm.android.venuelib.utilities;

import java.util.Comparator;

/**
 * Orders strings that are numbers by value ("2" before "10"), before all other strings, which
 * keep text order.
 */
public class StringAsNumberComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		Double left = toNumber(lhs);
		Double right = toNumber(rhs);
		if (left != null && right != null) {
			int result = left.compareTo(right);
			return result != 0 ? result : lhs.compareTo(rhs);
		}
		if (left != null) {
			return -1;
		}
		if (right != null) {
			return 1;
		}
		return lhs.compareTo(rhs);
	}

	/** the value of a plain decimal number like "12" or "2.5", else null */
	private static Double toNumber(String value) {
		String trimmed = value.trim();
		return trimmed.matches("\\d+(\\.\\d+)?") ? Double.valueOf(trimmed) : null;
	}
}
