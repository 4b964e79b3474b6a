/*
 * Declares an empty abstract ContentProvider base; concrete subclasses implement every provider
 * method.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentProvider;

public abstract class NewsProvider extends ContentProvider {
}
