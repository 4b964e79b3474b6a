package com.prisaza.dm.android.venuelib.database.schema;

/**
 * Helper class for trademark_exhi
 *
 */
public class TrademarkExhibitorTable {

    /**
     * Table description for trademark/exhi relation (n:m)
     * <ul>
     * <li><b>TABLE_NAME</b></li>
     *  <ul>
     *    <li><b>EXHIBITOR_ID</b> Foreign Key</li>
     *    <li><b>TRADEMARK_ID</b> Foreign Key</li>
     *  </ul>
     * </ul>
     */
    public interface Col{

        /**
         * Each row pairs one exhibitor with one trademark. Together the two ids form the n:m
         * relation.
         */
        public static final String EXHIBITOR_ID = "exhibitor_id";

        public static final String TRADEMARK_ID = "trademark_id";
    }

    /**
     * Name of the table
     */
    public static final String TABLE_NAME = "trademark_exhi";
}
