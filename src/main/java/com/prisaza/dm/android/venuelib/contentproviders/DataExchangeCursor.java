package com.prisaza.dm.android.venuelib.contentproviders;

import android.database.AbstractCursor;
import android.os.Bundle;

/**
 * Empty cursor that only carries a Bundle from a content provider to its (in-process) caller:
 * respond(extras) stores it, getExtras() returns it.
 */
public class DataExchangeCursor extends AbstractCursor {

	private Bundle extras = Bundle.EMPTY;

	@Override
	public Bundle respond(Bundle extras) {
		this.extras = extras;
		return extras;
	}

	@Override
	public Bundle getExtras() {
		return extras;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public String[] getColumnNames() {
		return new String[0];
	}

	@Override
	public String getString(int column) {
		return null;
	}

	@Override
	public short getShort(int column) {
		return 0;
	}

	@Override
	public int getInt(int column) {
		return 0;
	}

	@Override
	public long getLong(int column) {
		return 0;
	}

	@Override
	public float getFloat(int column) {
		return 0;
	}

	@Override
	public double getDouble(int column) {
		return 0;
	}

	@Override
	public boolean isNull(int column) {
		return true;
	}
}
