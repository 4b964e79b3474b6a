/*
 * A titled group of MenuItem entries inside a Menu, filled by Simple XML through its constructor.
 * The title passes through VenueApp.str, the items list is kept as parsed, and the optional id may
 * be null.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model;

import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class MenuSection
{
	private String title;
	private List<MenuItem> items;
	private String id;

	public MenuSection(@Attribute(name = "title") String title,
			@ElementList(name = "items") List<MenuItem> items,
			@Attribute(required = false, name = "id") String id)
	{
		this.title = VenueApp.str(title);
		this.items = items;
		this.id = id;
	}

	@Attribute(name = "title")
	public String getTitle()
	{
		return title;
	}

	@ElementList(name = "items")
	public List<MenuItem> getItems()
	{
		return items;
	}
	
	@Attribute(required = false, name = "id")
	public String getId() {
		return id;
	}
}
