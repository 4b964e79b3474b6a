/*
 * Copies the content database out of the assets when it does not exist yet, reporting progress to
 * the receiver. processInit always returns true, so real success is judged afterwards by
 * initSuccessful through ContentAdapter.checkDatabase.
 */
package com.prisaza.dm.android.venuelib.init;

import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;

public class ExtractContentDatabaseTask extends InitTask {

	@Override
	public boolean needsInit() {
		boolean val = !ContentAdapter.existsDatabase();
		Logs.d(this, "needsInit:" + val);
		return val;
	}

	@Override
	public boolean processInit(IProgressReceiver progressReceiver) {
		Logs.d(this, "processInit called.");
		ContentAdapter.copyDatabaseFromAssets(progressReceiver);
		return true;
	}

	@Override
	public boolean initSuccessful() {
		boolean val = ContentAdapter.checkDatabase();
		Logs.d(this, "initSuccessful:" + val);
		return ContentAdapter.checkDatabase();
	}

}
