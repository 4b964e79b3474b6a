/*
 * A horizontal widget that shows one date and lets the user step backwards or forwards through the
 * list of dates supplied by a DateConverter. The arrow handlers read and write the shared
 * currentDate, find its place in the converter's list by its string form, and hide whichever arrow
 * would run past either end of that list. setDateConverter must run before any arrow is clicked,
 * because both handlers use the converter. After every change the date is written into the two
 * text views and passed to the listener, and the date is also carried through saved instance
 * state.
 */
package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;

import java.util.Date;
import java.util.List;

public class DayRange extends LinearLayout {

    /**
     * The date on display; it is matched to the supported list through
     * DateConverter.convertDateToString, so both must agree on format.
     */
    protected Date currentDate;

    protected DateConverter dateConverter;
    protected DayRangeChangeListener listener;

    protected TextView eventDate;
    protected TextView eventDateDay;

    protected LinearLayout dateArrowLeft;
    protected LinearLayout dateArrowRight;

    /**
     * Delegates to the two-argument constructor, which inflates the layout and wires up both
     * arrows.
     */
    public DayRange(Context context) {
        this(context, null);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();

        // Wraps the parent's state in a Bundle beside currentDate; the keys must match the ones
        // read in onRestoreInstanceState.
        Bundle b = new Bundle();
        b.putParcelable("instanceState", superState);
        b.putSerializable("currentDate", currentDate);

        return b;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked, and the parent's own state is pulled
        // back out so super never receives the Bundle. A restored date is checked again against
        // the supported list in setDateConverter.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            currentDate = (Date) b.getSerializable("currentDate");
            state = b.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    public DayRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate attaches the layout to this view, so the findViewById calls below can find its
        // children.
        this.inflate(context, R.layout.widget_day_range, this);

        eventDate = (TextView) this.findViewById(R.id.event_date);
        eventDateDay = (TextView) this.findViewById(R.id.event_date_day);

        dateArrowLeft = (LinearLayout) this.findViewById(R.id.date_arrow_left);
        dateArrowLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A step to the left always leaves a later date, so the right arrow can be shown
                // again.
                DayRange.this.dateArrowRight.setVisibility(View.VISIBLE);
                List<String> supportedDates = DayRange.this.dateConverter.getSupportedDates();
                int index = supportedDates.indexOf(DateConverter.convertDateToString(DayRange.this.currentDate));
                // Index 1 means this step lands on the first entry, so the left arrow is hidden.
                // For example, with the list [d0, d1, d2] and d1 current, the date becomes d0 and
                // only the right arrow stays visible.
                if (index == 1) {
                    DayRange.this.dateArrowLeft.setVisibility(View.GONE);
                    // setChooseDate returns the Date for the chosen string; setEventDate then
                    // writes it into both text views in the app locale.
                    DayRange.this.currentDate = DayRange.this.dateConverter.setChooseDate(supportedDates.get(0));
                    DayRange.this.dateConverter.setEventDate(DayRange.this.eventDate, DayRange.this.eventDateDay, DayRange.this.currentDate, VenueApp.getAppLocale());
                } else {
                    DayRange.this.currentDate = DayRange.this.dateConverter.setChooseDate(supportedDates.get(index - 1));
                    DayRange.this.dateConverter.setEventDate(DayRange.this.eventDate, DayRange.this.eventDateDay, DayRange.this.currentDate, VenueApp.getAppLocale());
                }

                // The listener is told only after the view already shows the new date.
                if (DayRange.this.listener != null) {
                    DayRange.this.listener.onDayRangeChange(DayRange.this.currentDate);
                }
            }
        });
        dateArrowRight = (LinearLayout) this.findViewById(R.id.date_arrow_right);
        dateArrowRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DayRange.this.dateArrowLeft.setVisibility(View.VISIBLE);
                List<String> dateList = DayRange.this.dateConverter.getSupportedDates();
                int index = dateList.indexOf(DateConverter.convertDateToString(DayRange.this.currentDate));
                // Mirrors the left arrow: index size-2 means this step lands on the last entry.
                // With four dates and index 2 current, the date moves to index 3 and the right
                // arrow is hidden.
                if (index == dateList.size() - 2) {
                    DayRange.this.dateArrowRight.setVisibility(View.GONE);
                    DayRange.this.currentDate = DayRange.this.dateConverter.setChooseDate(dateList.get(dateList.size() - 1));
                    DayRange.this.dateConverter.setEventDate(DayRange.this.eventDate, DayRange.this.eventDateDay, DayRange.this.currentDate, VenueApp.getAppLocale());
                } else {
                    DayRange.this.currentDate = DayRange.this.dateConverter.setChooseDate(dateList.get(index + 1));
                    DayRange.this.dateConverter.setEventDate(DayRange.this.eventDate, DayRange.this.eventDateDay, DayRange.this.currentDate, VenueApp.getAppLocale());
                }

                if (DayRange.this.listener != null) {
                    DayRange.this.listener.onDayRangeChange(DayRange.this.currentDate);
                }
            }
        });
    }

    public void setDayRangeChangeListener(DayRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps currentDate when the new converter contains it, for example after a restore; otherwise
     * it falls back to the converter's chosen date. Both arrows are then hidden and shown again to
     * match the date's position.
     */
    public void setDateConverter(DateConverter converter) {

        dateConverter = converter;

        if (currentDate == null || !dateConverter.containsDate(currentDate)) {
            currentDate = dateConverter.getChoosenDate();
        }

        dateArrowRight.setVisibility(View.GONE);
        dateArrowLeft.setVisibility(View.GONE);

        List<String> dateList = dateConverter.getSupportedDates();
        // With three dates, index 0 shows only the right arrow and index 2 shows only the left
        // one. A date string that is not in the list gives -1, which shows only the right arrow.
        int index = dateList.indexOf(DateConverter.convertDateToString(currentDate));
        if (index < dateList.size() - 1) {
            dateArrowRight.setVisibility(View.VISIBLE);
        }
        if (index > 0) {
            dateArrowLeft.setVisibility(View.VISIBLE);
        }
        dateConverter.setEventDate(eventDate, eventDateDay, currentDate, VenueApp.getAppLocale());

        // This fires even when the date did not change, so a listener set before this call
        // receives the first date.
        if (listener != null) {
            listener.onDayRangeChange(currentDate);
        }
    }

    public interface DayRangeChangeListener {

        public void onDayRangeChange(Date currentDate);
    }
}
