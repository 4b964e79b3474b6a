/*
 * A conference speaker detail screen. It sets its bookmark type and layout before calling the
 * inherited onCreateView, then reloadDetails starts three loaders that share the argument bundle's
 * "argument_id". They load the speaker's row, the talks for that person and the sessions for that
 * person. The speaker row fills the inherited details, the bookmark components, a contact list and
 * a logo. Talks and sessions each fill a MoreListView through a SimpleCursorAdapter, register
 * their row ids with one shared BookmarkAllComponent, and navigate with the id list when clicked.
 * reloadDetails recreates that component before restarting the loaders, because both list setters
 * dereference it.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkAllComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ConferenceContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.SpeakerContentProvider;
import com.prisaza.dm.android.venuelib.listadapters.ContactListAdapter;
import com.prisaza.dm.android.venuelib.model.Person;
import com.prisaza.dm.android.venuelib.ui.MoreListView;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceSpeakerDetailFragment extends AbstractSpeakerDetailFragment {

    /**
     * Extra loader ids used alongside the inherited LOADERID_BYID, so they must not collide with
     * it.
     */
    protected final static int LOADERID_TALKSBYID = 100;

    protected final static int LOADERID_SESSIONSBYID = 101;

    /**
     * Shared by the talk and session lists, which add their ids under types 4 and 5. A new
     * instance is made on every reloadDetails.
     */
    protected BookmarkAllComponent bookmarkAllComponent;

    /**
     * The list fields may be null if the layout lacks the view; each setter checks for that.
     */
    protected MoreListView talkList;

    protected MoreListView sessionList;

    protected MoreListView contactList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values are assigned before calling super.onCreateView, which therefore runs with
        // them in place. The same 6 is passed to initBookmarkComponent once the speaker loads.
        BOOKMARK_TYPE = 6;
        LAYOUT_DETAILS_RES_ID = R.layout.content_conference_speakerdetail;

        View v = super.onCreateView(inflater, container, savedInstanceState);

        talkList = (MoreListView)v.findViewById(R.id.content_detail_talklist);
        sessionList = (MoreListView)v.findViewById(R.id.content_detail_sessionlist);
        contactList = (MoreListView)v.findViewById(R.id.content_detail_contactaddress);
        ((ImageView)mContentView.findViewById(R.id.content_bookmark)).setVisibility(View.VISIBLE);

        // trigger the init
        reloadDetails(getArguments());

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        CursorLoader loader = null;
        // The bundle must be non-null. A missing "argument_id" reads as 0. All three loaders query
        // by this same id.
        long id = bundle.getLong("argument_id");
        switch (loaderID) {
            case LOADERID_BYID:
                // speaker details
                loader = new CursorLoader(mContext,
                        Uri.withAppendedPath(SpeakerContentProvider.getCONTENT_URI(), "byid/" + String.valueOf(id)), null, null, null, null);
                break;

            case LOADERID_TALKSBYID:
                // expandTemplate replaces ^1 with the id, so id 42 gives "talksbypersonid/42". The
                // id is also passed as the only selection argument, with a null selection.
                loader = new CursorLoader(mContext,
                        Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(), TextUtils.expandTemplate("talksbypersonid/^1", String.valueOf(id)).toString()),
                        null,
                        null,
                        new String[] {
                                String.valueOf(id)
                        },
                        null);
                break;
            case LOADERID_SESSIONSBYID:
                loader = new CursorLoader(mContext,
                        Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(), TextUtils.expandTemplate("sessionsbypersonid/^1", String.valueOf(id)).toString()),
                        null,
                        null,
                        new String[] {
                                String.valueOf(id)
                        },
                        null);
                break;
            default:
                break;
        }
        // Unknown loader ids return null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        Logs.v(getTag(), "onFinishedLoader. cursor:" + cursor);
        switch (loader.getId()) {
            case LOADERID_BYID:
                // Only a non-empty result builds a Person; otherwise the detail views stay as they
                // were.
                if (cursor != null && cursor.moveToFirst()) {
                    mSpeaker = new Person();
                    mSpeaker.setValuesFromCursor(cursor);
                    setSpeakerDetails(mSpeaker);
                    String speakerId = String.valueOf(mSpeaker.mId);
                    initBookmarkComponent(speakerId, 6);
                    initRichBookmarkComponent(speakerId);
                }
                break;
            case LOADERID_TALKSBYID:
                setTalkList(cursor, talkList, UriEnum.TALK_DETAIL);
                break;
            case LOADERID_SESSIONSBYID:
                setSessionList(cursor, sessionList, UriEnum.SESSION_DETAIL);
                break;
            default:
                break;
        }
    }

    @Override
    public void reloadDetails(Bundle bundle) {
        // Recreated before the loaders restart, so the talk and session callbacks add ids to a
        // fresh component and not to the previous speaker's.
        initBookmarkAllComponent();
        getLoaderManager().restartLoader(LOADERID_BYID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_TALKSBYID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_SESSIONSBYID, bundle, this);
    }

    /**
     * Hides the list for a null or empty cursor. Otherwise it binds talks and registers their ids
     * for bookmark-all.
     */
    protected void setTalkList(Cursor cursor, MoreListView list, final UriEnum uri) {
        if (list != null) {
            if (cursor == null || cursor.getCount() <= 0) {
                list.setVisibility(View.GONE);
            }
            else {
                // The flags value Integer.MIN_VALUE has only the sign bit set, so neither
                // FLAG_AUTO_REQUERY (1) nor FLAG_REGISTER_CONTENT_OBSERVER (2) is on.
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                        R.layout.list_item_talk_detail,
                        cursor,
                        new String[] {
                                "start_date",
                                "name",
                                "type_id",
                                "area_name"
                        },
                        new int[] {
                                R.id.time,
                                R.id.talk_name,
                                R.id.talk_description,
                                R.id.content_list_category
                        },
                        Integer.MIN_VALUE);

                // Row ids in cursor order. The same array goes to bookmark-all and, with the
                // clicked position, to the detail screen.
                final long idList[] = new long[adapter.getCount()];
                for (int i = 0; i < adapter.getCount(); i++) {
                    idList[i] = adapter.getItemId(i);
                }
                // The container starts INVISIBLE in initBookmarkAllComponent and is shown as soon
                // as either list has rows.
                bookmarkAllComponent.getBookmarkAllContainer().setVisibility(View.VISIBLE);
                bookmarkAllComponent.addToIdList(4, idList);


                // The binder reads columns by name and ignores columnIndex. The time view combines
                // start_date and end_date, the description view shows area_name, and the category
                // icon is chosen from type_id, whatever column the from-array pairs with each
                // view. Returning false leaves any other view to default binding.
                adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Cursor c, int columnIndex) {
                        int id = view.getId();
                        boolean set = true;
                        if (id == R.id.time) {
                            String time = DateConverter.getFormattedDateAndTimeString(
                                    c.getString(c.getColumnIndex("start_date")),
                                    c.getString(c.getColumnIndex("end_date")));
                            ((TextView)view).setText(time);
                        }
                        else if (id == R.id.talk_name) {
                            String name = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("name")));
                            ((TextView)view).setText(name);
                        }
                        else if (id == R.id.talk_description) {
                            String area = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("area_name")));
                            ((TextView)view).setText(area);
                        }
                        else if (id == R.id.content_list_category) {
                            String type_id = c.getString(c.getColumnIndex("type_id"));
                            int drawableId = ImageLoader.getEventTypeDrawable(mContext, type_id);
                            ((ImageView)view).setImageResource(drawableId);
                        }
                        else {
                            set = false;
                        }
                        return set;
                    }
                });
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Here id is the clicked row's id and position is its index in this list,
                        // which matches its index in idList.
                        Bundle arguments = new Bundle();
                        arguments.putLong("argument_id", id);
                        arguments.putLongArray("argument_idList" , idList);
                        arguments.putInt("argument_position", position);
                        arguments.putString("name_id", "Event");
                        mListener.onVenueListItemSelected(uri, arguments);
                    }
                });

                list.setAdapter(adapter);
                list.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Works like setTalkList, but with the session layout, bookmark type 5 and a time-only string
     * from the start and end dates.
     */
    protected void setSessionList(Cursor cursor, MoreListView list, final UriEnum uri) {
        if (list != null) {
            if (cursor == null || cursor.getCount() <= 0) {
                list.setVisibility(View.GONE);
            }
            else {
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                        R.layout.list_item_session_detail,
                        cursor,
                        new String[] {
                                "start_date",
                                "name",
                                "area_name",
                                "image_uri"
                        },
                        new int[] {
                                R.id.list_item_session_detail_time,
                                R.id.list_item_session_detail_name,
                                R.id.list_item_session_detail_area,
                                R.id.content_list_category
                        },
                        Integer.MIN_VALUE);

                final long idList[] = new long[adapter.getCount()];
                for (int i = 0; i < adapter.getCount(); i++) {
                    idList[i] = adapter.getItemId(i);
                }
                bookmarkAllComponent.getBookmarkAllContainer().setVisibility(View.VISIBLE);
                bookmarkAllComponent.addToIdList(5, idList);

                adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

                    @Override
                    public boolean setViewValue(View view, Cursor c, int columnIndex) {
                        int id = view.getId();
                        boolean set = true;
                        if (id == R.id.list_item_session_detail_time) {
                            String day = DateConverter.getFormattedTimeString(
                                    FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("start_date"))),
                                    FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("end_date"))));
                            ((TextView)view).setText(day);
                        }
                        else if (id == R.id.list_item_session_detail_name) {
                            String name = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("name")));
                            ((TextView)view).setText(name);
                        }
                        else if (id == R.id.list_item_session_detail_area) {
                            String area = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("area_name")));
                            ((TextView)view).setText(area);
                        }
                        else if (id == R.id.content_list_category) {
                            // type_id is read by name even though it is absent from the
                            // from-array, so the sessions cursor must still contain it.
                            String type_id = c.getString(c.getColumnIndex("type_id"));
                            int drawableId = ImageLoader.getEventTypeDrawable(mContext, type_id);
                            ((ImageView)view).setImageResource(drawableId);
                        }
                        else {
                            set = false;
                        }
                        return set;
                    }
                });
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle arguments = new Bundle();
                        arguments.putLong("argument_id", id);
                        arguments.putLongArray("argument_idList" , idList);
                        arguments.putInt("argument_position", position);
                        arguments.putString("name_id", "Event");
                        mListener.onVenueListItemSelected(uri, arguments);
                    }
                });

                list.setAdapter(adapter);
                list.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the row's space in the layout while it is hidden. mContentView
     * must already be set, which is why this runs after super.onCreateView.
     */
    protected void initBookmarkAllComponent() {
        bookmarkAllComponent = new BookmarkAllComponent(mContext);
        ViewGroup bookmarkAllComponentView = (ViewGroup)mContentView.findViewById(R.id.item_content_details_bookmark_all);
        bookmarkAllComponentView.setVisibility(View.INVISIBLE);
        ImageView contentBookmarkAll = (ImageView)mContentView.findViewById(R.id.content_list_bookmark_all_button);
        bookmarkAllComponent.setOnBookmarkClickListener(contentBookmarkAll, bookmarkAllComponentView);
    }

    @Override
    protected void setSpeakerDetails(Person speaker) {
        // The inherited details are set first; then the contact rows and the logo are filled.
        super.setSpeakerDetails(speaker);

        if (contactList != null) {
            if (speaker == null || mContext == null) {
                contactList.setVisibility(View.GONE);
            }
            else {
                final List<HashMap<String, String>> contactItems = getContactItemsFromDomainClass(speaker);
                // Only non-empty fields become rows. A speaker with none of url, phone, fax or
                // email gets a hidden list.
                if (contactItems.size() > 0) {
                    final BaseAdapter adapter = new ContactListAdapter(mContext, contactItems, R.layout.item_content_details_contacts);

                    contactList.setAdapter(adapter);
                    contactList.setVisibility(View.VISIBLE);

                    contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            onContactListClicked(position, id, adapter);
                        }
                    });
                }
                else {
                    contactList.setVisibility(View.GONE);
                }
            }
            // Image
            ImageView v = ((ImageView)mContentView.findViewById(R.id.content_logo));
            // This sits inside the contactList null check, so the logo loads only when the layout
            // has a contact list. The placeholder drawable is passed along with the image URI.
            if (v != null && speaker != null && speaker.mImageUri != null) {
                ImageLoader.displayImage(speaker.mImageUri, v, R.color.transparent,
                        R.drawable.content_list_speaker_placeholder,
                        mContext.getString(R.string.logo_load_method));
            }

        }
    }

    protected void onContactListClicked(final int position, final long id, final Adapter adapter) {
        // Spaces are stripped before building the intent, so "+49 30 1234" becomes "+49301234".
        @SuppressWarnings("unchecked")
        String text = ((Map<String, String>)adapter.getItem(position)).get("text").replace(" ", "");
        // The switch expects the codes stored under "_id" by getContactItemsFromDomainClass: 0
        // web, 1 phone, 2 fax, 3 email. Fax opens nothing.
        switch ((int)id) {
            case 1:
                // TEL
                startActivity(IntentActionHelper.makeCall("tel:" + text));
                break;
            case 2:
                // FAX
                break;
            case 3:
                // EMAIL
                startActivity(IntentActionHelper.sendMailTo("mailto:" + text));
                break;
            case 0:
                // WEB
                startActivity(IntentActionHelper.openUrl(text));
            default:
                break;
        }
    }

    /**
     * Rows are added in the order web, phone, fax, email, and empty fields are skipped. Positions
     * therefore differ from codes: with no url, the phone row sits at position 0 with code 1.
     */
    protected ArrayList<HashMap<String, String>> getContactItemsFromDomainClass(Person speaker) {
        ArrayList<HashMap<String, String>> contactItems = new ArrayList<HashMap<String, String>>();

        // WEB
        contactItems = putContactItemIntoList(contactItems, 0, R.string.content_detail_contact_web, speaker.mUrl);

        // PHONE
        contactItems = putContactItemIntoList(contactItems, 1, R.string.content_detail_contact_tel, speaker.mPhone);

        // FAX
        contactItems = putContactItemIntoList(contactItems, 2, R.string.content_detail_contact_fax, speaker.mFax);

        // EMAIL
        contactItems = putContactItemIntoList(contactItems, 3, R.string.content_detail_contact_email, speaker.mEmail);

        return contactItems;
    }

    protected ArrayList<HashMap<String, String>> putContactItemIntoList(ArrayList<HashMap<String, String>> contactItems, int id, int labelResID, String mString) {
        // TextUtils.isEmpty is true for both null and "", so neither adds a row. The same list is
        // returned so the calls can be chained.
        if (!TextUtils.isEmpty(mString)) {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("_id", String.valueOf(id));
            map.put("label", mContext.getString(labelResID));
            map.put("text", mString);
            contactItems.add(map);
        }
        return contactItems;
    }
}
