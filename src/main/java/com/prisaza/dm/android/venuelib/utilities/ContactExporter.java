/*
 * Builds an Android "insert contact" intent from a ContactPerson or an Exhibitor and starts the
 * system activity that handles it, so the user can review and save the contact. Each public method
 * first gets an intent from initContactIntent, which is null when the context or the source object
 * is null, and in that case does nothing. It then adds only the fields that are non-empty, adds an
 * optional note, and hands the intent to startContactIntent, which turns any launch failure into a
 * toast and a log entry.
 */
package com.prisaza.dm.android.venuelib.utilities;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.model.ContactPerson;
import com.prisaza.dm.android.venuelib.model.Exhibitor;

public class ContactExporter {

	private static final String LOG_TAG = "ContactBuilder";

	/**
	 * Passes a null note, so putNotesToExtras adds no NOTES extra.
	 */
	public static void addContactPersonToContacts(Context context, final ContactPerson contactPerson) {
		addContactPersonToContacts(context, contactPerson, null);
	}

	public static void addContactPersonToContacts(Context context, final ContactPerson contactPerson, final String note) {
		// A null context or person gives a null intent, and the whole method then returns without
		// any feedback.
		final Intent intent = initContactIntent(context, contactPerson);
		if (intent != null) {

			putNameToExtras(contactPerson, intent);

			if (!TextUtils.isEmpty(contactPerson.mCompany)) intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactPerson.mCompany);

			// The three phone slots are used as work phone, work mobile and work fax. Each slot
			// gets its type together with its value so the contacts editor labels the number.
			if (!TextUtils.isEmpty(contactPerson.mPhone)) {
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactPerson.mPhone);
			}

			if (!TextUtils.isEmpty(contactPerson.mMobilePhone)) {
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contactPerson.mMobilePhone);
			}

			if (!TextUtils.isEmpty(contactPerson.mFax)) {
				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, contactPerson.mFax);
			}

			if (!TextUtils.isEmpty(contactPerson.mEmail)) {
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactPerson.mEmail);
			}

			putNotesToExtras(note, intent);

			startContactIntent(context, intent);
		}
	}

	/**
	 * Uses the exhibitor name as given, with no first/last split, and stores the address as a work
	 * postal address. The secondary phone slot stays unused here, while the fax still goes into
	 * the tertiary slot.
	 */
	public static void addExhibitorToContacts(Context context, final Exhibitor exhibitor, final String note) {
		final Intent intent = initContactIntent(context, exhibitor);

		if (intent != null) {

			if (!TextUtils.isEmpty(exhibitor.mName)) intent.putExtra(ContactsContract.Intents.Insert.NAME, exhibitor.mName);

			if (!TextUtils.isEmpty(exhibitor.mAddress)) {
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL, exhibitor.mAddress);
			}

			if (!TextUtils.isEmpty(exhibitor.mPhone)) {
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, exhibitor.mPhone);
			}

			if (!TextUtils.isEmpty(exhibitor.mFax)) {
				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, exhibitor.mFax);
			}

			if (!TextUtils.isEmpty(exhibitor.mEmail)) {
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, exhibitor.mEmail);
			}

			putNotesToExtras(note, intent);

			startContactIntent(context, intent);
		}
	}

	/**
	 * The null result doubles as the signal for callers to skip all work. The content type pairs
	 * with the insert action to open the new-contact editor.
	 */
	private static Intent initContactIntent(Context context, Object o) {
		Intent intent = null;
		if (o != null && context != null) {
			intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		}
		return intent;
	}

	/**
	 * Any exception from startActivity is caught, such as ActivityNotFoundException when no app
	 * handles the insert action, so the caller never sees a failure.
	 */
	private static void startContactIntent(Context context, final Intent intent) {
		try {
			context.startActivity(intent);
			Logs.i(LOG_TAG, "Successfully started AdressBook");
		} catch (Exception e) {
			Toast.makeText(context, R.string.error_add_contact, Toast.LENGTH_SHORT).show();
			Logs.e(LOG_TAG, "Fehler:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * When both names are empty, no NAME extra is set and only a warning is logged.
	 */
	private static void putNameToExtras(final ContactPerson contactPerson, Intent intent) {
		if (TextUtils.isEmpty(contactPerson.mFirstName) && TextUtils.isEmpty(contactPerson.mLastName)) {
			Logs.w(LOG_TAG, "person has no names!");
		} else {
			final StringBuilder stringBuilder = new StringBuilder();
			// The explicit null checks matter because StringBuilder.append(null) would append the
			// text "null". The space goes in only when both parts are non-empty: first "Jo" with
			// last "" gives "Jo", and first "Jo" with last "Li" gives "Jo Li".
			if (contactPerson.mFirstName != null) stringBuilder.append(contactPerson.mFirstName);
			if (!TextUtils.isEmpty(contactPerson.mFirstName) && !TextUtils.isEmpty(contactPerson.mLastName)) stringBuilder.append(" ");
			if (contactPerson.mLastName != null) stringBuilder.append(contactPerson.mLastName);
			intent.putExtra(ContactsContract.Intents.Insert.NAME, stringBuilder.toString());
		}
	}

	/**
	 * Null and empty notes are both skipped, because TextUtils.isEmpty treats them alike.
	 */
	private static void putNotesToExtras(final String note, Intent intent) {
		if (!TextUtils.isEmpty(note)) {
			intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
		}
	}

}
