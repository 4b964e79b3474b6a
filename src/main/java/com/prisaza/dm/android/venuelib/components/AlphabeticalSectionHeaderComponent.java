package com.prisaza.dm.android.venuelib.components;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * <p>
 * This class takes care of reading the given column of each row in a cursor and it sets a header for
 * each new character.
 * </p>
 * 
 */
public class AlphabeticalSectionHeaderComponent {

    /**
     * <p>Returns the header character for the current row if it starts a new section.</p>
     * 
     * @param cursor The cursor to navigate through.
     * @param column The column whose first character decides the section.
     * @return The header text, or null if the row does not start a new section.
     */
    public static String getHeader(Cursor cursor, int column) {
        // The cursor is left on the row it was given, even when the previous row is read for
        // comparison.
        String header = null;
        if (cursor != null) {
            char ch = getCharacter(cursor, column);

            // The first row always starts a section, so the list never begins without a header.
            if (cursor.getPosition() == 0) {
                header = String.valueOf(ch);
            } else {
                // Requires a position above 0, which the branch guarantees; moveToNext restores
                // the caller's row.
                cursor.moveToPrevious();
                char previousCh = getCharacter(cursor, column);
                cursor.moveToNext();

                // Letters and umlauts are already upper-cased by getCharacter, so "Äpfel" followed
                // by "apfel" compares 'A' with 'A' and gets no header.
                if (Character.toUpperCase(ch) != Character.toUpperCase(previousCh)) {
                    header = String.valueOf(ch);
                } else {
                    header = null;
                }
            }
        }
        return header;
    }

    /**
     * <p>
     * Returns the character that is displayed at a specific column.
     * </p>
     * 
     * @param cursor The cursor positioned at the row to read.
     * @param column The column to read.
     * @return The character for the view at the given row.
     */
    private static char getCharacter(Cursor cursor, int column) {
        String hd = cursor.getString(column);

        // Null and empty values give ' ', which differs from '#', so they form their own section.
        if (TextUtils.isEmpty(hd)) {
            return ' ';
        } else {
            char ch = hd.charAt(0);
            return replaceWrongCharacters(ch);
        }
    }

    /**
     * <p>
     * Replaces special characters with basic equivalents.
     * </p>
     * 
     * @param ch The character to replace.
     * @return The upper case letter, or '#' for anything that is not a letter.
     */
    private static char replaceWrongCharacters(char ch) {
        char newCh = '#';
        /* replace umlauts */
        if (ch == 'Ö' || ch == 'ö') {
            newCh = 'O';
        } else if (ch == 'Ä' || ch == 'ä') {
            newCh = 'A';
        } else if (ch == 'Ü' || ch == 'ü') {
            newCh = 'U';
        } else if (ch >= 'A' && ch <= 'z' && (ch <= 'Z' || ch >= 'a')) {
            newCh = Character.toUpperCase(ch);
        }

        return newCh;
    }
}
