/* Stand-in for SQLCipher's SQLiteQueryBuilder (the library's native part exists only for Android devices): a small working replacement written from its callers. */
package net.sqlcipher.database;

import java.util.Map;

/**
 * Builds a SELECT from tables, an appended where clause and a projection map, as Android's
 * SQLiteQueryBuilder does.
 */
public class SQLiteQueryBuilder {

	private String tables = "";
	private Map<String, String> projectionMap;
	private StringBuilder where = new StringBuilder();
	private boolean distinct;

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public String getTables() {
		return tables;
	}

	public void setTables(String inTables) {
		tables = inTables;
	}

	public void appendWhere(CharSequence inWhere) {
		where.append(inWhere);
	}

	public void setProjectionMap(Map<String, String> columnMap) {
		projectionMap = columnMap;
	}

	public static String buildQueryString(boolean distinct, String tables, String[] columns, String where,
			String groupBy, String having, String orderBy, String limit) {
		StringBuilder query = new StringBuilder("SELECT ");
		if (distinct) {
			query.append("DISTINCT ");
		}
		if (columns != null && columns.length != 0) {
			for (int i = 0; i < columns.length; i++) {
				query.append(i > 0 ? ", " : "").append(columns[i]);
			}
			query.append(' ');
		} else {
			query.append("* ");
		}
		query.append("FROM ").append(tables);
		appendClause(query, " WHERE ", where);
		appendClause(query, " GROUP BY ", groupBy);
		appendClause(query, " HAVING ", having);
		appendClause(query, " ORDER BY ", orderBy);
		appendClause(query, " LIMIT ", limit);
		return query.toString();
	}

	private static void appendClause(StringBuilder s, String name, String clause) {
		if (clause != null && clause.length() > 0) {
			s.append(name).append(clause);
		}
	}

	/**
	 * Columns go through the projection map; unmapped columns pass only in the "x AS y" form,
	 * others throw IllegalArgumentException. Without columns all values of the map are selected.
	 */
	private String[] computeProjection(String[] projectionIn) {
		if (projectionMap == null) {
			return projectionIn;
		}
		if (projectionIn == null || projectionIn.length == 0) {
			return projectionMap.values().toArray(new String[0]);
		}
		String[] projection = new String[projectionIn.length];
		for (int i = 0; i < projectionIn.length; i++) {
			String column = projectionMap.get(projectionIn[i]);
			if (column == null && (projectionIn[i].contains(" AS ") || projectionIn[i].contains(" as "))) {
				column = projectionIn[i];
			}
			if (column == null) {
				throw new IllegalArgumentException("Invalid column " + projectionIn[i]);
			}
			projection[i] = column;
		}
		return projection;
	}

	public String buildQuery(String[] projectionIn, String selection, String groupBy, String having,
			String sortOrder, String limit) {
		StringBuilder w = new StringBuilder();
		if (where.length() > 0) {
			w.append('(').append(where).append(')');
		}
		if (selection != null && selection.length() > 0) {
			w.append(w.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
		}
		return buildQueryString(distinct, tables, computeProjection(projectionIn), w.toString(), groupBy, having,
				sortOrder, limit);
	}

	public net.sqlcipher.Cursor query(SQLiteDatabase db, String[] projectionIn, String selection,
			String[] selectionArgs, String groupBy, String having, String sortOrder) {
		return db.rawQuery(buildQuery(projectionIn, selection, groupBy, having, sortOrder, null), selectionArgs);
	}
}
