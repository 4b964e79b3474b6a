/*
 * Formats a duration in seconds as a rounded number with a unit suffix from a string-array
 * resource.
 */
package com.prisaza.dm.android.common.util;

import android.content.Context;

import com.prisaza.dm.android.common.R;

import java.util.Locale;

public class StringHelper
{
	public static String getSizeString(Context context, double time_sec)
	{
		String times;
		int x = 0;
		String[] postFix = context.getResources().getStringArray(R.array.time_postfix_values);
		// divide by 60 while the next unit still yields a value above 0.9
		for (double a = time_sec / 60; a > 0.9 && x < postFix.length - 1; a = a / 60.0)
		{
			// For 5400 s, a=90 gives x=1, then a=1.5 gives x=2, then 0.025 stops the loop, and
			// "%.0f" prints "2" with postFix[2]. An input of 54 s stays in seconds because 0.9 is
			// not above 0.9.
			time_sec = a;
			x++;
		}
		times = String.format(Locale.getDefault(), "%.0f %s", time_sec, postFix[x]);

		return times;
	}
}
