package com.prisaza.dm.android.common.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/*********************************************************************
 * 
 * Helper class that offers several useful methods for the display handling of strings.
 * 
 * 
 *********************************************************************
 */
public final class FormatHelper
{
	/**
	 * Replaces the newline escape sequence with a html line break
	 * 
	 * @param str
	 *            string to be edited
	 * @return the edited string
	 */
	public static final String handleLineBreakAndNull(String str)
	{
		// A null input becomes "" instead of throwing.
		if (str == null)
			str = "";
		else
		{
			// Newlines become <br /> so that fromHtml keeps them as line breaks. toString() then
			// drops other tags and decodes entities into plain text.
			Spanned stx = Html.fromHtml(str.replaceAll("\\n", "<br />"));
			str = stx.toString();
		}

		return str;
	}

	/**
	 * Generates a android spanned NOTE: NEED to escape the string handleLineBreakAndNull()
	 * 
	 * @param str
	 *            string to escape
	 * @return the generated spanned
	 */
	public static final Spanned getMarkupText(String str)
	{
		if (str == null)
		{
			return Html.fromHtml("");
		}
		return Html.fromHtml(str);
	}

	/**
	 * Concatenates two strings delimited by a comma
	 * 
	 * @param str1
	 *            the first string
	 * @param str2
	 *            the second string
	 * @return the concatenated string
	 */
	public static final String concatenateStrings(String str1, String str2)
	{
		// TextUtils.isEmpty treats null and "" alike. ("a", null) gives "a" and ("a", "b") gives
		// "a, b".
		StringBuilder buff = new StringBuilder();

		if (!TextUtils.isEmpty(str1))
			buff.append(str1);

		if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2))
			buff.append(", ");

		if (!TextUtils.isEmpty(str2))
			buff.append(str2);

		return buff.toString();
	}

	/**
	 * Concatenates a list of strings
	 * 
	 * THE STRINGS ARE ESCAPED WITH A BLANK VIA handleLineBreakAndNull()
	 * 
	 * @param str
	 *            list of strings to concatenate
	 * @return the result string
	 */
	public static final String concat(String... str)
	{
		return concatWithDelimiter(" ", str);
	}

	/**
	 * Concatenates a list of strings
	 * 
	 * THE STRINGS ARE ESCAPED WITH THE GIVEN DELIMITER VIA handleLineBreakAndNull()
	 * 
	 * @param str
	 *            list of strings to concatenate
	 * @return the result string
	 */
	public static final String concatWithDelimiter(String delimiter, String... str)
	{
		String newString = "";
		boolean appended = false;
		for (int i = 0; i < str.length; i++)
		{
			// The delimiter depends on the raw inputs, not the processed ones, and goes only
			// between non-empty entries, skipping empty ones. ("a", "", "b") gives "a b".
			if (!TextUtils.isEmpty(str[i]))
			{
				if (appended)
					newString += delimiter;
				appended = true;
			}
			newString += handleLineBreakAndNull(str[i]);
		}
		return newString;
	}
}
