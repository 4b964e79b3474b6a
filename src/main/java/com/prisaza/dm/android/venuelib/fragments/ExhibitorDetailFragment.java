/*
 * Shows the detail page for one exhibitor. The exhibitor id in a Bundle drives a set of cursor
 * loaders, and onLoadFinished passes each cursor, by loader id, to a setter that binds it to one
 * MoreListView section. The exhibitor's own row becomes an Exhibitor model that fills the header,
 * logo, contact list, save-to-contacts button and share text. Row clicks go to overridable hooks;
 * most of them pack a Bundle and call mListener.onVenueListItemSelected with a UriEnum target.
 * initViews must have found the list fields before loader results arrive, because the setters hand
 * those fields to initMoreListView.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.ActivityNotFoundException;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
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
import android.widget.Toast;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.CategoryContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ConferenceContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.listadapters.BoothListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.ContactListAdapter;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.model.Exhibitor;
import com.prisaza.dm.android.venuelib.sponsor.BannerManager;
import com.prisaza.dm.android.venuelib.ui.MoreListView;
import com.prisaza.dm.android.venuelib.utilities.ContactExporter;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own loader callback and click listener; onClick picks the action from the clicked
 * view's id.
 */
public class ExhibitorDetailFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {
    /**
     * Section lists looked up in initViews; each one is filled by the setter that matches its
     * loader id in onLoadFinished.
     */
    protected MoreListView locationList;
    protected MoreListView contactList;
    protected MoreListView personConcernedList;
    protected MoreListView trademarkList;
    protected MoreListView categoryList;
    protected MoreListView productList;
    protected MoreListView sessionsList;
    /**
     * Null until setExhibitorDetails or the by-id loader supplies a row; onClick,
     * onPositionMapClick and initRichBookmarkComponent check it before use.
     */
    protected Exhibitor mExhibitor;
    /**
     * Stays empty until initRichBookmarkComponent builds the share text; onClick sends whatever it
     * holds when the share view is tapped.
     */
    protected String shareMessage = "";
    /**
     * Passed as the note when onClick exports the exhibitor to contacts; nothing in this class
     * assigns it after initialisation, so that path exports an empty note.
     */
    protected String noteMessage = "";

    /**
     * Both base-class settings are assigned before delegating to super.onCreateView, so they are
     * already in place during that call.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        BOOKMARK_TYPE = 0;
        LAYOUT_DETAILS_RES_ID = R.layout.content_exhibitordetail;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * findViewById returns null for an id missing from the inflated layout, so any of these fields
     * can stay null if the layout lacks that section.
     */
    @Override
    protected void initViews(final View v) {
        // All views initialized by id
        locationList = (MoreListView) v.findViewById(R.id.content_detail_locationlist);
        contactList = (MoreListView) v.findViewById(R.id.content_detail_contactaddress);
        personConcernedList = (MoreListView) v.findViewById(R.id.content_detail_person_concerned);
        trademarkList = (MoreListView) v.findViewById(R.id.content_detail_trademarklist);
        categoryList = (MoreListView) v.findViewById(R.id.content_detail_productcatlist);
        productList = (MoreListView) v.findViewById(R.id.content_detail_productlist);
        sessionsList = (MoreListView) v.findViewById(R.id.content_detail_sessionslist);
    }

    /**
     * A null exhibitor leaves everything untouched. Otherwise it stores the model, sets the logo,
     * shows the short name as the headline with an empty subheadline and the profile as the
     * expandable description, then builds the contact list. When called from onLoadFinished, an
     * empty short name has already been replaced by the full name.
     */
    protected void setExhibitorDetails(final Exhibitor exhibitor) {
        if (exhibitor != null) {
            mExhibitor = exhibitor;
            setLogo(exhibitor);

            final String fullname = FormatHelper.handleLineBreakAndNull(exhibitor.mShortName);
            setTextToTextView(fullname, R.id.content_header_headline, -1);
            setTextToTextView("", R.id.content_header_subheadline, -1);
            final String profile = FormatHelper.handleLineBreakAndNull(exhibitor.mProfile);
            setTextToMoreTextView(profile, R.id.content_detail_description);

            setContactList(exhibitor);
        }
    }

