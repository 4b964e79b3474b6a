/*
 * Holds the search text, filter lists, map location and sort choice for a list query, and turns
 * them into SQL fragments. Subclasses fill the sort strings and search column in their
 * constructors and override getSelection. Callers pair that selection with getSort, which picks
 * one of the five sort strings by the current SORT value. The setters return this for chaining and
 * replace null arrays with empty ones. All fields travel through a Parcel in one fixed order
 * shared by the parcel constructor and writeToParcel; subclasses append their own fields after it.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prisaza.dm.android.common.application.CommonApp;

public class QueryHelper implements Parcelable {

    /**
     * Sentinel meaning no loader id has been assigned; the setter refuses it and the getter throws
     * while it is still in place.
     */
    private static final int LOADER_ID_NOSET = -1;

    public enum SORT {
        SORT_AZ, SORT_DISTANCE, SORT_BOOKMARK_STATUS, SORT_RATING, SORT_RANKING
    }

    protected boolean        enable           = true;
    protected String         search;
    protected String         searchColumnName;

    protected String         sortAZ;
    protected String         sortDistance;
    protected String         sortRating;
    protected String         sortBookmarkStatus;
    protected String         sortRanking;
    protected int            loaderId         = LOADER_ID_NOSET;
    /**
     * Also -1 until a subclass constructor or setFilterViewId assigns a resource id.
     */
    protected int            filterViewId     = -1;
    protected String         customFilter;
    protected String         sortWeight;
    protected SORT           sort             = SORT.SORT_AZ;

    /**
     * Filter arrays start empty, never null, so the length checks in subclasses work before any
     * setter runs.
     */
    protected String[]       countries        = new String[0];
    protected String[]       halls            = new String[0];
    protected String[]       states           = new String[0];
    protected String[]       ihks             = new String[0];
    protected String[]       types            = new String[0];
    protected String[]       pois             = new String[0];

    protected String[]       bookmarks        = new String[0];

    /**
     * Map position and search radius; x and y both 0 are treated as no location by
     * isValidLocation.
     */
    protected float          x                = 0;
    protected float          y                = 0;
    protected float          z                = 0;
    protected float          distance         = 0;

    public QueryHelper() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be made
     * to the other.
     */
    protected QueryHelper(Parcel parcel) {
        enable = parcel.readInt() == 1;

        searchColumnName = parcel.readString();
        search = parcel.readString();

        sortAZ = parcel.readString();
        sortDistance = parcel.readString();
        sortRating = parcel.readString();
        sortBookmarkStatus = parcel.readString();
        sortRanking = parcel.readString();

        x = parcel.readFloat();
        y = parcel.readFloat();
        z = parcel.readFloat();
        distance = parcel.readFloat();

        countries = parcel.createStringArray();
        halls = parcel.createStringArray();
        states = parcel.createStringArray();
        ihks = parcel.createStringArray();
        types = parcel.createStringArray();
        pois = parcel.createStringArray();

        bookmarks = parcel.createStringArray();

        loaderId = parcel.readInt();
        filterViewId = parcel.readInt();

        // Restores the sort choice; writeToParcel stores it with writeSerializable.
        sort = (SORT) parcel.readSerializable();

        setCustomFilter(parcel.readString());
    }

    public String getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(String customFilter) {
        this.customFilter = customFilter;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setLoaderId(int loaderId) {
        if (loaderId == -1) {
            throw new IllegalArgumentException("You can't use -1 to set for loaderId");
        }
        this.loaderId = loaderId;
    }

    public int getLoaderId() {
        // Throws instead of returning -1, so callers must call setLoaderId first.
        if (loaderId == -1) {
            throw new IllegalArgumentException("You can't use loaderId. It isn't set.");
        }
        return loaderId;
    }

    public void setFilterViewId(int resId) {
        if (resId == -1) {
            throw new IllegalArgumentException("You can't use -1 to set for resId");
        }
        filterViewId = resId;
    }

    public int getFilterViewId() {
        if (filterViewId == -1) {
            throw new IllegalArgumentException("You can't use resId. It isn't set.");
        }
        return filterViewId;
    }

    protected String replaceSingleQuotes(String string) {
        // Doubles single quotes for SQL string literals, e.g. O'Brien becomes O''Brien; a null
        // argument throws, so callers check for empty text first.
        return string.replaceAll("'", "''");
    }

    public boolean isSelected() {
        // True if there is search text or any filter array is non-empty; location and customFilter
        // do not count.
        return !TextUtils.isEmpty(search)
                || countries != null && countries.length > 0
                || halls != null && halls.length > 0
                || states != null && states.length > 0
                || ihks != null && ihks.length > 0
                || types != null && types.length > 0
                || pois != null && pois.length > 0
                || bookmarks != null && bookmarks.length > 0;
    }

    public String getSelection() {
        // Base helper adds no condition; subclasses override this.
        return null;
    }

    public String getSort() {
        String sortString;
        // A null sort, possible after setSortStrategy(null), makes this switch throw
        // NullPointerException.
        switch (sort) {
            // SORT_AZ has no case of its own and reaches sortAZ through default.
            default:
                sortString = sortAZ;
                break;
            case SORT_BOOKMARK_STATUS:
                sortString = sortBookmarkStatus;
                break;
            case SORT_DISTANCE:
                sortString = sortDistance;
                break;
            case SORT_RATING:
                sortString = sortRating;
                break;
            case SORT_RANKING:
                sortString = sortRanking;
                break;
        }

        return sortString;
    }

    public void setSortStrategy(SORT sort) {
        this.sort = sort;
    }

    public SORT getSortStrategy() {
        return this.sort;
    }

    public QueryHelper setSearch(String search) {
        this.search = search;

        return this;
    }

    public String getSearch() {
        return this.search;
    }

    public QueryHelper setCountries(String[] countries) {
        this.countries = countries;
        // Null becomes an empty array so later length checks never see null; the other array
        // setters follow the same rule.
        if (this.countries == null) {
            this.countries = new String[0];
        }

        return this;
    }

    public String[] getCountries() {
        return this.countries;
    }

    public QueryHelper setHalls(String[] halls) {
        this.halls = halls;
        if (this.halls == null) {
            this.halls = new String[0];
        }

        return this;
    }

    public String[] getHalls() {
        return this.halls;
    }

    public QueryHelper setStates(String[] states) {
        this.states = states;
        if (this.states == null) {
            this.states = new String[0];
        }

        return this;
    }

    public String[] getStates() {
        return this.states;
    }

    public QueryHelper setIhks(String[] ihks) {
        this.ihks = ihks;
        if (this.ihks == null) {
            this.ihks = new String[0];
        }

        return this;
    }

    public String[] getIhks() {
        return this.ihks;
    }

    public QueryHelper setTypes(String[] types) {
        this.types = types;
        if (this.types == null) {
            this.types = new String[0];
        }

        return this;
    }

    public String[] getTypes() {
        return this.types;
    }

    public QueryHelper setPois(String[] pois) {
        this.pois = pois;
        if (this.pois == null) {
            this.pois = new String[0];
        }

        return this;
    }

    public String[] getPois() {
        return this.pois;
    }

    public QueryHelper setBookmarks(String[] bookmarks) {
        this.bookmarks = bookmarks;
        if (this.bookmarks == null) {
            this.bookmarks = new String[0];
        }

        return this;
    }

    public String[] getBookmarks() {
        return this.bookmarks;
    }

    protected String getSelectionString(String[] param) {
        // Default separator quotes each value as a string literal, e.g. {"A", "B"} gives " IN
        // ('A', 'B') ".
        return getSelectionString(param, "'");
    }

    protected String getSelectionString(String[] param, String separator) {
        String string = "";

        // A null or empty array yields an empty string, so callers get no IN clause at all.
        if (param != null && param.length > 0) {
            StringBuilder builder = new StringBuilder(string);

            // The first value is written before the loop so that only the rest get a leading
            // comma.
            builder.append(" IN (").append(separator).append(param[0]).append(separator);

            for (int i = 1; i < param.length; i++) {
                builder.append(", ").append(separator).append(param[i]).append(separator);

            }

            builder.append(") ");

            string = builder.toString();
        }

        return string;
    }

    protected boolean isValidLocation() {
        // A location counts as set only if both x and y are non-zero; z and distance are not
        // checked.
        return x != 0 && y != 0;
    }

    protected String getLocationSelection(String tableName, String columnNameX, String columnNameY) {
        // Builds a square, not a circle, around (x, y); e.g. x=10, y=20, distance=5 gives X 5.0 to
        // 15.0 and Y 15.0 to 25.0.
        float maxX = x + distance;
        float minX = x - distance;
        float maxY = y + distance;
        float minY = y - distance;

        String selection = "(";
        // Bounds are written as quoted text such as '5.0', the default float-to-string form.
        selection += tableName + "." + columnNameX + " BETWEEN '" + minX + "' AND '" + maxX + "' ";
        selection += " AND " + tableName + "." + columnNameY + " BETWEEN '" + minY + "' AND '" + maxY
                + "' )";

        return selection;
    }

    public QueryHelper setLocation(float x, float y, float z, float distance) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.distance = distance;

        return this;
    }

    // --------------
    // -- Ranking
    // --------------
    public boolean isRankedSearch() {
        // Ranking needs search text and the app-wide ranking flag from CommonApp.
        return !TextUtils.isEmpty(search) && CommonApp.isRankingAvailable();
    }

    // --------------
    // -- Parcelable
    // --------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are stored as 1 or 0; the parcel constructor treats only 1 as true.
        dest.writeInt(enable ? 1 : 0);

        dest.writeString(searchColumnName);
        dest.writeString(search);

        dest.writeString(sortAZ);
        dest.writeString(sortDistance);
        dest.writeString(sortRating);
        dest.writeString(sortBookmarkStatus);
        dest.writeString(sortRanking);

        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(z);
        dest.writeFloat(distance);

        dest.writeStringArray(countries);
        dest.writeStringArray(halls);
        dest.writeStringArray(states);
        dest.writeStringArray(ihks);
        dest.writeStringArray(types);
        dest.writeStringArray(pois);

        dest.writeStringArray(bookmarks);

        dest.writeInt(loaderId);
        dest.writeInt(filterViewId);

        dest.writeSerializable(sort);

        // Written last; the parcel constructor reads it last through setCustomFilter.
        dest.writeString(getCustomFilter());
    }

    public static final Creator<QueryHelper> CREATOR = new Creator<QueryHelper>() {

        @Override
        public QueryHelper createFromParcel(Parcel source) {
            return new QueryHelper(source);
        }

        @Override
        public QueryHelper[] newArray(int size) {
            return new QueryHelper[size];
        }
    };
}
