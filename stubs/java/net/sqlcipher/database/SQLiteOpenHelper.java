/* Stand-in for SQLCipher's SQLiteOpenHelper (the library's native part exists only for Android devices): a small working replacement written from its callers. */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

/**
 * Opens (creating if needed) the database named in the constructor under
 * context.getDatabasePath(name) and runs onCreate/onUpgrade when its user_version is lower.
 */
public abstract class SQLiteOpenHelper {

	private final Context context;
	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		this.context = context;
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		if (database != null && database.isOpen()) {
			return database;
		}
		File file = context.getDatabasePath(name);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), password, factory,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		int current = db.getVersion();
		if (current < version) {
			db.beginTransaction();
			try {
				if (current == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, current, version);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}
