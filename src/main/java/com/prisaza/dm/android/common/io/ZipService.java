/*
 * Reads a zip from an asset named name + ".zip", from a file in a location, or from any stream,
 * and writes each file entry under the target folder, creating folders as needed. A wrapper stream
 * counts the zipped bytes the ZipInputStream pulls, and that count is the progress, measured
 * against available() taken before reading. An entry whose canonical path lies outside the target
 * folder stops extraction with an IOException. The result is the number of unpacked bytes written.
 */
package com.prisaza.dm.android.common.io;

import android.content.Context;

import com.prisaza.dm.android.common.util.IProgressReceiver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips into a folder of a FileService location; the entries keep their names. Progress counts
 * the zipped bytes read, reported after each entry.
 */
public class ZipService extends CompressionService {

	public static final String EXTENSION = ".zip";

	private IProgressReceiver progressReceiver;

	/**
	 * The entries name the files, so destinationName is not needed.
	 */
	public ZipService(String destinationName, IProgressReceiver progressReceiver) {
		this.progressReceiver = progressReceiver;
	}

	@Override
	public InputStream getInputStreamFromAssets(Context context, String name) throws IOException {
		return context.getAssets().open(name + EXTENSION);
	}

	@Override
	public long extractInputStream(String targetLocation, String targetDirectory, String inputFile) throws IOException {
		return extractInputStream(targetLocation, targetDirectory,
				FileService.getInstance().getInputStream(targetLocation, inputFile));
	}

	@Override
	public long extractInputStream(String targetLocation, String targetDirectory, InputStream in) throws IOException {
		// The trailing "/" makes the target itself be created as a folder.
		File folder = new File(FileService.getInstance().getPathAndCreateIfNotExists(targetLocation, targetDirectory + "/"));
		// A one-element array lets the anonymous stream below update a count that this method
		// reads.
		final long[] read = new long[1];
		if (progressReceiver != null) {
			progressReceiver.setMax(in.available());
		}
		ZipInputStream zip = new ZipInputStream(new FilterInputStream(in) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int count = super.read(b, off, len);
				read[0] += Math.max(count, 0);
				return count;
			}
		});
		long total = 0;
		String folderPath = folder.getCanonicalPath();
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(folder, entry.getName());
				String filePath = file.getCanonicalPath();
				// Canonical paths resolve ".." and links, so an entry such as "../x" lands outside
				// folderPath and is rejected. The separator check stops "/data/out2" from passing
				// as a child of "/data/out".
				if (!filePath.equals(folderPath) && !filePath.startsWith(folderPath + File.separator)) {
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// The parent is made because a zip may list a file before its folder entry, or
				// without one.
				file.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					// copy reads to the end of the current entry only; total adds up the unpacked
					// bytes of all the files.
					total += FileService.copy(zip, out, null);
				} finally {
					out.close();
				}
				if (progressReceiver != null) {
					progressReceiver.setProgress(null, (int) read[0], false);
				}
			}
		} finally {
			// Closing the zip stream also closes in.
			zip.close();
		}
		return total;
	}
}
