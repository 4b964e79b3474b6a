/*
 * Abstract base for parsed items: maps the layout attribute through its getter and setter, and
 * leaves the onCreate, onResume and onStop hooks to subclasses.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model;

import org.simpleframework.xml.Attribute;

public abstract class Item
{
	private String	layout;

	@Attribute(name = "layout")
	public  String getLayout()
	{
		return layout;
	}

	@Attribute(name = "layout")
	public  void setLayout(String layout)
	{
		this.layout = layout;
	}

	public abstract void onCreate();

	public abstract void onResume();
	public abstract void onStop();
}
