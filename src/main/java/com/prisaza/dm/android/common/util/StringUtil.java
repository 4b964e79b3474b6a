package com.prisaza.dm.android.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	/**
	 * Joins the items with the separator between them, e.g. {"a","b"} and "," give "a,b". A null
	 * array gives "".
	 */
	public static String arrayToString(String[] array, String separator) {
		StringBuilder result = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					result.append(separator);
				}
				result.append(array[i]);
			}
		}
		return result.toString();
	}

	public static String checkForNull(String value) {
		return (value == null) ? "" : value;
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it; a read error ends the text there.
	 */
	public static String convertStreamToString(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logs.e("StringUtil", e.toString());
			try { in.close(); } catch (IOException ignored) { }
			return new String(out.toByteArray());
		}
	}

	/**
	 * Display form of a name: line breaks and runs of white space become one space, ends are
	 * trimmed; null gives "".
	 */
	public static String stringFormatter(String value) {
		return (value == null) ? "" : value.replaceAll("\\s+", " ").trim();
	}

	public static String[] convertArrayToStringArray(Object[] array) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = String.valueOf(array[i]);
		}
		return result;
	}
}
