package com.prisaza.dm.android.common.io;

import android.content.Context;

import com.prisaza.dm.android.common.lzma.ProgressInputStream;
import com.prisaza.dm.android.common.util.IProgressReceiver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.LZMAInputStream;

/**
 * Unpacks ".lzma" files (LZMA "alone" format, as written by xz --format=lzma) into a FileService
 * location. The result is named by destinationName; progress counts the packed bytes read.
 */
public class LzmaService extends CompressionService {

	public static final String EXTENSION = ".lzma";

	protected String destinationName;
	protected IProgressReceiver progressReceiver;
	protected String message;

	public LzmaService(String destinationName, IProgressReceiver progressReceiver) {
		this(destinationName, progressReceiver, null);
	}

	public LzmaService(String destinationName, IProgressReceiver progressReceiver, String message) {
		this.destinationName = destinationName;
		this.progressReceiver = progressReceiver;
		this.message = message;
	}

	/**
	 * Opens the asset name + ".lzma", e.g. "content.sqlite3.lzma".
	 */
	@Override
	public InputStream getInputStreamFromAssets(Context context, String name) throws IOException {
		return context.getAssets().open(name + EXTENSION);
	}

	/**
	 * Writes the unpacked stream to targetDirectory/destinationName.
	 */
	@Override
	public long extractInputStream(String targetLocation, String targetDirectory, InputStream in) throws IOException {
		return extract(in, FileService.getInstance().getPath(targetLocation, targetDirectory + "/" + destinationName));
	}

	/**
	 * Unpacks the file inputFile of targetLocation. An inner ".tar" is written next to inputFile
	 * without ".lzma", where TarService unpacks it; anything else goes to
	 * targetDirectory/destinationName.
	 */
	@Override
	public long extractInputStream(String targetLocation, String targetDirectory, String inputFile) throws IOException {
		String unpacked = inputFile.replace(EXTENSION, "");
		String target = unpacked.endsWith(TarService.EXTENSION) ? unpacked : targetDirectory + "/" + destinationName;
		InputStream in = FileService.getInstance().getInputStream(targetLocation, inputFile);
		return extract(in, FileService.getInstance().getPath(targetLocation, target));
	}

	private long extract(InputStream in, String targetPath) throws IOException {
		FileService.getInstance().createNotExistingDirectories(targetPath);
		InputStream lzma = null;
		OutputStream out = null;
		try {
			lzma = new LZMAInputStream(new ProgressInputStream(in, message, progressReceiver));
			out = new BufferedOutputStream(new FileOutputStream(new File(targetPath)));
			return FileService.copy(lzma, out, null);
		} finally {
			FileService.closeQuietly(out);
			FileService.closeQuietly(lzma != null ? lzma : in);
		}
	}
}
