/*
 * Names the product_categories table and its columns and supplies raw queries that walk the
 * category tree: root categories, children of a parent, children of a named category, categories
 * matched by label and hierarchy, and categories linked to an exhibitor. Each nested class pairs
 * its query with COL and an IDX map that give _id, label, searchtext and hierarchy at positions 0
 * to 3. Several queries take the sort value as a bound argument, which comes after any filter
 * arguments.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProductCategoriesTable {
    public final static String TABLE_NAME = "product_categories";
    public final static String PRODUCT_CATEGORY_COUNT = "count";
    public final static String PRODUCT_CATEGORY_CHILD_COUNT = "child_count";
    public final static String PRODUCT_SUBCATEGORY_COUNT = "subcategory_count";
    public final static String PRODUCT_CATEGORY_ID = "product_category_id";
    public final static String PRIMARY_KEY = "_id";
    /**
     * Picks the product_categories column whose name is bound, so a bound column name orders rows.
     */
    private static final String ORDER_COLUMN = "CASE ? WHEN '_id' THEN _id WHEN 'name' THEN name WHEN 'label' THEN label"
            + " WHEN 'searchtext' THEN searchtext WHEN 'sorttext' THEN sorttext WHEN 'hierarchy' THEN hierarchy"
            + " WHEN 'parent_id' THEN parent_id END";
    public static boolean orderByHierarchy = false;

    public interface Col {
        public final static String ID = "_id";
        public final static String NAME = "name";
        public final static String LABEL = "label";
        public final static String SEARCHTEXT = "searchtext";
        public final static String SORTTEXT = "sorttext";
        public final static String HIERARCHY = "hierarchy";
        public final static String PARENT_ID = "parent_id";
        public final static String CATEGORY_PRODUCT_DIRECT = "productjoinsdirect";
        public final static String CATEGORY_EXHIBITOR_DIRECT = "exhibitorjoinsdirect";
        public final static String CATEGORY_PRODUCT_HIERARCHICAL = "productjoinshierarchical";
        public final static String CATEGORY_EXHIBITOR_HIERARCHICAL = "exhibitorjoinshierarchical";
    }

    public static class AllCategoriesCursorByExhibitorID {
        public static final String[] COL = {Col.ID, Col.LABEL, Col.SEARCHTEXT, Col.HIERARCHY};
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.ID, Integer.valueOf(0));
                put(Col.ID, Integer.valueOf(0));
                put(Col.LABEL, Integer.valueOf(1));
                put(Col.SEARCHTEXT, Integer.valueOf(2));
                put(Col.HIERARCHY, Integer.valueOf(3));
            }
        });

        /**
         * Returns categories linked to an exhibitor through the prodcat_exhi table; the first ? is
         * the exhibitor id and the second fills the ORDER BY expression.
         */
        public static String QUERY = "SELECT _id, label, searchtext, hierarchy FROM product_categories WHERE _id IN (SELECT product_category_id FROM prodcat_exhi WHERE exhibitor_id  = ? ) ORDER BY CAST(? AS NUMBER) COLLATE NOCASE";
    }


    public static class AllCategoriesCursorByLabel {
        // 0 = _ID, 1 = label, 2 = searchtext, 3 = hierarchy
        public static final String[] COL = {Col.ID, Col.LABEL, Col.SEARCHTEXT, Col.HIERARCHY};
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.ID, Integer.valueOf(0));
                put(Col.ID, Integer.valueOf(0));
                put(Col.LABEL, Integer.valueOf(1));
                put(Col.SEARCHTEXT, Integer.valueOf(2));
                put(Col.HIERARCHY, Integer.valueOf(3));
            }
        });

        /**
         * The binds are a label pattern, a hierarchy pattern, then the ORDER BY value; with LIKE,
         * binding "Tool%" matches labels starting with Tool, and SQLite compares ASCII letters
         * without regard to case. sorttext is selected as a fifth column at position 4, which COL
         * and IDX do not list.
         */
        public static String QUERY = "SELECT _id, label, searchtext, hierarchy, sorttext FROM product_categories WHERE label LIKE ? AND hierarchy LIKE ? ORDER BY CAST(? AS NUMBER) COLLATE NOCASE;";
    }

    public static class AllChildCategoriesCursorByParentID {
        // 0 = _ID, 1 = label, 2 = searchtext, 3 = hierarchy
        public static final String[] COL = {Col.ID, Col.LABEL, Col.SEARCHTEXT, Col.HIERARCHY};
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.ID, Integer.valueOf(0));
                put(Col.ID, Integer.valueOf(0));
                put(Col.LABEL, Integer.valueOf(1));
                put(Col.SEARCHTEXT, Integer.valueOf(2));
                put(Col.HIERARCHY, Integer.valueOf(3));
            }
        });

        /**
         * The first ? is the parent category id, so only direct children are returned, not deeper
         * descendants; the second ? fills the ORDER BY.
         */
        public static String QUERY = "SELECT _id, label, searchtext, hierarchy FROM product_categories WHERE parent_id = ? ORDER BY CAST(? AS NUMBER) COLLATE NOCASE";
    }


    public static class GetCategoryCursorByID {
        // 0 = _ID, 1 = label, 2 = searchtext, 3 = hierarchy

        public static final String[] COL = {Col.ID, Col.LABEL, Col.SEARCHTEXT, Col.HIERARCHY};
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.ID, Integer.valueOf(0));
                put(Col.ID, Integer.valueOf(0));
                put(Col.LABEL, Integer.valueOf(1));
                put(Col.SEARCHTEXT, Integer.valueOf(2));
                put(Col.HIERARCHY, Integer.valueOf(3));
            }
        });
        /**
         * Both queries match on parent_id, so they return the children of the category whose id is
         * bound, not that category's own row.
         */
        public static String QUERY = "SELECT _id, label, searchtext, hierarchy FROM product_categories WHERE parent_id = ?";
        /**
         * Binds in order: the parent id, then a column name for ORDER_COLUMN; binding "label"
         * sorts children by label ignoring ASCII case, while a name outside the CASE list makes
         * every sort key NULL and leaves the order unspecified.
         */
        public static String QUERY_ORDERBY = "SELECT _id, label, searchtext, hierarchy FROM product_categories WHERE ( parent_id = ?) ORDER BY " + ORDER_COLUMN + " COLLATE NOCASE";
    }


    public static class AllRootCategoriesCursor {
        // 0 = _ID, 1 = label, 2 = searchtext, 3 = hierarchy
        public static final String[] COL = {Col.ID, Col.LABEL, Col.SEARCHTEXT, Col.HIERARCHY};
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.ID, Integer.valueOf(0));
                put(Col.ID, Integer.valueOf(0));
                put(Col.LABEL, Integer.valueOf(1));
                put(Col.SEARCHTEXT, Integer.valueOf(2));
                put(Col.HIERARCHY, Integer.valueOf(3));
            }
        });

        /**
         * Root categories are those with a NULL parent_id; the only ? is the ORDER_COLUMN name, so
         * binding "sorttext" orders the roots by sorttext.
         */
        public static String QUERY = "SELECT _id, label, searchtext, hierarchy FROM product_categories WHERE parent_id is null ORDER BY " + ORDER_COLUMN + " COLLATE NOCASE";
        /**
         * Returns the children of every category whose name equals the first ?; if several
         * categories share that name, their children are merged into one result.
         */
        public static final String QUERY_BY_NAME = " SELECT _id, label, searchtext, hierarchy, sorttext FROM product_categories WHERE parent_id IN (SELECT _id FROM product_categories WHERE name = ? ) ORDER BY ? COLLATE NOCASE";

    }


}
