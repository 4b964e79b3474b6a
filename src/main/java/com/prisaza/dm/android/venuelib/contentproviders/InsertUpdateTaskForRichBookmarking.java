package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.prisaza.dm.android.common.util.Logs;

/**
 * <p>
 * The idea of this AsyncTask class is not to wait with the UI thread for
 * inserts and updates into the database. First, the class will try to
 * insert a new entry into the database. If the insert fails, the matching
 * entries will be updated instead.
 * </p>
 * <p>
 * It is necessary to set selectionArgs and selection first. If one of them is
 * missing no inserts or updates will be done in doInBackground().
 * </p>
 */
public class InsertUpdateTaskForRichBookmarking extends AsyncTask<Void, Void, Void> {

	/**
	 * Insert-then-update variant. It suits tables where a duplicate insert is rejected, for
	 * example by a unique constraint.
	 */
	public static final String TAG = "InsertUpdateTask";
	private SQLiteDatabase database;
	private ContentValues contentValues;
	private String selection;
	private String[] selectionArgs;
	private String table;
	private Uri uri;

	public InsertUpdateTaskForRichBookmarking(Uri uri, ContentValues contentValues, SQLiteDatabase database) {
		this.uri = uri;
		this.contentValues = contentValues;
		this.database = database;

	}

	@Override
	protected Void doInBackground(Void... params) {

		// selection and selectionArgs are required even though the insert path does not use them.
		// Without them nothing is written.
		if (selection != null && selectionArgs != null) {

			// SQLiteDatabase.insert reports failure as -1 instead of throwing.
			long newId = database.insert(table, null, contentValues);

			// insert returns -1 if it did not succeed, e.g. because the entry
			// already exists: update it instead
			if (newId == -1) {
				// The update uses the same contentValues, so the matched rows get every column
				// that was meant for the new row.
				database.update(table, contentValues, selection, selectionArgs);
			}
		} else {
			Logs.e(TAG, "selection and selectionArgs must not be null");
		}

		return null;
	}

	/**
	 * @param table the table to set
	 */
	public InsertUpdateTaskForRichBookmarking addTable(String table) {
		this.table = table;
		return this;
	}

	/**
	 * @param selection the selection to set
	 */
	public InsertUpdateTaskForRichBookmarking addSelection(String selection) {
		this.selection = selection;
		return this;
	}

	/**
	 * @param selectionArgs the selectionArgs to set
	 */
	public InsertUpdateTaskForRichBookmarking addSelectionArgs(String[] selectionArgs) {
		this.selectionArgs = selectionArgs;
		return this;
	}
}
