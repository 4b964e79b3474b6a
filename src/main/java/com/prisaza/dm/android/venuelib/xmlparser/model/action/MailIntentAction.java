/*
 * Opens a mail composer from the email, cc, subject and text extras, then shows the content view
 * again whether or not a mail app was found.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;

public class MailIntentAction extends Action {

    public MailIntentAction(@ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras) {
        super(extras);
    }

    public MailIntentAction(Map<String, String> extras) {
        super(extras);

    }

    public MailIntentAction() {
        super(new ArrayList<Extra>(0));
    }

	@Override
	public void run(BaseFragmentActivity activityContext) {
		
		// Recipients are separated by semicolons: two addresses joined by ";" become a two-element
		// EXTRA_EMAIL array.
		String[] sendTo = this.getExtras().get("email").split(";");
		// cc is not split; its whole value becomes the single element, and a missing cc leaves
		// that element null so the extra is skipped below.
		String[] cc = {this.getExtras().get("cc")};
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, sendTo);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getExtras().get("subject"));
		if (cc[0] != null) {
			emailIntent.putExtra(Intent.EXTRA_CC, cc);
		}
		emailIntent.putExtra(Intent.EXTRA_TEXT, this.getExtras().get("text"));
		// The message/rfc822 type limits the chooser to apps that handle mail.
		emailIntent.setType("message/rfc822");

		try {
			activityContext.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			// no mail app installed; just show the content again
		}

        activityContext.showContentWithAnimated();
	}

}
