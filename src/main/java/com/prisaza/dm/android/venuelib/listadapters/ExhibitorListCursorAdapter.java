/*
 * Binds an exhibitor cursor to list rows, each showing a short name, a main-booth marker, a logo,
 * a bookmark control and an optional section header. The description comes from a separate booths
 * query made for each row during binding. A header's wording and presence depend on the query
 * helper's sort strategy. Each cursor passed to the constructor, either swapCursor or changeCursor
 * rebuilds an AlphabetIndexer over "name", and the section-index methods delegate to it, returning
 * 0 or null until one exists. Rows rely on the ViewHolder tag set in newView.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.AlphabeticalSectionHeaderComponent;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.components.DistanceSectionHeaderComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.sponsor.BannerManager;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;

public class ExhibitorListCursorAdapter extends BookmarkAllCursorAdapter implements HideableSectionIndexer, MergeableAdapter {

    private static final int BOOKMARK_LOGO_ID = R.id.content_list_logo;
    private static final int BOOKMARK_VIEW_ID = R.id.content_list_bookmark;
    private static final int SECTION_HEADER_VIEW_ID = R.id.sectionHeader;
    private static final int ITEM_LAYOUT = R.layout.list_item_exhibitor;

    /**
     * Read by position: FROM[0] is the displayed name, FROM[2] the logo file name and FROM[4] the
     * main-booth flag. The description ignores FROM[1] and FROM[3] and uses the booths query
     * instead.
     */
    protected static final String[] FROM = new String[]{"short_name", "area_name", "logo", "poi_name", "main_booth", "area_legacyid"};
    /**
     * Positional: TO[2] is the main-booth view and TO[3] the logo view, which is also the bookmark
     * logo.
     */
    protected static final int[] TO = new int[]{R.id.name, R.id.description, R.id.mainBooth, BOOKMARK_LOGO_ID};

    private AlphabetIndexer mAlphabetIndexer;
    private boolean enableSectionHeader = true;
    private BookmarkComponent bookmarkComponent;

    public ExhibitorListCursorAdapter(Context context, Cursor cursor, BookmarkComponent bookmarkComponent) {
        // The base receives bookmark type 0. The component may be null here;
        // setBookmarkOnClickListener checks for that.
        super(context, ITEM_LAYOUT, cursor, FROM, TO, Integer.MIN_VALUE, 0);
        this.bookmarkComponent = bookmarkComponent;
        setAlphabetIndexer(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        setAlphabetIndexer(c);
        return super.swapCursor(c);
    }

    @Override
    public Cursor swapCursor(Cursor c, QueryHelper helper) {
        setAlphabetIndexer(c);
        return super.swapCursor(c, helper);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        setAlphabetIndexer(cursor);
        super.changeCursor(cursor);
    }

    private void setAlphabetIndexer(Cursor c) {
        if (c != null) {
            // Sections are the characters of the ALPHABET string matched against the "name"
            // column, while rows display "short_name" and sorted headers may use that instead.
            mAlphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex("name"), mContext.getString(R.string.ALPHABET));
            mAlphabetIndexer.setCursor(c);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A null cursor yields no view at all rather than an empty row.
        if (cursor == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ITEM_LAYOUT, parent, false);
        return initViewHolder(v);
    }

    @Override
    protected View initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) v.findViewById(TO[0]);
        viewHolder.description = (TextView) v.findViewById(TO[1]);
        viewHolder.bookmarkLogo = v.findViewById(BOOKMARK_LOGO_ID);
        viewHolder.bookmarkView = (ImageView) v.findViewById(BOOKMARK_VIEW_ID);
        viewHolder.header = (TextView) v.findViewById(ExhibitorListCursorAdapter.SECTION_HEADER_VIEW_ID);
        viewHolder.mainBooth = (TextView) v.findViewById(TO[2]);

        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        // Only views tagged by initViewHolder are bound; other views are left as they are.
        if (v.getTag() instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();

            viewHolder.name.setText(FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(FROM[0]))));

            viewHolder.description.setText(getDescriptionText(cursor));

            if (isMainBooth(cursor)) {
                viewHolder.mainBooth.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mainBooth.setVisibility(View.GONE);
            }

            setLogo(cursor, viewHolder);
            setHeader(cursor, viewHolder);
            setBookmarkOnClickListener(viewHolder, cursor);
        }

    }

    /**
     * Queries this exhibitor's booths by its "_id" through loadInBackground, run on the calling
     * thread. It concatenates area and POI for each booth, separated by " - ", and closes the
     * booth cursor afterwards. No booths gives an empty string; two booths give "A - B".
     */
    protected String getDescriptionText(Cursor cursor){
        CursorLoader loader = new CursorLoader(mContext);
        loader.setUri(Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_BOOTHS_CUSTOM_BY_EXHIBITOR_ID, cursor.getString(cursor.getColumnIndex("_id")))));
        Cursor c = loader.loadInBackground();
        c.moveToFirst();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.getCount(); i++) {
            sb.append(FormatHelper.concatenateStrings(c.getString(c.getColumnIndex("area_name")), c.getString(c.getColumnIndex("poi_name"))));
            // The separator goes only between entries: with three booths it follows the first and
            // second only.
            if (i + 1 != c.getCount()) {
                sb.append(" - ");
            }
            c.moveToNext();
        }

        c.close();
        return sb.toString();
    }

    protected boolean isMainBooth(Cursor cursor){
        int mainBooth = cursor.getInt(cursor.getColumnIndex(FROM[4]));
        // Any value of 1 or more marks a main booth; 0 or a negative value hides the marker.
        return (mainBooth >= 1) ? true : false;
    }

    protected void setLogo(Cursor cursor, ViewHolder viewHolder){
        ImageView logo = (ImageView) viewHolder.bookmarkLogo;

        // Sponsors have a bundled logo; everyone else is loaded from the logo URL
        String legacyid = cursor.getString(cursor.getColumnIndex("legacyid"));
        // A positive resource id means a bundled sponsor logo; otherwise the logo file is used.
        int drawableId = BannerManager.getSponsorDrawableResId(mContext, legacyid);

        if (drawableId > 0) {
            logo.setImageResource(drawableId);
        } else {
            String logoFile = cursor.getString(cursor.getColumnIndex(ExhibitorListCursorAdapter.FROM[2]));
            // The URL is the configured prefix plus the file name; the placeholder shows while
            // loading, and also when there is no file name.
            String url = mContext.getString(R.string.exhibitor_logo_url) + logoFile;
            if (!TextUtils.isEmpty(logoFile)) {
                ImageLoader.displayImage(url, logo, R.drawable.content_list_exhibitor_placeholder, R.color.transparent, mContext.getString(R.string.logo_load_method));
            } else {
                logo.setImageResource(R.drawable.content_list_exhibitor_placeholder);
            }
        }

    }

    /**
     * With a helper, A–Z sorting uses "short_name", distance sorting uses the area legacy id and
     * name, and bookmark, rating or ranking sorting leaves the header null. Without a helper,
     * "name" is used alphabetically. A null header or disabled headers hide the view.
     */
    protected void setHeader(Cursor cursor, ViewHolder viewHolder){
        if (enableSectionHeader){
            String header = null;
            if (helper != null){
                switch (helper.getSortStrategy()) {
                    case SORT_AZ:
                        header = AlphabeticalSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex("short_name"));
                        break;
                    case SORT_DISTANCE:
                        header = DistanceSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex("area_legacyid"), cursor.getColumnIndex("area_name"));
                        break;
                    case SORT_BOOKMARK_STATUS:
                    case SORT_RATING:
                    case SORT_RANKING:
                        viewHolder.header.setVisibility(View.GONE);
                        break;
                }
            } else {
                header = AlphabeticalSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex("name"));
            }

            // Visibility is set on every bind so recycled rows never keep a previous row's header.
            if (header != null) {
                viewHolder.header.setVisibility(View.VISIBLE);
                viewHolder.header.setText(header);
            } else {
                viewHolder.header.setVisibility(View.GONE);
            }

        } else {
            viewHolder.header.setVisibility(View.GONE);
        }
    }

    protected void setBookmarkOnClickListener(ExhibitorListCursorAdapter.ViewHolder viewHolder, Cursor cursor) {
        // A null component or view holder skips listener setup, leaving the bookmark views without
        // a click handler from this bind.
        if (bookmarkComponent != null && viewHolder != null) {
            Bundle extras = getExtrasForBookmarking(cursor);
            bookmarkComponent.setOnBookmarkClickListener(viewHolder.bookmarkView, viewHolder.bookmarkLogo, extras);
        }
    }

    /**
     * Uses Bookmark.EXHIBITOR_TYPE directly rather than the 0 passed to the base constructor.
     */
    protected Bundle getExtrasForBookmarking(Cursor cursor) {
        Bundle extras = new Bundle();
        extras.putString("legacy_id", cursor.getString(cursor.getColumnIndex("_id")));
        extras.putInt("bookmark_type_id", Bookmark.EXHIBITOR_TYPE);
        return extras;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return (mAlphabetIndexer == null) ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // The position is passed through unchanged.
        return (mAlphabetIndexer == null) ? 0 : mAlphabetIndexer.getSectionForPosition(position);
    }

    @Override
    public boolean hideIndex() {
        // The index is hidden only for a ranked search reported by the helper.
        return (helper == null) ? false : helper.isRankedSearch();
    }

    @Override
    public Object[] getSections() {
        return (mAlphabetIndexer == null) ? null : mAlphabetIndexer.getSections();
    }

    @Override
    public Class<ViewHolder> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    public void disableSectionHeaders() {
        // One-way: nothing here re-enables headers, so setHeader hides them from then on.
        enableSectionHeader = false;
    }

    @Override
    public int getBookmarkType() {
        return 0;
    }

    @Override
    public int getPositionById(long id) {
        // Linear scan that moves the adapter's cursor, leaving it on the match or past the end; -1
        // when not found or the cursor is null or empty.
        if (getCursor() != null && getCursor().moveToFirst()) {
            do {
                if (getCursor().getLong(getCursor().getColumnIndex("_id")) == id) {
                    return getCursor().getPosition();
                }
            } while (getCursor().moveToNext());
        }
        return -1;
    }

    /**
     * Caches row child views; bookmarkLogo is the logo view that setLogo casts to ImageView.
     */
    protected static class ViewHolder {
        public TextView name;
        public TextView description;

        public TextView header;
        public View bookmarkLogo;
        public ImageView bookmarkView;
        public TextView mainBooth;
    }
}
