package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;
import android.graphics.PointF;

/**
 * General event, base class of the event types
 */
public class GeneralEvent extends DomainObject {

    public long mID;
    public String mLocation;
    public String mSubTitle;
    public String mTypeId;
    public String mDescription;
    public String mName;
    public PointF mCoordinate; // contains the position of the poi
    public String mPoiName;
    public String mAreaName;
    public String mAreaLegacyId;
    public String mUrl; // url
    public String mImageUri; // contains the uri of the image (optional)
    public String mDay;
    public String mStartDate;
    public String mEndDate;
    /**
     * The boxed flags and epochs stay null until a subclass assigns them.
     */
    public Boolean mStartTimeValid;
    public Boolean mEndTimeValid;
    /**
     * Event.setValuesFromCursor never sets mStartEpoch, mEndEpoch, mParentId, mSearchText or
     * mCategoryName.
     */
    public Long mStartEpoch;
    public Long mEndEpoch;
    public int mSortStartDay;
    public int mSortEndDay;
    public int mSortTime;
    public String mFee;
    public String mLanguage;
    public String mSimultaneousTranslation;
    public String mSponsor;
    public long mParentId;
    public long mGeoId;
    public String mTrack;
    public String mCompanyName;
    public String mType;
    public String mSearchText;
    public long mSpeakerID;
    public String mSpeakerName;
    /**
     * A float, although Event fills it from the integer floor column.
     */
    public float mLevel;
    public String mCategoryName;

    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // nothing to load here; subclasses read the columns
    }

}
