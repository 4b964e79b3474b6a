package com.prisaza.dm.android.common.io;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.IProgressReceiver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Files addressed by a location name plus a relative path. The location names are the values
 * used in venue.properties.
 */
public class FileService {

	/** Bundled assets (read only). */
	public static final String ASSETS = "assets";
	/** The app's private files folder. */
	public static final String INTERNAL = "internal";
	/** The app's folder on external storage. */
	public static final String EXTERNAL = "external";
	/** The public downloads folder on external storage. */
	public static final String PUBLIC = "public";
	/** Resources addressed as "/type/name", e.g. "/raw/menu". */
	public static final String RESOURCE = "resource";
	/** The path is a URL. */
	public static final String WEB = "web";
	/** The static content: properties static_page_location and static_page_data_path. */
	public static final String STATIC_PAGE = "staticpage";

	private static final String ASSET_URL = "file:///android_asset/";
	private static final int PROGRESS_STEP = 64 * 1024;

	private static FileService instance;

	private Context context;

	/**
	 * Sets the context used from now on and returns the singleton.
	 */
	public static FileService getInstance(Context context) {
		Context app = context.getApplicationContext();
		getInstance().context = (app != null) ? app : context;
		return instance;
	}

	/**
	 * Without an earlier getInstance(Context) the application context is used.
	 */
	public static FileService getInstance() {
		if (instance == null) {
			instance = new FileService();
		}
		return instance;
	}

	private Context getContext() {
		return (context != null) ? context : CommonApp.getAppContext();
	}

