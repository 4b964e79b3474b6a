package com.prisaza.dm.android.common.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Extracts a packed file into a FileService location and directory.
 */
public interface ICopyDataBase {

	/**
	 * Opens the packed form of the named file from the assets.
	 */
	InputStream getInputStreamFromAssets(Context context, String name) throws IOException;

	/**
	 * Extracts the stream into targetDirectory inside targetLocation; returns the bytes written.
	 */
	long extractInputStream(String targetLocation, String targetDirectory, InputStream in) throws IOException;

	/**
	 * Extracts inputFile (a path inside targetLocation) into targetDirectory inside targetLocation.
	 */
	long extractInputStream(String targetLocation, String targetDirectory, String inputFile) throws IOException;
}
