/*
 * Holds the names, extensions and folders of one database and builds from them the local file
 * name, the compressed file name, the download path and the remote path. The constructor makes
 * sure both extensions start with a dot. getCompressionService uses the two extensions to pick the
 * service that handles the compressed download.
 */
package com.prisaza.dm.android.common.io;

import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;

/**
 * Database information to be used when dealing with std. databases
 */
public class DatabaseInfo {

	private String TAG = "DatabaseInfo";

	private String _strLocalName = "";
	private String _strRemoteName = "";
	private String _strSubFolder = "";

	private String _strLocalPath = "";
	private String _strRemotePath = "";
	private String _strExtension = "";
	/**
	 * Used when the constructor gets a null or empty compression extension; the file extension
	 * stays empty in that case.
	 */
	private String _strCompressionExtension = ".zip";
	private String _strCachePath = "";

	public DatabaseInfo(String strDatabaseName, String strRemoteName,
			String strExtension, String strCompressionExtension,
			String strSubFolder, String strLocalPath, String strCachePath,
			String strRemotePath) {

		// Adds a leading dot if one is missing, so "db" and ".db" both become ".db"; null or empty
		// input keeps the default and is only logged.
		if ((strExtension != null) && (strExtension.length() > 0)) {
			_strExtension = strExtension.startsWith(".") ? strExtension : "."
					+ strExtension;
		} else {
			Logs.i(TAG, "Attempting to pass [" + strExtension
					+ "] into extension.");
		}

		if ((strCompressionExtension != null)
				&& (strCompressionExtension.length() > 0)) {
			_strCompressionExtension = strCompressionExtension
					.startsWith(".") ? strCompressionExtension : "."
					+ strCompressionExtension;
		} else {
			Logs.i(TAG, "Attempting to pass ["
					+ strCompressionExtension + "] into extension.");
		}

		// These values are stored as given, so a null here shows up as "null" when the getters
		// concatenate it.
		_strSubFolder = strSubFolder;
		_strLocalName = strDatabaseName;
		_strRemoteName = strRemoteName;
		_strLocalPath = strLocalPath;

		_strCachePath = strCachePath;
		_strRemotePath = strRemotePath;
	}

	private DatabaseInfo() {
	}

	public String getCompressedFile() {
		// For example, name "data", extension ".db" and the default compression give
		// "data.db.zip".
		return _strLocalName + _strExtension + _strCompressionExtension;
	}

	public String getDownloadPath() {

		// The cache folder is joined to the file name with a slash; for example, "/c" gives
		// "/c/data.db.zip".
		return getCacheFolder() + "/" + getCompressedFile();
	}

	public String getDatabaseFile() {

		return _strLocalName + _strExtension;
	}

	public String getLocalPath() {
		return _strLocalPath;

	}

	public void setLocalPath(String input) {
		_strLocalPath = input;
	}

	public String getSubFolder() {
		return _strSubFolder;
	}

	private String getExtension() {
		return _strExtension;
	}

	public String getRemotePath() {
		// The remote path and remote name are concatenated with no separator, so the remote path
		// must end with its own separator; for example, "dir/" + "remote" + ".db" + ".zip" gives
		// "dir/remote.db.zip".
		return _strRemotePath + _strRemoteName + _strExtension
				+ _strCompressionExtension;
	}

	public String getCacheFolder() {
		return _strCachePath;
	}

	public CompressionService getCompressionService(String strDestinationFile,
	    IProgressReceiver receiver) throws Exception {
		CompressionService service = null;
		// The extension checks ignore case. ".lzma" gives an LzmaService, which is replaced by a
		// TarService when the file extension is ".tar"; ".zip" gives a ZipService; any other
		// compression extension throws.
		if (_strCompressionExtension.equalsIgnoreCase(".lzma")) {
			service = new LzmaService(strDestinationFile, receiver);

			if (_strExtension.equalsIgnoreCase(".tar")) {
				service = new TarService(strDestinationFile, receiver);
			}
		}

		if (_strCompressionExtension.equalsIgnoreCase(".zip")) {
			service = new ZipService(strDestinationFile, receiver);
		}

		if (service == null) {
			throw new Exception("Compression Service not Found...");
		}

		return service;
	}

	public void print() {
		Logs.i(TAG, "----------------------------------------------------");
		Logs.i(TAG, "Name: [" + _strLocalName + "]");
		Logs.i(TAG, "File: [" + getDatabaseFile() + "]");
		Logs.i(TAG, "Ext: [" + getExtension() + "]");
		Logs.i(TAG, "Local: [" + getLocalPath() + "]");
		Logs.i(TAG, "Cache: [" + getCacheFolder() + "]");
		Logs.i(TAG, "Remote: [" + getRemotePath() + "]");

		Logs.i(TAG, "----------------------------------------------------");
	}
}
