package com.prisaza.dm.android.common.plist.model;

import com.prisaza.dm.android.common.plist.Stringer;

/**
 * Plist string node. Its name shadows java.lang.String, so that type is always written out in full
 * in this file.
 */
public class String extends PListObject implements IPListSimpleObject<java.lang.String> {
	//--------------------------//
	// private                  //
	//--------------------------//

	private static final long serialVersionUID = -6467542858595002207L;
	//--------------------------//
	// protected                //
	//--------------------------//

	protected Stringer str;

	//--------------------------//
	// public                   //
	//--------------------------//

	public String() {
		super();
		this.setType(PListObjectType.STRING);
		// Created here so that getValue works before any setValue call.
		str = new Stringer();
	}

	/** 
	 * Return the string that is contained in this &lt;string&gt; node.
	 * 
	 * @see Stringer
	 * @return the java.lang.String representation of the string.
	 */
	public java.lang.String getValue() {
		return this.str.getBuilder().toString();
	}

	/**
	 * Set the text of the XML &lt;string&gt; node in the plist file.
	 * 
	 * @see Stringer
	 * @see java.lang.StringBuilder
	 * @param str The text that is appended to a new builder of this PList.String
	 */
	public void setValue(java.lang.String str) {
		this.str.newBuilder().append(str);
	}

}