    /**
     * Only the title column is mapped to the single text view, so the binder runs once per row. It
     * ignores columnIndex and reads title, first name and last name by column name. It joins them
     * with spaces, for example "Dr", "Ann", "Lee" becomes "Dr Ann Lee".
     */
    protected void setPersonConcernedList(final Cursor c) {
        // Now create a simple cursor adapter and set it to display
        final SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(mContext, R.layout.item_content_details_personconcerned, c,
                        new String[] {"title", "firstname", "lastname" }, new int[] {R.id.text1 }, Integer.MIN_VALUE);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {

                final String titleColumn = "title";
                final String firstnameColumn = "firstname";
                final String lastnameColumn = "lastname";

                final String title = cursor.getString(cursor.getColumnIndex(titleColumn));
                final String firstname = cursor.getString(cursor.getColumnIndex(firstnameColumn));
                final String lastname = cursor.getString(cursor.getColumnIndex(lastnameColumn));
                ((TextView) view).setText(FormatHelper.concatWithDelimiter(" ", title, firstname, lastname));
                // always return true
                return true;
            }
        });
        // Forwards the position, row id and adapter so an overriding hook can read the clicked row
        // itself.
        final AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                onPersonConcernedItemClick(position, id, adapter);
            }
        };

        // The base-class helper receives the list, cursor, adapter and listener together.
        initMoreListView(personConcernedList, c, adapter, l);
    }

    /**
     * Hook for person clicks; the default does nothing, so the rows have no action unless a
     * subclass overrides it.
     */
    protected void onPersonConcernedItemClick(final int position, final long id, final CursorAdapter adapter) {
        // no-op by default, subclasses may override
    }

    /**
     * Booth rows use BoothListCursorAdapter, which decides which column is bound. The binder only
     * cleans line breaks and nulls in that column's text before showing it.
     */
    protected void setLocationList(final Cursor c) {

        final BoothListCursorAdapter adapter =
                new BoothListCursorAdapter(mContext, c, R.layout.item_content_details_productcats);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {

                // columnIndex is the column the adapter mapped to this view, so whatever column
                // BoothListCursorAdapter chose is displayed.
                final String mColumnDescription = cursor.getString(columnIndex);

                ((TextView) view).setText(FormatHelper.handleLineBreakAndNull(mColumnDescription));
                // always return true
                return true;
            }
        });

        // The cursor is moved to the clicked row first because onLocationListClick reads x, y,
        // floor and geo_id from the adapter cursor's current position. Without the move it would
        // read whichever row the cursor last stood on, often the last row bound for display.
        final AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                adapter.getCursor().moveToPosition(position);
                onLocationListClick(adapter);
            }
        };

        initMoreListView(locationList, c, adapter, l);
    }

    /**
     * Precondition: the adapter's cursor is on the clicked booth row. Raw x and y go through
     * MapDataHelper.createPixelCoordinate, and the floor value becomes Z. The Bundle carries those
     * three floats, marker map mode and the booth's geo_id, and it is sent as a MAP navigation
     * request.
     */
    protected void onLocationListClick(final CursorAdapter adapter) {
        // Starts at zero, but all three axes are overwritten below, so the initial values never
        // reach the Bundle.
        final Point3F coordinate = new Point3F(0, 0, 0);
        final PointF pixelCoordinate =
                MapDataHelper.createPixelCoordinate(
                        adapter.getCursor().getDouble(adapter.getCursor().getColumnIndex("x")),
                        adapter.getCursor().getDouble(adapter.getCursor().getColumnIndex("y")));

        coordinate.setX(pixelCoordinate.x);
        coordinate.setY(pixelCoordinate.y);
        coordinate.setZ(adapter.getCursor().getFloat(adapter.getCursor().getColumnIndex("floor")));

        final Bundle args = new Bundle();
        args.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
        args.putFloat("COORDINATE_X", coordinate.getX());
        args.putFloat("COORDINATE_Y", coordinate.getY());
        args.putFloat("COORDINATE_Z", coordinate.getZ());
        args.putLong("BOOTH_ID",
                adapter.getCursor().getLong(adapter.getCursor().getColumnIndex("geo_id")));
        args.putString("activityTitle", getString(R.string.mainmenu_map_sectionitem));
        mListener.onVenueListItemSelected(UriEnum.MAP, args);
    }

    /**
     * Categories show their label column. Clicks go through onCategoryListItemClicked, which
     * decides between a leaf and a parent category.
     */
    protected void setProductCategoryList(final Cursor c) {
        final SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(mContext,
                        R.layout.item_content_details_productcats, c,
                        new String[] {"label" }, new int[] {R.id.text1}, Integer.MIN_VALUE);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {

                final String c_name = cursor.getString(columnIndex);
                ((TextView) view).setText(FormatHelper.handleLineBreakAndNull(c_name));
                // always return true
                return true;
            }
        });
        // Logs the view id, position and row id before delegating, which helps match a click to
        // its database row.
        final AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Logs.v(this, "Clicked on item: " + view.getId() + " / " + position + " / " + id);
                onCategoryListItemClicked(position, id, adapter);
            }
        };

        initMoreListView(categoryList, c, adapter, l);

    }

    /**
     * Both branches open PRODUCT_CATEGORY_LIST. If the category has no child categories, the
     * Bundle carries its id as KEY_PRODUCT_CATEGORY_ID, its count and hierarchy, and
     * is_category_empty true. Otherwise the id goes out as KEY_PARENT_CATEGORY_ID with the
     * hierarchy. For example, id 12 with no children gives KEY_PRODUCT_CATEGORY_ID "12". If a
     * needed column is missing from the cursor, the method returns without navigating.
     */
    protected void onCategoryListItemClicked(final int position, final long id, final CursorAdapter adapter) {
        final Bundle bundle = new Bundle();

        final UriEnum uriEnum = UriEnum.PRODUCT_CATEGORY_LIST;


        // Runs a synchronous database query on the calling thread for every click.
        if (isProductCategoryEmpty(id)) {
            // CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
            // column reads below come from the clicked row.
            final Cursor c = (Cursor) adapter.getItem(position);
            bundle.putString("KEY_PRODUCT_CATEGORY_ID", String.valueOf(id));
            bundle.putString("name_id", "Category");
            bundle.putBoolean("is_category_empty", true);
            // getColumnIndex returns -1 when the column is absent; returning here avoids reading
            // column -1 and drops the click.
            int col = c.getColumnIndex("count");
            if (col == -1) {
                  return;
            }
            bundle.putString("count", c.getString(col));
            col = c.getColumnIndex("hierarchy");
            if (col == -1) {
                return;
            }
            bundle.putString("HIERARCHY", c.getString(col));
        } else {
            // For a category with children, only the hierarchy column is needed from the row; the
            // id itself marks it as the parent to list under.
            final Cursor c = (Cursor) adapter.getItem(position);
            int col = c.getColumnIndex("hierarchy");
            if (col == -1) {
                return;
            }
            final String hierarchy = c.getString(col);
            bundle.putString("HIERARCHY", hierarchy);
            bundle.putString("KEY_PARENT_CATEGORY_ID", String.valueOf(id));
            bundle.putString("name_id", "Category");
        }

        mListener.onVenueListItemSelected(uriEnum, bundle);
    }

    /**
     * Products show their name column. A click opens the product detail screen with the full id
     * list of the section.
     */
    protected void setProductList(final Cursor c) {
        final SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(mContext,
                        R.layout.item_content_details_productcats, c,
                        new String[] {"name" }, new int[] {R.id.text1}, Integer.MIN_VALUE);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
                final String c_name = cursor.getString(columnIndex);
                ((TextView) view).setText(FormatHelper.handleLineBreakAndNull(c_name));
                // always return true
                return true;
            }
        });
        final AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Logs.v(this, "Clicked on item: " + view.getId() + " / " + position + " / " + id);
                onProductListItemClicked(position, id, adapter);
            }
        };

        initMoreListView(productList, c, adapter, l);
    }

    /**
     * Sends the clicked id and position together with every id from the adapter, so the detail
     * screen receives the sibling products as well as the selected one.
     */
    protected void onProductListItemClicked(final int position, final long id, final CursorAdapter adapter) {
        final Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", getIdListFromAdapter(adapter));
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", "Product");
        mListener.onVenueListItemSelected(UriEnum.PRODUCT_DETAIL, arguments);
    }


    /**
     * Counts rows in product_categories whose parent_id equals the id. It returns true when there
     * are none, or when the query gives a null cursor, and false otherwise. For example, an id
     * with two child rows gives false. The cursor is closed before returning in the non-null case.
     */
    @Deprecated
    private boolean isProductCategoryEmpty(final long id) {
        boolean isEmpty = true;
        final Cursor c = ContentAdapter.getDB().rawQuery("select _id from product_categories"
                + " where parent_id = " + id, null);
        // A null cursor leaves isEmpty at its initial true, so the caller treats the category as a
        // leaf.
        if (c != null) {
            if (c.getCount() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            c.close();
        }
        return isEmpty;
    }

    /**
     * Trademarks show their name column with the trademark row layout; clicks reach
     * onTrademarkListItemClicked.
     */
    protected void setTrademarkList(final Cursor c) {
        final SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(mContext,
                        R.layout.item_content_details_trademark, c,
                        new String[] {"name" }, new int[] {R.id.text1}, Integer.MIN_VALUE);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
                final String c_name = cursor.getString(columnIndex);
                ((TextView) view).setText(FormatHelper.handleLineBreakAndNull(c_name));
                // always return true
                return true;
            }
        });
        final AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Logs.v(this, "Clicked on item:" + view.getId() + " / " + position + " / " + id);
                onTrademarkListItemClicked(position, id, adapter);
            }
        };

        initMoreListView(trademarkList, c, adapter, l);
    }

    /**
     * Hook for trademark clicks; the default does nothing.
     */
    protected void onTrademarkListItemClicked(final int position, final long id, final SimpleCursorAdapter adapter) {
        // no-op by default, subclasses may override
    }

    /**
     * Nothing happens when the list view is missing from the layout. The section is hidden when
     * the exhibitor or the context is null, or when the exhibitor has no non-empty contact fields.
     * Otherwise ContactListAdapter shows the item maps and clicks go to onContactListClicked.
     */
    protected void setContactList(final Exhibitor e) {
        if (contactList != null) {
            if ((e != null) && (mContext != null)) {
                final List<HashMap<String, String>> contactItems = getContactItemsFromExhibitor(e);
                if (contactItems.size() > 0) {
                    final BaseAdapter adapter =
                            new ContactListAdapter(this.mContext, contactItems, R.layout.item_content_details_contacts);
                    contactList.setAdapter(adapter);
                    contactList.setVisibility(View.VISIBLE);
                    contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                            // onContactListClicked switches on this id and expects the values 0 to
                            // 3 that getContactItemsFromExhibitor writes as each item's _id, not
                            // the row position.
                            onContactListClicked(position, id, adapter);
                        }
                    });
                } else {
                    contactList.setVisibility(View.GONE);
                }
            } else {
                contactList.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Reads the item's text and removes every space before building the intent. Id 0 opens a URL,
     * 1 dials, 3 starts mail; 2 and every other id, including the address item's 4, do nothing.
     * For example, a phone text "+49 30 1234" becomes "tel:+49301234". When no app handles the
     * intent, the ActivityNotFoundException is only logged.
     */
    protected void onContactListClicked(final int position, final long id, final Adapter adapter) {
        // The cast assumes the adapter's items are the string maps built by
        // putContactItemIntoList.
        final Map<String, String> item = (Map<String, String>) adapter.getItem(position);
        final String text = item.get("text");
        // Removing spaces makes formatted phone numbers dialable; the same clipping also applies
        // to URLs and e-mail addresses.
        final String clippedText = text.replace(" ", "");
        switch ((int) id) {
            case 0: // open web page
                try {
                    startActivity(IntentActionHelper.openUrl(clippedText));
                } catch (final ActivityNotFoundException e) {
                    Logs.w(this, "Error:" + e);
                }
                break;
            case 1: // make tel call
                try {
                    startActivity(IntentActionHelper.makeCall("tel:" + clippedText));
                } catch (final ActivityNotFoundException e) {
                    Logs.w(this, "Error:" + e);
                }
                break;
            case 2: // send Fax
                // not implemented
                break;
            case 3: // send email
                try {
                    startActivity(IntentActionHelper.sendMailTo("mailto:" + clippedText));
                } catch (final ActivityNotFoundException e) {
                    Logs.w(this, "Error:" + e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Items are added in a fixed order: web (0), telephone (1), fax (2), e-mail (3), and name plus
     * address joined by a newline (4). Empty fields are skipped, so list positions need not match
     * ids. For example, an exhibitor with only phone and e-mail gives two items at positions 0 and
     * 1 with _id 1 and 3.
     */
    protected ArrayList<HashMap<String, String>> getContactItemsFromExhibitor(final Exhibitor e) {
        ArrayList<HashMap<String, String>> contactItems = new ArrayList<HashMap<String, String>>();
        final String address =
                FormatHelper.concatWithDelimiter("\n", e.mName, e.mAddress);

        contactItems = putContactItemIntoList(contactItems, 0, R.string.content_detail_contact_web, e.mUrl);
        contactItems = putContactItemIntoList(contactItems, 1, R.string.content_detail_contact_tel, e.mPhone);
        contactItems = putContactItemIntoList(contactItems, 2, R.string.content_detail_contact_fax, e.mFax);
        contactItems = putContactItemIntoList(contactItems, 3, R.string.content_detail_contact_email, e.mEmail);

        return putContactItemIntoList(contactItems, 4, R.string.content_detail_contact_address, address);

    }

    /**
     * Adds to the given list in place and returns that same list; null or empty text adds nothing.
     * The label comes from a string resource, so mContext must be non-null, which setContactList
     * checks before calling.
     */
    protected ArrayList<HashMap<String, String>> putContactItemIntoList(
            final ArrayList<HashMap<String, String>> contactItems, final int id, final int labelResID, final String mString) {
        if (!TextUtils.isEmpty(mString)) {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("_id", String.valueOf(id));
            map.put("label", mContext.getString(labelResID));
            map.put("text", mString);
            contactItems.add(map);
        }

        return contactItems;
    }

    /**
     * Four columns are mapped to the time, name, area and icon views, and the binder picks the
     * content by view id. The time view combines start_date and end_date through DateConverter.
     * The icon comes from the type_id column rather than the mapped image_uri.
     */
    protected void setSessionsList(final Cursor c) {
        final SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(mContext, R.layout.list_item_session_detail, c,
                        new String[] {"start_date", "name",
                                "area_name",
                                "image_uri"},
                        new int[] {R.id.list_item_session_detail_time, R.id.list_item_session_detail_name,
                                R.id.list_item_session_detail_area,
                                R.id.content_list_category}, Integer.MIN_VALUE);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(final View view, final Cursor c, final int columnIndex) {
                final int viewId = view.getId();
                if (viewId == R.id.list_item_session_detail_time) {
                    final String day =
                            DateConverter.getFormattedTimeString(
                                    FormatHelper.handleLineBreakAndNull(c
                                            .getString(c.getColumnIndex("start_date"))),
                                    FormatHelper.handleLineBreakAndNull(c
                                            .getString(c.getColumnIndex("end_date"))));
                    ((TextView) view).setText(day);
                } else if (viewId == R.id.list_item_session_detail_name) {
                    final String e_name =
                            FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("name")));
                    ((TextView) view).setText(e_name);
                } else if (viewId ==R.id.list_item_session_detail_area) {
                    final String e_area =
                            FormatHelper.handleLineBreakAndNull(c
                                    .getString(c.getColumnIndex("area_name")));
                    ((TextView) view).setText(e_area);
                } else if (viewId ==R.id.content_list_category) {
                    // image_uri is only what the adapter passes for this view; the drawable is
                    // chosen from type_id through ImageLoader.getEventTypeDrawable.
                    final String type_id = c.getString(c.getColumnIndex("type_id"));
                    final int drawableId = ImageLoader.getEventTypeDrawable(mContext, type_id);
                    ((ImageView) view).setImageResource(drawableId);
                } else {
                    // Returning false lets SimpleCursorAdapter apply its default binding to any
                    // view not handled above.
                    return false;
                }
                // always return true
                return true;
            }
        });
        final AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Logs.v(this, "Clicked on item:" + view.getId() + " / " + position + " / " + id);
                onSessionListItemClicked(position, id, adapter);
            }
        };

        initMoreListView(sessionsList, c, adapter, l);
    }

    /**
     * Like product clicks, it sends the session id, position and every id from the adapter, and
     * opens SESSION_DETAIL.
     */
    protected void onSessionListItemClicked(final int position, final long id, final SimpleCursorAdapter adapter) {
        final Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", getIdListFromAdapter(adapter));
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", "Event");
        mListener.onVenueListItemSelected(UriEnum.SESSION_DETAIL, arguments);
    }

    /**
     * Runs after the base setup and only when both the exhibitor and the rich bookmark component
     * exist. The save-to-contacts button and its separator appear only if at least one of address,
     * e-mail, fax, phone or URL is non-empty. The share text fills placeholders: [$1] is the name,
     * [$2] the area and POI joined by ", ", and [$3] the exhibitor link plus the id.
     */
    @Override
    protected void initRichBookmarkComponent(final String legacyId) {
        super.initRichBookmarkComponent(legacyId);

        if ((mExhibitor != null) && (mRichBookmarkComponent != null)) {
            if (TextUtils.isEmpty(mExhibitor.mAddress)
                    && TextUtils.isEmpty(mExhibitor.mEmail)
                    && TextUtils.isEmpty(mExhibitor.mFax)
                    && TextUtils.isEmpty(mExhibitor.mPhone)
                    && TextUtils.isEmpty(mExhibitor.mUrl)) {
                mContentView.findViewById(R.id.content_save_separator).setVisibility(View.GONE);
                mContentView.findViewById(R.id.content_save_exhibitor).setVisibility(View.GONE);
            } else {
                mContentView.findViewById(R.id.content_save_separator).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.content_save_exhibitor).setVisibility(View.VISIBLE);
                // setOnClickListener replaces any earlier listener on this view, so this export
                // uses the rich bookmark's note text.
                mContentView.findViewById(R.id.content_save_exhibitor).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ContactExporter.addExhibitorToContacts(mContext, mExhibitor,
                                mRichBookmarkComponent.getTextNote());
                    }
                });
            }

            // [$2] example: area "Hall 3" with POI "B12" gives "Hall 3, B12"; with only the POI
            // set it gives "B12", and with neither it gives an empty string.
            String text = getString(R.string.share_text_exhibitor);
            text = text.replace("[$1]", TextUtils.isEmpty(mExhibitor.mName) ? "" : mExhibitor.mName);
            final StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(mExhibitor.mAreaName)) {
                sb.append(mExhibitor.mAreaName);
            }
            if (!TextUtils.isEmpty(mExhibitor.mAreaName) && !TextUtils.isEmpty(mExhibitor.mPoiName)) {
                sb.append(", ");
            }
            if (!TextUtils.isEmpty(mExhibitor.mPoiName)) {
                sb.append(mExhibitor.mPoiName);
            }
            text = (text.replace("[$2]", sb.toString()));
            text = (text.replace("[$3]", getString(R.string.link_to_exhibitor) + mExhibitor.mId));
            // Kept in the field as well as handed to the component, because onClick's share branch
            // reads shareMessage.
            shareMessage = text;
            mRichBookmarkComponent.setShareMessage(getString(R.string.share_subject), text);
        }
    }

    /**
     * A sponsor drawable from BannerManager, when its id is above zero, takes priority. Otherwise
     * a non-empty logo file name is appended to the logo base URL and loaded with the placeholder.
     * An empty logo shows the placeholder directly; the URL built first is then unused.
     */
    protected void setLogo(final Exhibitor exhibitor) {
        final ImageView logo = ((ImageView) mContentView.findViewById(R.id.content_logo));
        final int drawableId = BannerManager.getSponsorDrawableResId(mContext, exhibitor.mLegacyid);
        if (drawableId > 0) {
            logo.setImageResource(drawableId);
        } else {
            final String url = getString(R.string.exhibitor_logo_url) + exhibitor.mLogo;
            if (!TextUtils.isEmpty(exhibitor.mLogo)) {
                ImageLoader.displayImage(url, logo, R.drawable.content_list_exhibitor_placeholder,
                        R.color.transparent,
                        mContext.getString(R.string.logo_load_method));
            } else {
                logo.setImageResource(R.drawable.content_list_exhibitor_placeholder);
            }

        }
    }

    // ##########################################################################################
    // #################### LoaderCallbacks ...
    // ##########################################################################################

    @Override
    public Loader<Cursor> onCreateLoader(final int loaderID, final Bundle bundle) {
        // Unknown loader ids leave this null, and the method returns null.
        Loader<Cursor> loader = null;
        // The only type of loader we have so far is the cursor loader....
        Logs.v(getTag(), "onCreateLoader. ExhibitorContentProvider.CONTENT_URI:"
                + ExhibitorContentProvider.getCONTENT_URI());

        // Every loader is keyed on the same exhibitor id; the bundle must be non-null, and a
        // missing key reads as 0.
        final long id = bundle.getLong("argument_id");
        switch (loaderID) {
            // The single exhibitor row comes from the exhibitor provider's "byid/<id>" path.
            case LOADERID_BYID:
                loader =
                        new CursorLoader(mContext, Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(),
                                "byid/" + String.valueOf(id)), null, null, null, null);
                break;
            case LOADERID_PRODUCTCATSBYID:
                // The category path comes from the provider's template filled with the id by
                // VenueContentProvider.buildUrl.
                Uri uri =
                        Uri.withAppendedPath(CategoryContentProvider.getCONTENT_URI(),
                                VenueContentProvider.buildUrl(CategoryContentProvider.URI_CATEGORIES_BY_EXHIBITOR_ID,
                                        String.valueOf(id)));
                loader = new CursorLoader(mContext, uri, null, null, null, null);
                break;
            case LOADERID_PRODUCTSBYID:
                loader =
                        new CursorLoader(mContext,
                                Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(),
                                        "byexhibitorid/" + String.valueOf(id)), null, null,
                                null, null);
                break;
            case LOADERID_BOOTHS_BY_EXHIBITOR_ID:
                loader =
                        new CursorLoader(mContext,
                                Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(),
                                        VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_BOOTHS_BY_EXHIBITOR_ID,
                                                String.valueOf(id))), null, null, null, null);

                break;
            case LOADERID_PERSONS_BY_EXHIBITOR_ID:
                loader =
                        new CursorLoader(mContext,
                                Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(),
                                        VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_PERSONS_BY_EXHIBITOR_ID,
                                                String.valueOf(id))), null, null, null, null);
                break;
            case LOADERID_TRADEMARKS_BY_EXHIBITOR_ID:
                loader =
                        new CursorLoader(mContext,
                                Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(),
                                        VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_TRADEMARKS_BY_EXHIBITOR_ID,
                                                String.valueOf(id))), null, null, null, null);
                break;
            // The id is placed in the path and also passed as the only selection argument, with a
            // null selection string.
            case LOADERID_SESSIONS_BY_EXHIBITOR_ID:
                loader =
                        new CursorLoader(mContext,
                                Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(),
                                        VenueContentProvider.buildUrl("sessionsbyexhibitorid/^1",
                                                String.valueOf(id))), null, null,
                                new String[] {String.valueOf(id) }, null);
                break;
            default:
                break;
        }

        return loader;
    }

    /**
     * Each loader id routes its cursor to one setter; the list setters receive the cursor even if
     * it is null. For the exhibitor row, a missing name and a missing short name are filled from
     * each other. For example, an empty name with short name "Foo" gives both "Foo".
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        Logs.v(getTag(), "onFinishedLoader");

        switch (loader.getId()) {
            case LOADERID_BYID:
                // Nothing is shown unless the cursor exists and has at least one row; only the
                // first row is used.
                if ((cursor != null) && cursor.moveToFirst()) {
                    mExhibitor = new Exhibitor();
                    mExhibitor.setValuesFromCursor(cursor);
                    if (TextUtils.isEmpty(mExhibitor.mName)) {
                        mExhibitor.mName = mExhibitor.mShortName;
                    }
                    if (TextUtils.isEmpty(mExhibitor.mShortName)) {
                        mExhibitor.mShortName = mExhibitor.mName;
                    }

                    // The details are set first so mExhibitor is ready when
                    // initRichBookmarkComponent reads its contact and share fields.
                    setExhibitorDetails(mExhibitor);
                    final String exhibitorId = String.valueOf(mExhibitor.mId);
                    initBookmarkComponent(exhibitorId, 0);
                    initRichBookmarkComponent(exhibitorId);

                }
                break;
            case LOADERID_PRODUCTCATSBYID:
                setProductCategoryList(cursor);
                break;
            case LOADERID_BOOTHS_BY_EXHIBITOR_ID:
                setLocationList(cursor);
                break;
            case LOADERID_PERSONS_BY_EXHIBITOR_ID:
                setPersonConcernedList(cursor);
                break;
            case LOADERID_PRODUCTSBYID:
                setProductList(cursor);
                break;
            case LOADERID_TRADEMARKS_BY_EXHIBITOR_ID:
                setTrademarkList(cursor);
                break;
            case LOADERID_SESSIONS_BY_EXHIBITOR_ID:
                setSessionsList(cursor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Only logs; nothing is detached from the list adapters here.
        Logs.v(getTag(), "onLoaderReset");
    }

    /**
     * The view id comes from getIdWithNullCheck. Save exports with noteMessage, the location view
     * opens the map, and share works only once an exhibitor is loaded. Any other id shows a
     * "coming soon" toast.
     */
    @Override
    public synchronized void onClick(final View v) {
        Logs.v(this, "View was clicked:" + v);
        final int viewId = getIdWithNullCheck(v);
        if (viewId == R.id.content_save_exhibitor) {
            ContactExporter.addExhibitorToContacts(mContext, mExhibitor, noteMessage);
        } else if (viewId == R.id.content_detail_location){
            onPositionMapClick();
        }
        else if (viewId == R.id.content_share) {
            if (mExhibitor != null) {
                share(mExhibitor.mLogo,"Exhibitor",shareMessage);
            }
        }
        else {
            Toast.makeText(mContext, R.string.coming_soon, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike onLocationListClick, the stored coordinate is sent without pixel conversion, and X
     * and Y stay 0 when the exhibitor has none. The level becomes Z and the booth id comes from
     * the model. Nothing happens before an exhibitor is loaded.
     */
    public void onPositionMapClick() {
        if (mExhibitor != null) {
            final Point3F coordinate = new Point3F(0, 0, 0);
            if (mExhibitor.mCoordinate != null) {
                coordinate.setX(mExhibitor.mCoordinate.x);
                coordinate.setY(mExhibitor.mCoordinate.y);
            }
            coordinate.setZ(mExhibitor.mLevel);
            final Bundle args = new Bundle();
            args.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
            args.putFloat("COORDINATE_X", coordinate.getX());
            args.putFloat("COORDINATE_Y", coordinate.getY());
            args.putFloat("COORDINATE_Z", coordinate.getZ());
            args.putLong("BOOTH_ID", mExhibitor.mBoothId);
            args.putString("activityTitle", getString(R.string.mainmenu_map_sectionitem));
            mListener.onVenueListItemSelected(UriEnum.MAP, args);
        }
    }

    /**
     * Returns no title text.
     */
    @Override
    public String setTitleText() {
        return null;
    }

    /**
     * Restarts every list's loader for the exhibitor in the bundle.
     */
    @Override
    public void reloadDetails(final Bundle bundle) {
        // restartLoader creates a fresh loader even when one already exists for the id. A new
        // exhibitor id in the bundle therefore reloads every section, and each result arrives
        // separately through onLoadFinished.
        getLoaderManager().restartLoader(LOADERID_BYID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_PRODUCTCATSBYID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_PRODUCTSBYID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_BOOTHS_BY_EXHIBITOR_ID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_PERSONS_BY_EXHIBITOR_ID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_SESSIONS_BY_EXHIBITOR_ID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_TRADEMARKS_BY_EXHIBITOR_ID, bundle, this);
    }
}
