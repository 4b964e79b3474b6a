/*
 * Root of the parsed menu, a Serializable list of MenuSection elements; the constructor starts the
 * list empty so an unparsed menu never holds a null list.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class Menu implements Serializable
{
    private static final long serialVersionUID = 5513993124077303672L;

    @ElementList
    public List<MenuSection> sections;

    public Menu() {
    	sections = new ArrayList<MenuSection>();
	}
}
