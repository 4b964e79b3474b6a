/*
 * One menu entry built by Simple XML through constructor injection: title and subTitle pass
 * through VenueApp.str, while action, image and id are stored as parsed. The Action decides what
 * selecting the entry does; id is optional and may be null.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model;

import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class MenuItem
{
	private String title;
	private String subTitle;
	
	private Action action;
	private String image;
	private String id;

	/**
	 * The id parameter is optional, so an item without an id attribute still parses, with id left
	 * null.
	 */
	public MenuItem(
			@Attribute(name = "title") String title,
			@Attribute(name = "subTitle") String subTitle,
			@Element(name = "action") Action action,
			@Attribute(name = "image") String image,
			@Attribute(required = false, name = "id") String id)
	{
		this.title = VenueApp.str(title);
		this.subTitle = VenueApp.str(subTitle);
		
		this.action = action;
		this.image = image;
		this.id = id;
	}

	@Attribute(name = "title")
	public String getTitle()
	{
		return title;
	}
	
	@Attribute(required = false, name = "subTitle")
	public String getSubTitle()
	{
		return subTitle;
	}

	@Element(name = "action")
	public Action getAction()
	{
		return action;
	}
	
	@Attribute(required = false, name = "image")
	public String getImage() {
		return image;
	}
	
	@Attribute(required = false, name = "id")
	public String getId() {
		return id;
	}
}
