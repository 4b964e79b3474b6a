/*
 * Builds its whole screen in code: a text field filling the space above a full-width OK button.
 * Only the button returns a result. Leaving any other way keeps the default RESULT_CANCELED with
 * no text.
 */
package com.prisaza.dm.android.venuelib.richbookmarking.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits the text note given in EXTRA_NOTE_MESSAGE (may be null) and returns the text in the
 * same extra with RESULT_OK.
 */
public class RecordTextActivity extends Activity {

	private static final String EXTRA_NOTE_MESSAGE = "EXTRA_NOTE_MESSAGE";

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editText = new EditText(this);
		// Android saves a view's state only when it has an id, so this keeps the typed text across
		// recreation, such as rotation.
		editText.setId(android.R.id.edit);
		editText.setGravity(Gravity.TOP);
		// A missing extra gives null, which shows as an empty field.
		editText.setText(getIntent().getStringExtra(EXTRA_NOTE_MESSAGE));

		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra(EXTRA_NOTE_MESSAGE, editText.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the field take all height the button leaves free.
		layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(save, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}
}
