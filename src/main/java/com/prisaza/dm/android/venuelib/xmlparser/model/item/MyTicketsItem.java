/*
 * Binds a menu entry from XML, with title, subTitle, image and action required and id optional,
 * and passes all of them straight to MenuItem, which supplies the behaviour.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.item;

import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class MyTicketsItem extends MenuItem {

	public MyTicketsItem(
			@Attribute(name = "title") String title,
			@Attribute(name = "subTitle") String subTitle,
			@Element(name = "action") Action action,
			@Attribute(name = "image") String image,
			@Attribute(name = "id", required = false) String id) {
		super(title, subTitle, action, image, id);
	}
}
