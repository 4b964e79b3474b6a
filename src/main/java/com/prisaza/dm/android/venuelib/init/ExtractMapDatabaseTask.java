/*
 * Copies the map database out of the assets, but only when the map_availability property is true
 * and the database is missing; with the map disabled, needsInit is false. processInit always
 * reports true, and MapAdapter.checkDatabase decides success.
 */
package com.prisaza.dm.android.venuelib.init;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.adapters.MapAdapter;

public class ExtractMapDatabaseTask extends InitTask {

	@Override
	public boolean needsInit() {
		boolean val = PropertyManager.getInstance().getBoolean("map_availability")
				&& !MapAdapter.existsDatabase();
		Logs.d(this, "Map needsInit:" + val);
		return val;
	}

	@Override
	public boolean processInit(IProgressReceiver progressReceiver) {
		Logs.d(this, "ProcessInit called.");
		MapAdapter.copyDatabaseFromAssets(progressReceiver);
		return true;
	}

	@Override
	public boolean initSuccessful() {
		boolean val = MapAdapter.checkDatabase();
		Logs.d(this, "InitSuccessful:" + val);
		return val;
	}
}
