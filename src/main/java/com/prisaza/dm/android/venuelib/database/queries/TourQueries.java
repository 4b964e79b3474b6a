/*
 * Reads tours and tourpoints with fixed SQL. Single-object lookups hand a fresh Tour or Tourpoint
 * and a one-row query to DomainQueries, which fills it. Tourpoint lists are returned as raw
 * cursors from VenueStatements, so the caller must close them and check them for null. Every query
 * exposes the id as _id. Tourpoints are joined through tours_tourpoints and ordered by
 * tourpoint_index, which gives their sequence within a tour.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.model.Tour;
import com.prisaza.dm.android.venuelib.model.Tourpoint;

public class TourQueries {

	public static Tour getTourByID( ISQLiteDatabase database, long tourID ) {
		Tour tour = new Tour();
		tour = DomainQueries.findDomainObjectById( database, "SELECT tours.id AS _id,tours.name,tours.description,tours.duration_text,tours.tour_number,tours.md5checksum FROM tours WHERE tours.id = ?" , tourID, tour );
		return tour;
	}
	
	/**
	 * The query has neither WHERE nor ORDER BY, so the tour returned is whichever row the database
	 * yields first.
	 */
	public static Tour getFirstTourInTable( ISQLiteDatabase database ) {
		Tour aTour = new Tour();
		aTour = DomainQueries.findDomainObject( database, "SELECT tours.id AS _id,tours.name,tours.description,tours.duration_text,tours.tour_number,tours.md5checksum FROM tours" , aTour );
		return aTour;
	}
	
	public static Tour getTourByName( ISQLiteDatabase database, String tourName ) {
		Tour tour = new Tour();
		tour = DomainQueries.findDomainObjectByName( database, "SELECT tours.id AS _id,tours.name,tours.description,tours.duration_text,tours.tour_number,tours.md5checksum FROM tours WHERE tours.name = ?" , tourName, tour );
		return tour;
	}
	
	/**
	 * The tour id is bound as text. Only tourpoints linked to this tour in tours_tourpoints are
	 * returned, in tourpoint_index order.
	 */
	public static Cursor getTourpointsByTourID( ISQLiteDatabase database, long tourID ) {
		final String[] selectionArgs = { String.valueOf( tourID ) };
		return VenueStatements.rawQuery( database, "SELECT tourpoints.id AS _id,tourpoints.name,tourpoints.description,tourpoints.type,tourpoints.objectid,tourpoints.area_legacyid,tourpoints.area_name,tourpoints.geo_id,tourpoints.location_name,tourpoints.x,tourpoints.y,tourpoints.z,tourpoints.floor,tourpoints.md5checksum FROM tourpoints,tours_tourpoints WHERE (tourpoints.id = tours_tourpoints.tourpoint_id AND tours_tourpoints.tour_id = ? ) ORDER BY tours_tourpoints.tourpoint_index" , selectionArgs );
	}
	
	public static Tourpoint getTourpointByID( ISQLiteDatabase database, long tourpointID ) {
		Tourpoint aTourpoint = new Tourpoint();
		aTourpoint = DomainQueries.findDomainObjectById( database, "SELECT tourpoints.id AS _id,tourpoints.name,tourpoints.description,tourpoints.type,tourpoints.objectid,tourpoints.area_legacyid,tourpoints.area_name,tourpoints.geo_id,tourpoints.location_name,tourpoints.x,tourpoints.y,tourpoints.z,tourpoints.floor,tourpoints.md5checksum FROM tourpoints WHERE tourpoints.id = ?" , tourpointID, aTourpoint );
		return aTourpoint;
	}
	
	/**
	 * The inner join leaves out tourpoints linked to no tour, and a tourpoint linked to two tours
	 * appears twice. Ordering by tourpoint_index mixes the positions of different tours.
	 */
	public static Cursor getAllTourpointsInTable( ISQLiteDatabase database ) {
		return VenueStatements.rawQuery( database, "SELECT tourpoints.id AS _id,tourpoints.name,tourpoints.description,tourpoints.type,tourpoints.objectid,tourpoints.area_legacyid,tourpoints.area_name,tourpoints.geo_id,tourpoints.location_name,tourpoints.x,tourpoints.y,tourpoints.z,tourpoints.floor,tourpoints.md5checksum FROM tourpoints,tours_tourpoints WHERE tourpoints.id = tours_tourpoints.tourpoint_id ORDER BY tours_tourpoints.tourpoint_index" );
	}
	
	

}
