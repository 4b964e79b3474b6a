/*
 * Builds the contact rows of the exhibitor detail screen: phone, fax, email, web and an address
 * block. Each row passes through the inherited putContactItemIntoList with a numeric code and a
 * label resource. The list is reassigned from every call's result.
 */
package com.prisaza.dm.venue.android.emo.fragment;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.fragments.ExhibitorDetailFragment;
import com.prisaza.dm.android.venuelib.model.Exhibitor;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomExhibitorDetail extends ExhibitorDetailFragment {
    @Override
    protected ArrayList<HashMap<String, String>> getContactItemsFromExhibitor(Exhibitor e) {
        ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();

        // Joins name and address with a newline, e.g. "Foo" and "Main St 1" become "Foo\nMain St
        // 1", so the address row shows the exhibitor name on its first line.
        String address = FormatHelper.concatWithDelimiter("\n", e.mName, e.mAddress);
        contacts = putContactItemIntoList(contacts, 1, R.string.content_detail_contact_tel, e.mPhone);
        contacts = putContactItemIntoList(contacts, 2, R.string.content_detail_contact_fax, e.mFax);
        contacts = putContactItemIntoList(contacts, 3, R.string.content_detail_contact_email, e.mEmail);
        contacts = putContactItemIntoList(contacts, 0, R.string.content_detail_contact_web, e.mUrl);
        contacts = putContactItemIntoList(contacts, 4, R.string.content_detail_contact_address, address);

        return contacts;
    }
}
