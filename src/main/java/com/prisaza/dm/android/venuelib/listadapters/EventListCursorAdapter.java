/*
 * Binds an events cursor to list rows, each showing a time range, a name, an area/POI description,
 * an event-type icon, a bookmark control and an hour section header. The header shows only on the
 * first row and wherever the start hour differs from the row before. Column names come from `from`
 * (DEFAULT_FROM by default), and the bind helpers read its indices 0–4 by position. A cursor
 * passed to the constructor, swapCursor or changeCursor first rebuilds a TimeIndexer over
 * "sort_time" using the hourly TIME_SECTIONS, and the section-index methods delegate to it. Rows
 * rely on the ViewHolder tag that newView attaches and bindView requires.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.cursoradapters.TimeIndexer;
import com.prisaza.dm.android.common.cursoradapters.TimeSection;
import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventListCursorAdapter extends BookmarkAllCursorAdapter implements HideableSectionIndexer, MergeableAdapter {

    protected static final int BOOKMARK_LOGO_ID = R.id.content_list_category;
    protected static final int BOOKMARK_VIEW_ID = R.id.content_list_bookmark;
    protected static final int SECTION_HEADER_VIEW_ID = R.id.sectionHeader;
    protected static final int ITEM_LAYOUT = R.layout.list_item_event;

    /**
     * Order matters: 0 name, 1 area, 2 start date, 3 end date, 4 POI; getTimeText,
     * getDescriptionText, isShowHeader and getHeaderTextFromCursor read these by index, so a
     * custom array must keep the same positions.
     */
    public static final String[] DEFAULT_FROM = new String[] { "name", "area_name", "start_date", "end_date", "poi_name" };
    /**
     * initViewHolder reads these by position as name, description, time and type-icon views; the
     * fourth entry is also the bookmark logo view.
     */
    protected static final int[] TO = new int[] { R.id.name, R.id.description, R.id.time, BOOKMARK_LOGO_ID };
    /**
     * Sixteen hourly sections from 800 to 2300, stored as hour times 100; getPositionForTime
     * multiplies by 100 to match, so 14 maps to the 1400 section. The list is wrapped unmodifiable
     * because it is a shared static.
     */
    public static final List<TimeSection> TIME_SECTIONS = Collections.unmodifiableList(new ArrayList<TimeSection>() {
        protected static final long serialVersionUID = -5629787214726014202L;
        {
            add(new TimeSection(800));
            add(new TimeSection(900));
            add(new TimeSection(1000));
            add(new TimeSection(1100));
            add(new TimeSection(1200));
            add(new TimeSection(1300));
            add(new TimeSection(1400));
            add(new TimeSection(1500));
            add(new TimeSection(1600));
            add(new TimeSection(1700));
            add(new TimeSection(1800));
            add(new TimeSection(1900));
            add(new TimeSection(2000));
            add(new TimeSection(2100));
            add(new TimeSection(2200));
            add(new TimeSection(2300));
        }});

    protected String[] from;
    protected TimeIndexer mTimeIndexer;

    protected boolean enableSectionHeader = true;
    protected BookmarkComponent bookmarkComponent;

    public EventListCursorAdapter(Context context, Cursor cursor, String[] from, BookmarkComponent bookmarkComponent) {
        // getBookmarkTypeId is called before the field is assigned, so a null bookmarkComponent
        // fails here with a NullPointerException.
        super(context, ITEM_LAYOUT, cursor, from, TO, Integer.MIN_VALUE, bookmarkComponent.getBookmarkTypeId());
        this.bookmarkComponent = bookmarkComponent;
        this.from = from;
        // Runs after `from` is set; the indexer itself only uses the fixed "sort_time" column.
        setAlphabetIndexer(cursor);
    }

    public EventListCursorAdapter(Context context, Cursor cursor, BookmarkComponent bookmarkComponent) {
        this(context, cursor, DEFAULT_FROM, bookmarkComponent);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // The indexer is rebuilt before delegating so it tracks the cursor about to be shown; a
        // null cursor leaves the previous indexer in place.
        setAlphabetIndexer(c);
        return super.swapCursor(c);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        setAlphabetIndexer(cursor);
        super.changeCursor(cursor);
    }

    protected void setAlphabetIndexer(Cursor c) {
        if (c != null) {
            mTimeIndexer = new TimeIndexer(c, c.getColumnIndex("sort_time"), EventListCursorAdapter.TIME_SECTIONS.toArray(new TimeSection[EventListCursorAdapter.TIME_SECTIONS.size()]));
            mTimeIndexer.setCursor(c);
        }
    }

    @Override
    public boolean hideIndex() {
        // The index is hidden only when a helper from the base class exists and reports a ranked
        // search; with no helper it stays visible.
        return (helper == null) ? false : helper.isRankedSearch();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ITEM_LAYOUT, parent, false);
        // Inflated without attaching to the parent, then tagged so bindView can find its child
        // views without repeated lookups.
        return initViewHolder(v);
    }

    @Override
    protected View initViewHolder(View v) {
        EventListCursorAdapter.ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) v.findViewById(TO[0]);
        viewHolder.description = (TextView) v.findViewById(TO[1]);
        viewHolder.time = (TextView) v.findViewById(TO[2]);
        viewHolder.eventType = (ImageView) v.findViewById(TO[3]);
        viewHolder.bookmarkView = (ImageView) v.findViewById(BOOKMARK_VIEW_ID);
        viewHolder.bookmarkLogo = v.findViewById(BOOKMARK_LOGO_ID);
        viewHolder.header = (TextView) v.findViewById(EventListCursorAdapter.SECTION_HEADER_VIEW_ID);

        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        // Views lacking this tag are left untouched, so only views built by initViewHolder get
        // bound.
        if (v.getTag() instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();

            viewHolder.time.setText(getTimeText(cursor));
            viewHolder.name.setText(FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(from[0]))));
            viewHolder.description.setText(getDescriptionText(cursor));

            int drawableId = getTypeDrawableResId(cursor);
            viewHolder.eventType.setImageResource(drawableId);

            // Text and visibility are both set on every bind because recycled rows would otherwise
            // keep a previous row's header state.
            viewHolder.header.setText(getHeaderTextFromCursor(cursor));

            if (enableSectionHeader && isShowHeader(cursor)) {
                viewHolder.header.setVisibility(View.VISIBLE);
            } else {
                viewHolder.header.setVisibility(View.GONE);
            }

            // Must run after isShowHeader, which moves the cursor back and forth; the bookmark
            // extras read "_id" from the current position.
            setBookmarkOnClickListener(viewHolder, cursor);
        }
    }

    protected int getTypeDrawableResId(Cursor cursor) {
        String type_id = cursor.getString(cursor.getColumnIndex("type_id"));
        return ImageLoader.getEventTypeDrawable(mContext, type_id);
    }

    /**
     * Builds the time label from the start and end dates. A time of "00:00" counts as no time, and
     * equal times (including both empty) give the "continuous" string. Example: if the dates
     * resolve to "10:00" and "12:30", the result is "10:00", the dash string, then "12:30". If
     * they resolve to "10:00" and "00:00", the result is just "10:00" with no dash.
     */
    protected String getTimeText(Cursor cursor){
        String start_date = cursor.getString(cursor.getColumnIndex(from[2]));
        String end_date = cursor.getString(cursor.getColumnIndex(from[3]));

        StringBuilder sb = new StringBuilder();
        String startTime = (!TextUtils.isEmpty(start_date)) ? DateConverter.getTimeFromString(start_date) : "";
        String endTime = (!TextUtils.isEmpty(end_date)) ? DateConverter.getTimeFromString(end_date) : "";

        startTime = ("00:00".equals(startTime)) ? "" : startTime;
        endTime = ("00:00".equals(endTime)) ? "" : endTime;

        if(startTime.equals(endTime)){
            sb.append(mContext.getString(R.string.continuous));
        } else {
            sb.append(startTime)
                    .append((!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))? mContext.getString(R.string.dash) : "")
                    .append(endTime);
        }
        return sb.toString();
    }

    /**
     * Joins area and POI, adding ", " only when both are non-empty: "Hall A" and "Stand 5" give
     * "Hall A, Stand 5", while "Hall A" with an empty POI gives "Hall A".
     */
    protected String getDescriptionText(Cursor cursor){
        String area = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(from[1])));
        String poi = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(from[4])));

        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(area)){
            sb.append(area);
        }
        if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(poi))
            sb.append(", ");

        if(!TextUtils.isEmpty(poi)){
            sb.append(poi);
        }
        return sb.toString();
    }

    /**
     * Position 0 always starts a group. Other rows compare the hour of the previous row's start
     * date with their own, and a header shows when the two strings differ.
     */
    protected boolean isShowHeader(Cursor cursor){
        boolean showHeader = false;
        if(cursor == null){
            // do nothing
        } else if (cursor.getPosition() == 0) {
            showHeader = true;
        } else {
            // The moveToNext restores the row being bound; without it, later reads in bindView
            // (the bookmark "_id") would come from the previous row.
            cursor.moveToPrevious();
            String previousHour = DateConverter.returnHours(cursor.getString(cursor.getColumnIndex(from[2])));
            cursor.moveToNext();
            String currentHour = DateConverter.returnHours(cursor.getString(cursor.getColumnIndex(from[2])));
            if (previousHour.compareTo(currentHour) != 0) {
                showHeader = true;
            }
        }
        return showHeader;
    }

    /**
     * If the full start and end times are equal, the event is labelled with the "all day" string;
     * otherwise the header is the start hour.
     */
    protected String getHeaderTextFromCursor(Cursor cursor){
        String start_date = DateConverter.returnFullTime(cursor.getString(cursor.getColumnIndex(from[2])));
        String end_date = DateConverter.returnFullTime(cursor.getString(cursor.getColumnIndex(from[3])));

        return (!start_date.equals(end_date)) ? DateConverter.returnHours(cursor.getString(cursor.getColumnIndex(from[2]))) : mContext.getString(R.string.all_day);
    }

    /**
     * A view that is not found is skipped rather than failing; the returned view may be null.
     */
    protected TextView setValueToTextView(View v, int viewId, String value){
        TextView textView = (TextView) v.findViewById(viewId);
        if (textView != null) {
            textView.setText(value);
        }
        return textView;
    }

    protected void setBookmarkOnClickListener(EventListCursorAdapter.ViewHolder viewHolder, Cursor cursor) {
        if (bookmarkComponent != null) {
            Bundle extras = getExtras(cursor);
            bookmarkComponent.setOnBookmarkClickListener(viewHolder.bookmarkView, viewHolder.bookmarkLogo, extras);
        }
    }

    /**
     * The row's "_id" goes in as a string under "legacy_id", together with the type id taken from
     * the bookmark component.
     */
    protected Bundle getExtras(Cursor cursor) {
        Bundle extras = new Bundle();
        extras.putString("legacy_id", cursor.getString(cursor.getColumnIndex("_id")));
        extras.putInt("bookmark_type_id", bookmarkComponent.getBookmarkTypeId());
        return extras;
    }

    @Override
    public int getPositionForSection(int section) {
        return (mTimeIndexer == null) ? 0 : mTimeIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Negative positions are clamped to 0 before delegating; without an indexer every lookup
        // yields section 0.
        return (mTimeIndexer == null) ? 0 : mTimeIndexer.getSectionForPosition((position < 0) ? 0 : position);
    }

    /**
     * Converts whole hours to a section value, so 9 looks up the 900 section; returns 0 when no
     * indexer exists.
     */
    public int getPositionForTime(int timeInHours) {
        return (mTimeIndexer == null) ? 0 : mTimeIndexer.getPositionForSectionValue(timeInHours * 100);
    }

    @Override
    public Object[] getSections() {
        // Returns null until a non-null cursor has built the indexer.
        return (mTimeIndexer == null) ? null : mTimeIndexer.getSections();
    }

    @Override
    public Class<ViewHolder> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    public void disableSectionHeaders() {
        // One-way switch: nothing in this class sets it back to true, and bindView then hides
        // every header.
        enableSectionHeader = false;
    }

    @Override
    public int getBookmarkType() {
        return 2;
    }

    /**
     * Scans linearly from the first row and moves the adapter's own cursor, leaving it on the
     * match or past the end. Returns -1 when the cursor is null or empty, or when the id is
     * absent.
     */
    @Override
    public int getPositionById(long id) {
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
     * Caches each row's child views; eventType and bookmarkLogo point to the same view because
     * both are looked up by BOOKMARK_LOGO_ID.
     */
    static class ViewHolder {
        protected TextView name;
        protected TextView description;
        protected TextView time;

        protected ImageView eventType;
        protected ImageView bookmarkView;
        protected View bookmarkLogo;
        protected TextView header;
    }
}
