package com.prisaza.dm.android.venuelib.database.schema;

/**
 * Table description for trademarks
 * <ul>
 * <li><b>trademarks</b></li>
 *  <ul>
 *    <li><b>NAME</b></li>
 *    <li><b>COMPANY_NAME</b></li>
 *    <li><b>SEARCHTEXT</b></li>
 *    <li><b>LOGO</b></li>
 *  </ul>
 * </ul>
 *
 */
public class TrademarkTable {

    /**
     * Cursor column names
     */
    public interface Col{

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
    public static final String TABLE_NAME = "trademarks";

    /**
     * Primary key of table
     */
    public static final String PRIMARY_KEY = "_id";
}
