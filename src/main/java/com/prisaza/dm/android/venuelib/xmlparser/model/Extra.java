/*
 * Holds one id/value pair parsed from the attributes of an extra element. Both attributes are
 * required, so Simple XML rejects an element missing either one. The value passes through
 * VenueApp.str; the id is kept as given.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model;

import com.prisaza.dm.android.venuelib.application.VenueApp;

import org.simpleframework.xml.Attribute;

public class Extra
{
	@Attribute(name = "value", required = true)
	private String	value;

	@Attribute(name = "id", required = true)
	private String	id;

	public Extra(@Attribute(name = "value", required = true) String value, @Attribute(name = "id", required = true) String id)
	{
		this.value = VenueApp.str(value);
		this.id = id;
	}

	public  String getId()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}
}
