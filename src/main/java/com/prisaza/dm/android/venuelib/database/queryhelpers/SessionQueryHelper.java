/*
 * Unfiltered session list helper: apart from the Parcelable plumbing, it only sets the filter view
 * id and leaves selection and sorting to its superclass.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;

import com.prisaza.dm.android.venuelib.R;

public class SessionQueryHelper extends AbstractSessionQueryHelper {

    public SessionQueryHelper() {
        // Assigned in the constructor; a parceled copy gets it back from the superclass fields.
        filterViewId = R.id.filtersort_sessions;
    }

    protected SessionQueryHelper(Parcel parcel) {
        super(parcel);
    }

    public static final Creator<SessionQueryHelper> CREATOR = new Creator<SessionQueryHelper>() {

        @Override
        public SessionQueryHelper createFromParcel(Parcel source) {
            return new SessionQueryHelper(source);
        }

        @Override
        public SessionQueryHelper[] newArray(int size) {
            return new SessionQueryHelper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
