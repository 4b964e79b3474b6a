/*
 * Shows the message from the PUSH_MESSAGE extra in a centered, title-less dialog and finishes the
 * activity when the dialog is cancelled or its OK button is pressed.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;

public class PushNotificationDiologActivity extends AbstractFragmentActivity {

	public static final String PUSH_MESSAGE = "pushMessage";
	public static final String TAG = "PushNotificationDiologActivity";

	/**
	 * Shown when the intent has no extras; extras without this key set it to null.
	 */
	private String pushMessage = "message";

	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pushMessage = extras.getString(PUSH_MESSAGE);
			Logs.i(TAG, "Got Message : " + pushMessage);
		}
		// Show the dialog to get the confirmation.
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.push_notification_message_layout);
		// Only the back key, which cancels, or the OK button can close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		dialog.getWindow().setAttributes(params);
		TextView messageTextView = (TextView) dialog.findViewById(R.id.pushMessageTextView);
		messageTextView.setText(pushMessage);

		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling also runs the cancel listener above, which finishes the activity.
				dialog.cancel();
				finish();
			}
		});
		dialog.show();

	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity that owns it.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

}
