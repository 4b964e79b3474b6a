/* Stand-in for SQLCipher's net.sqlcipher.Cursor (the library's native part exists only for Android devices): a small working replacement written from its callers. */
package net.sqlcipher;

/**
 * The cursor type the SQLCipher stand-in returns; an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
