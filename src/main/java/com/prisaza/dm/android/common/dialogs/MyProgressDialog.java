/*
 * Builds its content in code: a padded row with a spinner and the message, and no title bar when
 * the title is empty. showCount pairs show() calls with dismiss() calls, while cancel() and
 * forceDismiss() reset it to zero before closing. create() returns a dialog that is not yet shown;
 * show(Context, ...) builds the dialog and shows it at once.
 */
package com.prisaza.dm.android.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with a message. Several jobs may share one dialog: each show() counts, dismiss() closes
 * it when the last one is done, forceDismiss() closes it at once.
 */
public class MyProgressDialog extends Dialog {

	private int showCount = 0;

	public MyProgressDialog(Context context, CharSequence title, CharSequence message) {
		super(context);
		// requestWindowFeature must run before setContentView, so the title choice is made before
		// the layout is built.
		if (TextUtils.isEmpty(title)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(title);
		}
		// 16 dp turned into pixels for this screen, e.g. 32 px at a density of 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(padding, 0, 0, 0);
		// Full height with vertical centring keeps the message level with the spinner.
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		text.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(text);
		setContentView(layout);
	}

	/**
	 * Created, not shown.
	 */
	public static MyProgressDialog create(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context, null, message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
		MyProgressDialog dialog = new MyProgressDialog(context, title, message);
		dialog.show();
		return dialog;
	}

	@Override
	public void show() {
		showCount++;
		super.show();
	}

	@Override
	public void dismiss() {
		// Clamped at zero so extra dismiss() calls never make the count negative. E.g. two show()
		// then one dismiss() leaves 1 and the dialog stays open; the second dismiss() brings it to
		// 0 and closes it.
		showCount = Math.max(showCount - 1, 0);
		if (showCount == 0) {
			super.dismiss();
		}
	}

	/**
	 * Back key or touch outside: closed at once.
	 */
	@Override
	public void cancel() {
		// Reset so that a later show() counts from one again.
		showCount = 0;
		super.cancel();
	}

	public void forceDismiss() {
		showCount = 0;
		super.dismiss();
	}
}
