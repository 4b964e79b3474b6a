/*
 * Looks up one row of the areas table by its _id and builds an Area from it through the shared
 * domain-object lookup in DomainQueries.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.model.Area;

public class AreaQueries {

	public static Area getFacilityById(ISQLiteDatabase db, long id) {
		return DomainQueries.findDomainObjectById(db,
				"SELECT areas._id _id,areas.name,areas.legacyid,areas.description,areas.type,areas.hierarchy,areas.label,areas.md5checksum FROM areas WHERE areas._id = ?",
				id, new Area());
	}

}
