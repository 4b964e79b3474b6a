package com.prisaza.dm.android.venuelib.richbookmarking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales rich bookmark photos down for sending.
 */
public class ImageManager {

	/**
	 * Writes a copy of the stored photo fileName, scaled down by about 1/scale, as JPEG into
	 * subFolder of the rich bookmark directory.
	 * @return the scaled copy
	 */
	public static File resizePhotosForSending(int scale, String subFolder, String fileName) throws IOException {
		String folder = BookmarkContentProvider.getFilepathToRichBookmarks();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(folder + fileName, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + folder + fileName);
		}
		File file = new File(folder + subFolder + fileName);
		FileService.getInstance().createNotExistingDirectories(file.getAbsolutePath());
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
		return file;
	}
}
