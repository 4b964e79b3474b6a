/*
 * Shows the given text briefly as a toast in the given context.
 */
package com.prisaza.dm.android.common.util;

import android.content.Context;
import android.widget.Toast;

public class Toasts {

	public static void shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
