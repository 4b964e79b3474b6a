package com.prisaza.dm.android.venuelib.update.tasks;

import com.prisaza.dm.android.common.database.DatabaseException;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.io.CanceledException;
import com.prisaza.dm.android.common.io.CompressionService;
import com.prisaza.dm.android.common.io.DatabaseInfo;
import com.prisaza.dm.android.common.io.DownloadService;
import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.download.DiffUpdater;
import com.prisaza.dm.android.venuelib.database.queries.DBMetaInfoQueries;
import com.prisaza.dm.android.venuelib.update.plist.UpdatePListService;

import java.io.File;

/**
 * Updates the content database. The local version is dbmetainfo.dbversion. If it is at least the
 * remote minimum version, one diff database (taking that version to the current one, file
 * &lt;database_update_diffdb_file&gt;_&lt;localVersion&gt;) is applied with DiffUpdater; otherwise the
 * full file replaces the database. Nothing is updated while the remote schema version differs
 * from the one this app reads (database_update_schema_version).
 */
public class ContentDatabaseUpdateTask extends UpdateTask {

	/** debug variables **/
	private static final String TAG = "ContentDatabaseUpdateTask";

	/** unique ID of this update task */
	public static int ID = 1;

	private int localVersion;
	private int remoteVersion;
	private int localSchemaVersion;
	private int remoteSchemaVersion;

	/** true: apply a diff database, false: replace the whole file */
	private boolean diffUpdate;

	/** the file to download and where it is extracted to */
	private DatabaseInfo database;

	/**
	 * Reads the versions and chooses between diff and full file.
	 * @param updatePListService pListService to use
	 */
	public ContentDatabaseUpdateTask(UpdatePListService updatePListService) {
		PropertyManager pm = PropertyManager.getInstance();
		remoteVersion = updatePListService.getVersion(pm.getString("database_update_remote_version_key"));
		int remoteMinVersion = updatePListService.getVersion(pm.getString("database_update_remote_minversion_key"));
		remoteSchemaVersion = updatePListService.getVersion(pm.getString("database_update_schema_version_key"));
		localSchemaVersion = pm.getInt("database_update_schema_version");
		try {
			localVersion = DBMetaInfoQueries.getDBMetaInfo(ContentAdapter.getDB()).mDBVersion;
		} catch (DatabaseException e) {
			// no content yet (first run without bundled data): the full file is loaded
			localVersion = 0;
		}
		diffUpdate = remoteMinVersion > 0 && localVersion >= remoteMinVersion;

		String cacheFolder = pm.getString("database_update_cache_subdirectory");
		if (diffUpdate) {
			String diffFile = pm.getString("database_update_diffdb_file");
			// the diff is extracted into the cache folder
			database = new DatabaseInfo(diffFile, diffFile + "_" + localVersion,
					pm.getString("remote_diff_ext"), pm.getString("remote_diff_compression"),
					cacheFolder, pm.getString("database_location_content"), cacheFolder,
					pm.getString("database_update_diffs_url"));
		} else {
			database = new DatabaseInfo(VenueApp.getAppContext().getString(R.string.CONTENT_DATABASE_NAME),
					pm.getString("database_update_fullcontent_file"),
					pm.getString("remote_content_ext"), pm.getString("remote_content_compression"),
					pm.getString("database_subfolder"), pm.getString("database_location_content"), cacheFolder,
					pm.getString("remote_update_url"));
		}
		database.print();
	}

	/**
	 * Needed if the remote version is newer and has the schema this app reads.
	 */
	@Override
	public boolean needsUpdate() {
		Logs.d(TAG, toString());
		return localSchemaVersion == remoteSchemaVersion && localVersion < remoteVersion;
	}

	/**
	 * Returns remote file size
	 */
	@Override
	public long getDownloadSize() {
		return NetworkService.getInstance().getSize(getRemotePath());
	}

	/**
	 * URL of the chosen file: the diff or the full database.
	 */
	String getRemotePath() {
		return database.getRemotePath();
	}

	/**
	 * Downloads the chosen file and installs it.
	 */
	@Override
	public boolean processUpdate(IProgressReceiver progressReceiver) {
		// required_free_space (MB) must be free where the database goes
		long free = new File(FileService.getInstance().getPath(database.getLocalPath(), "")).getUsableSpace();
		if (free < PropertyManager.getInstance().getInt("required_free_space") * 1024L * 1024L) {
			throw new FileException(FileException.IO_EXCEPTION, "less than required_free_space free: " + free);
		}
		progressReceiver.setProgress(VenueApp.getAppContext().getString(R.string.update_download) + "  " + getTaskName(), 0, true);
		String location = DownloadService.getInstance().downloadFile(getRemotePath(),
				database.getLocalPath(), database.getDownloadPath(), progressReceiver);
		database.setLocalPath(location);

		progressReceiver.setProgress(VenueApp.getAppContext().getString(R.string.update_save) + "  " + getTaskName(), 0, false);
		boolean success;
		if (diffUpdate) {
			success = extract(progressReceiver) && applyDiff(progressReceiver);
		} else {
			ContentAdapter.close();
			success = extract(progressReceiver);
			if (success) {
				PropertyManager.getInstance().setString("database_location_content", location);
			}
		}

		// delete the downloaded and extracted temporary files
		FileService.getInstance().delete(location, database.getCacheFolder());
		return success;
	}

	/**
	 * Extracts the download into the database's sub folder.
	 */
	private boolean extract(IProgressReceiver progressReceiver) {
		try {
			CompressionService serv = database.getCompressionService(database.getDatabaseFile(), progressReceiver);
			serv.extractInputStream(database.getLocalPath(), database.getSubFolder(), database.getDownloadPath());
			return true;
		} catch (CanceledException e) {
			throw e;
		} catch (Exception e) {
			Logs.e(TAG, "Exception [" + e.getMessage() + "]");
			return false;
		}
	}

	/**
	 * Applies the extracted diff database and records the new version in dbmetainfo.
	 */
	private boolean applyDiff(IProgressReceiver progressReceiver) {
		String diffPath = new File(FileService.getInstance().getPath(database.getLocalPath(), database.getSubFolder()),
				database.getDatabaseFile()).getPath();
		ISQLiteDatabase db = ContentAdapter.getDB();
		if (!new DiffUpdater(db, progressReceiver).applyDiff(diffPath)) {
			return false;
		}
		return DBMetaInfoQueries.setLocalVersion(db, DBMetaInfoQueries.getDBMetaInfo(db).mDBName, remoteVersion);
	}

	/**
	 * Returns the name of this update task as defined in the string file
	 */
	@Override
	public String getTaskName() {
		return VenueApp.getAppContext().getString(R.string.update_content_data_label);
	}

	@Override
	public String toString() {
		return getClass().getName() + " localVersion:" + localVersion + " remoteVersion:" + remoteVersion
				+ " localSchema:" + localSchemaVersion + " remoteSchema:" + remoteSchemaVersion + " diff:" + diffUpdate;
	}

	@Override
	public int getTaskId() {
		return ID;
	}
}
