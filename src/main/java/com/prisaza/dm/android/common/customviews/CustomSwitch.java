/*
 * Plain Switch subclass: each constructor passes straight to Switch, so it can be built in code or
 * inflated from layout XML, with or without a style.
 */
package com.prisaza.dm.android.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the filter and sort bar.
 */
public class CustomSwitch extends Switch {

	public CustomSwitch(Context context) {
		super(context);
	}

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
