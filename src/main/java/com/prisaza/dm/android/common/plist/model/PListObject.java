/*
 * Base of the plist node classes; it stores only the node's type, which the Integer and String
 * nodes set in their constructors.
 */
package com.prisaza.dm.android.common.plist.model;

import java.io.Serializable;

public class PListObject implements Cloneable, Serializable {
	private static final long serialVersionUID = -5258056855425643835L;

	private PListObjectType type;
	
	public PListObjectType getType() {
		return type;
	}

	public void setType(PListObjectType type) {
		this.type = type;
	}

}
