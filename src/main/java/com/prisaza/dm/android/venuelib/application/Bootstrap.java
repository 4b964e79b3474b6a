/*
 * Static setup hooks for the database and map settings; only the booth reset does any work,
 * setting booth_id to null on every exhibitors row.
 */
package com.prisaza.dm.android.venuelib.application;

import android.content.Context;

import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;

public class Bootstrap {

    public static void bootstrapDatabase() {
    }

    public static void bootstrapDatabaseChangeBoothID() {
        ContentAdapter.getDB().execSQL("UPDATE exhibitors SET booth_id = null");
    }

    public static void bootstrapMapSetting(Context cxt) {
    }

}
