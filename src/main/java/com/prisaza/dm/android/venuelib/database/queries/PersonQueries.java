/*
 * Declares an empty class in the queries package that holds no queries or other members.
 */
package com.prisaza.dm.android.venuelib.database.queries;

public class PersonQueries {
}
