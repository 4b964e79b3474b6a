/*
 * Holds a single parse(Context) method with an empty body.
 */
package com.prisaza.dm.android.venuelib.xmlparser.util;

import android.content.Context;

public class FragmentParser {

    public void parse(Context con){};



}
