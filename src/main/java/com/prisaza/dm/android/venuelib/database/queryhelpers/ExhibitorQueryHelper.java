/*
 * Concrete Parcelable exhibitor helper that adds only its filter view id and the CREATOR used to
 * rebuild it from a Parcel.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisaza.dm.android.venuelib.R;

public class ExhibitorQueryHelper extends AbstractExhibitorQueryHelper {

    public static final Parcelable.Creator<ExhibitorQueryHelper> CREATOR = new Parcelable.Creator<ExhibitorQueryHelper>() {
        @Override
        public ExhibitorQueryHelper createFromParcel(Parcel in) {
            return new ExhibitorQueryHelper(in);
        }

        @Override
        public ExhibitorQueryHelper[] newArray(int size) {
            return new ExhibitorQueryHelper[size];
        }
    };


    public ExhibitorQueryHelper() {
        // The implicit super() call has already built the exhibitor sort strings before this runs.
        filterViewId = R.id.filtersort_exhibitor;
    }

    protected ExhibitorQueryHelper(Parcel in) {
        // The filter view id is not assigned on this path.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
