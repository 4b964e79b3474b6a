package com.prisaza.dm.android.venuelib.database.schema;

/**
 * Table description for Trademark Full Text Search
 * <ul>
 * <li><b>trademarks_ft</b></li>
 *  <ul>
 *    <li><b>NAME</b></li>
 *    <li><b>COMPANY_NAME</b></li>
 *    <li><b>SEARCHTEXT</b></li>
 *    <li><b>LOGO</b></li>
 *  </ul>
 * </ul>
 * <br/>
 * This table is a Full Text Search table for fast search result responds and
 * stemming, general word handling in an fragmented result set (SQLite3 builtin)
 *
 */
public class TrademarkFTSTable {

    /**
     * Cursor column names
     */
    public interface Col {

        /**
         * Name of trademark
         */
        public static final String NAME = "name";

        /**
         * Name of company/trademark owner
         */
        public static final String COMPANY_NAME = "company_name";

        /**
         * String to search for
         */
        public static final String SEARCHTEXT = "searchtext";

        /**
         * Full size logo
         */
        public static final String LOGO = "logo";
    }

    /**
     * Name of table
     */
    public static final String TABLE_NAME = "trademarks_ft";

    /**
     * Primary key of table
     */
    public static final String PRIMARY_KEY = "_id";
}
