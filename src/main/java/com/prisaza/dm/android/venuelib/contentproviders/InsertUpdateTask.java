package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;

/**
 * <p>
 * The idea of this AsyncTask class is not to wait with the UI thread for
 * inserts and updates into the database. First, the class will try to
 * perform an update in the database. If no rows have been updated (cause there
 * were no matches in the database), an new entry will be inserted.
 * </p>
 * <p>
 * It is necessary to set selectionArgs and selection first. If one of them is
 * missing no inserts or updates will be done in doInBackground().
 * </p>
 * <p>
 * On an update, columns that are not set in contentValues are left unchanged.
 * </p>
 */
public class InsertUpdateTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Update-then-insert ("upsert") run off the UI thread. Configure it with addTable,
	 * addSelection and addSelectionArgs before execute().
	 */
	public static final String TAG = "InsertUpdateTask";
	private String table;
	private String selection;
	private ContentValues contentValues;
	/**
	 * Only merged in on the insert path.
	 */
	private ContentValues defaultContentValues; // default values added when an insert
												// is performed. are ignored
												// when an update is
												// performed
	private ISQLiteDatabase database;
	private String[] selectionArgs;
	private Uri uri;

	/**
	 * Use this constructor if not default values should be set.
	 * 
	 * @param uri
	 * @param contentValues
	 * @param database
	 */
	public InsertUpdateTask(Uri uri, ContentValues contentValues, ISQLiteDatabase database) {
		this.uri = uri;
		this.contentValues = contentValues;
		this.database = database;
	}

	/**
	 * If defaultValues is not null, its values are added to "contentValues"
	 * before an insert is performed.
	 * 
	 * @param uri
	 * @param contentValues
	 * @param defaultValues
	 * @param database
	 */
	public InsertUpdateTask(Uri uri, ContentValues contentValues, ContentValues defaultValues, ISQLiteDatabase database) {

		this.uri = uri;
		this.contentValues = contentValues;
		this.defaultContentValues = defaultValues;
		this.database = database;
	}

	public InsertUpdateTask addTable(String table) {
		this.table = table;
		return this;
	}

	public InsertUpdateTask addSelection(String selection) {
		this.selection = selection;
		return this;
	}

	public InsertUpdateTask addSelectionArgs(String[] selectionArgs) {
		this.selectionArgs = selectionArgs;
		return this;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... arguments) {

		if (selection != null && selectionArgs != null) {

			// Rows matched by selection get only the keys present in contentValues.
			int updated = database.update(table, contentValues, selection, selectionArgs);

			// Zero matched rows is the only trigger for an insert. An update that matches but
			// changes nothing still counts as matched.
			if (updated == 0) {

				// an insert happens, so add the default values to
				// "contentValues" here.
				if (defaultContentValues != null) {
					// Defaults are copied first, so a key already set in contentValues keeps
					// the caller's value.
					ContentValues merged = new ContentValues(defaultContentValues);
					merged.putAll(contentValues);
					contentValues = merged;
				}

				database.insert(table, null, contentValues);
			}
		} else {
			// Without both selection parts nothing is written at all, not even an insert.
			Logs.e(TAG, "selection and selectionArgs must not be null");
		}

		return null;
	}

}
