package com.prisaza.dm.android.venuelib.contentproviders;

import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.util.HashMap;
import java.util.Map;

public class StaticDatabaseHelpers
{
	public static Map<String, String> addCustomColumnsToProjectionMap(String[] columnNames, Map<String, String> queryProjectionMap)
	{
		if (columnNames != null)
		{
			if ((queryProjectionMap == null))
				queryProjectionMap = new HashMap<String, String>(columnNames.length * 2);
			for (int i = 0; i < columnNames.length; i++)
			{
				queryProjectionMap.put(columnNames[i], columnNames[i]);
			}
		}
		return queryProjectionMap;

	}
	public static Map<String, String> addCustomColumnsToProjectionMap(int stringArrayResourceID, Map<String, String> queryProjectionMap)
	{
		String[] strings;
		try
		{
			strings = VenueApp.getAppContext().getResources().getStringArray(stringArrayResourceID);
		}
		catch (Exception e)
		{
			return queryProjectionMap;
		}

		queryProjectionMap = addCustomColumnsToProjectionMap(strings, queryProjectionMap);

		return queryProjectionMap;
	}

	/**
	 * add a "where" statement to the map. Use column and value for the parameters.
	 */
	public static void addSelection(String column, String value, Map<String, String> selections)
	{
		if (value != null)
		{
			selections.put(column, value);
		}
	}

	/**
	 * Will convert a multiselect map into a string that can be given to a sql query.<br>
	 * Example: <br>"venues.country LIKE '%german%' AND venues.streetName LIKE 'sample%street' AND venues.streetNumber LIKE '1A'"
	 */
	public static String getFulltextSelectionString(Map<String,String>selections)
	{
		int counter = 0;
		StringBuilder selectionQuery = new StringBuilder();

		for (String selectionColumn: selections.keySet())
		{
			String[] values = selections.get(selectionColumn).split(";");
			for (int i=0; i < values.length; i++ )
			{
				if (counter++ > 0)
				{
					selectionQuery.append(" AND ");
				}
				values[i] = values[i].replaceAll("[']", "");
				values[i] = values[i].replaceAll(" ", "%");
				selectionQuery = selectionQuery.append(selectionColumn).append(" LIKE '").append(values[i]).append("'");
			}
		}
		if (counter > 0)
		{
			selectionQuery.append("");
		}

		return selectionQuery.toString();
	}
}
