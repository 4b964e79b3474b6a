/*
 * Base for speaker detail screens: it fills the header, logo and description from a Person. In the
 * bookmark area it shows a save-to-contacts action only when the speaker has an email, fax, phone
 * or URL. initRichBookmarkComponent acts only after setSpeakerDetails has set mSpeaker; until then
 * it does nothing beyond the base call. Loading is left to subclasses.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.model.ContactPerson;
import com.prisaza.dm.android.venuelib.model.Person;
import com.prisaza.dm.android.venuelib.utilities.ContactExporter;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;

public abstract class AbstractSpeakerDetailFragment extends BaseDetailFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

    // Speaker
    protected Person mSpeaker;


    public AbstractSpeakerDetailFragment() {
        super();
    }


    /**
     * A null speaker leaves mSpeaker and all views unchanged.
     */
    protected void setSpeakerDetails(Person speaker) {
        if (speaker != null) {
            mSpeaker = speaker;
            setLogo(speaker);
            // Example: title "Dr", first name "Ana", last name "Ruiz" gives "Dr Ana Ruiz"; an
            // empty title gives "Ana Ruiz".
            String headline = appendSpaceIfNotEmpty(speaker.mTitle) + appendSpaceIfNotEmpty(speaker.mFirstName)
                + speaker.mLastName;
            setTextToTextView(headline, R.id.content_header_headline, -1);
            setTextToTextView(speaker.mPosition, R.id.content_header_subheadline, -1);
            setTextToTextView(speaker.mCompany, R.id.content_header_subheadline_two, -1);
            setTextToMoreTextView(speaker.mDescription, R.id.content_detail_description);
        }
    }


    /**
     * Null or "" gives ""; any other word gets one trailing space, so parts join without double
     * spaces.
     */
    protected String appendSpaceIfNotEmpty(String word) {
        return TextUtils.isEmpty(word) ? "" : word + " ";
    }


    @Override
    protected void initRichBookmarkComponent(String bookmarkId) {
        super.initRichBookmarkComponent(bookmarkId);

        if (mSpeaker != null && mRichBookmarkComponent != null) {
            // When all four contact fields are null or empty, the save action and its separator
            // are hidden.
            if (TextUtils.isEmpty(mSpeaker.mEmail) && TextUtils.isEmpty(mSpeaker.mFax)
                && TextUtils.isEmpty(mSpeaker.mPhone) && TextUtils.isEmpty(mSpeaker.mUrl)) {
                mContentView.findViewById(R.id.content_save_separator).setVisibility(View.GONE);
                mContentView.findViewById(R.id.content_save_exhibitor).setVisibility(View.GONE);
            } else {
                mContentView.findViewById(R.id.content_save_separator).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.content_save_exhibitor).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.content_save_exhibitor).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Copies the speaker's name, company and contact fields into a new
                        // ContactPerson each time the button is tapped.
                        ContactPerson contactPerson = new ContactPerson();
                        contactPerson.mFirstName = mSpeaker.mFirstName;
                        contactPerson.mLastName = mSpeaker.mLastName;
                        contactPerson.mCompany = mSpeaker.mCompany;
                        contactPerson.mPhone = mSpeaker.mPhone;
                        contactPerson.mEmail = mSpeaker.mEmail;
                        contactPerson.mFax = mSpeaker.mFax;
                        // the address book's insert form has no web address field: it goes to the note
                        ContactExporter.addContactPersonToContacts(mContext, contactPerson, mSpeaker.mUrl);
                    }
                });
            }

            // SHARE option is impossible for Speaker.
            mRichBookmarkComponent.disableShareButton();
        }
    }


    /**
     * The placeholder is set first, so it shows while the image loads and stays when there is no
     * image URI.
     */
    protected void setLogo(Person speaker) {
        String imageUri = speaker.mImageUri;
        ImageView logo = ((ImageView) mContentView.findViewById(R.id.content_logo));
        logo.setImageResource(R.drawable.content_list_speaker_placeholder);
        if (!TextUtils.isEmpty(imageUri)) {
            ImageLoader.displayImage(imageUri, logo, R.drawable.content_list_speaker_placeholder,
                R.drawable.content_list_logo_background,
                mContext.getString(R.string.logo_load_method)
            );
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // No background load/s in here, implement in concrete class
    }


    @Override
    protected boolean isNeedShowNavigation() {
       // Speaker detail screens show no navigation.
       return false;
    }



    @Override
    public String setTitleText() {
        // Returns no title text.
        return null;
    }

}