	/**
	 * E.g. 1536 gives "1.5 KB".
	 */
	public static String getFormattedFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format("%.1f %s", value, units[unit]);
	}

	/**
	 * External locations need mounted external storage; the others are always available.
	 */
	public boolean checkLocationAvailable(String location) {
		if (EXTERNAL.equals(location) || PUBLIC.equals(location)) {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}
		return true;
	}

	/**
	 * Absolute path for the folder locations INTERNAL, EXTERNAL and PUBLIC; a path ending with "/"
	 * keeps it. Other locations have no path and throw FileException.
	 */
	public String getPath(String location, String path) {
		return join(getDirectory(location).getAbsolutePath(), path);
	}

	/**
	 * Like getPath, and creates the folder of the result (the result itself if path is empty).
	 */
	public String getPathAndCreateIfNotExists(String location, String path) {
		String result = getPath(location, path);
		createNotExistingDirectories(TextUtils.isEmpty(path) ? result + "/" : result);
		return result;
	}

	/**
	 * Creates the folders of a file path; a path ending with "/" is itself a folder.
	 */
	public void createNotExistingDirectories(String path) {
		File file = new File(path);
		File dir = path.endsWith("/") ? file : file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * URL usable by a WebView or Uri.parse; a path ending with "/" keeps it.
	 */
	public String getURL(String location, String path) {
		if (ASSETS.equals(location)) {
			return ASSET_URL + stripSlash(path);
		}
		if (RESOURCE.equals(location)) {
			return "android.resource://" + getContext().getPackageName() + "/" + stripSlash(path);
		}
		if (WEB.equals(location)) {
			return path;
		}
		return "file://" + getPath(location, path);
	}

	public Uri getUri(String location, String path) {
		return Uri.fromFile(new File(getPath(location, path)));
	}

	/**
	 * A missing file throws FileException: FILE_NOT_FOUND_EXCEPTION in the assets,
	 * FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION elsewhere.
	 */
	public InputStream getInputStream(String location, String path) {
		if (STATIC_PAGE.equals(location)) {
			PropertyManager properties = PropertyManager.getInstance();
			return getInputStream(properties.getString("static_page_location", ASSETS),
					properties.getString("static_page_data_path", "") + path);
		}
		if (ASSETS.equals(location)) {
			try {
				return getContext().getAssets().open(stripSlash(path));
			} catch (IOException e) {
				throw new FileException(FileException.FILE_NOT_FOUND_EXCEPTION, "asset not found: " + path);
			}
		}
		try {
			if (RESOURCE.equals(location)) {
				// "/raw/menu" -> type raw, name menu
				String[] parts = stripSlash(path).split("/");
				Resources resources = getContext().getResources();
				int id = resources.getIdentifier(parts[1], parts[0], getContext().getPackageName());
				if (id == 0) {
					throw new IOException("no resource " + path);
				}
				return resources.openRawResource(id);
			}
			if (WEB.equals(location)) {
				return new URL(path).openStream();
			}
			return new FileInputStream(getPath(location, path));
		} catch (IOException e) {
			throw new FileException(FileException.FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION,
					"file not found: " + location + " " + path + " (" + e.getMessage() + ")");
		}
	}

	/**
	 * The whole file as UTF-8 text.
	 */
	public String getFileContent(String location, String path) {
		try {
			return new String(readBytes(getInputStream(location, path)), "UTF-8");
		} catch (IOException e) {
			throw new FileException(FileException.IO_EXCEPTION, e.getMessage());
		}
	}

	/**
	 * Image dataPath + name drawn for the given screen density; null for an empty name or an
	 * unreadable image.
	 */
	public Drawable getDrawableFromFile(String location, String dataPath, String name, int densityDpi) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		try {
			byte[] data = readBytes(getInputStream(location, join(dataPath, name)));
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
			drawable.setTargetDensity(densityDpi);
			return drawable;
		} catch (IOException e) {
			return null;
		} catch (FileException e) {
			return null;
		}
	}

	/**
	 * Writes the stream to path in location, creating folders. Progress goes to the receiver as
	 * bytes written; a cancel request throws CanceledException.
	 */
	public void saveFile(String location, String path, InputStream in, IProgressReceiver receiver) {
		File file = new File(getPath(location, path));
		createNotExistingDirectories(file.getAbsolutePath());
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			copy(in, out, receiver);
		} catch (IOException e) {
			throw new FileException(FileException.IO_EXCEPTION, e.getMessage() + " file:" + file);
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Deletes a file or a whole folder; false if nothing was deleted.
	 */
	public boolean delete(String location, String path) {
		return delete(new File(getPath(location, path)));
	}

	private boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	private File getDirectory(String location) {
		Context c = getContext();
		File dir = null;
		if (INTERNAL.equals(location)) {
			return c.getFilesDir();
		}
		if (EXTERNAL.equals(location) || PUBLIC.equals(location)) {
			if (checkLocationAvailable(location)) {
				dir = EXTERNAL.equals(location) ? c.getExternalFilesDir(null)
						: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			}
			if (dir == null) {
				throw new FileException(FileException.EXTERNAL_STORAGE_NOT_MOUNTED_EXCEPTION,
						"external storage not mounted");
			}
			return dir;
		}
		throw new FileException(FileException.FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION,
				"no folder for location " + location);
	}

	/**
	 * Copies all bytes; with a receiver, reports the count and honours cancel requests.
	 */
	static long copy(InputStream in, OutputStream out, IProgressReceiver receiver) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		long reported = 0;
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			total += count;
			if (receiver != null && total - reported >= PROGRESS_STEP) {
				if (receiver.isTaskToBeCanceled()) {
					throw new CanceledException();
				}
				receiver.setProgress(null, (int) total, false);
				reported = total;
			}
		}
		out.flush();
		return total;
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out, null);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	private static String stripSlash(String path) {
		return (path != null && path.startsWith("/")) ? path.substring(1) : path;
	}

	/**
	 * Joins folder and relative path with one "/"; a null or empty path gives the folder.
	 */
	private static String join(String folder, String path) {
		path = stripSlash(path);
		if (TextUtils.isEmpty(path)) {
			return (folder == null) ? "" : folder;
		}
		if (TextUtils.isEmpty(folder)) {
			return path;
		}
		return folder.endsWith("/") ? folder + path : folder + "/" + path;
	}
}
