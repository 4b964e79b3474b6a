package com.prisaza.dm.android.common.plist.model;

/**
 * Plist integer node. Its name shadows java.lang.Integer, so the boxed type is always written out
 * in full in this file.
 */
public class Integer extends PListObject implements IPListSimpleObject<java.lang.Integer> {

	//-----------//
	// protected //
	//-----------//

	protected java.lang.Integer intgr;

	//--------//
	// public //
	//--------//

	public java.lang.Integer getValue() {
		return this.intgr;
	}

	public void setValue(java.lang.Integer val) {
		this.intgr = val;
	}

	/**
	 * An integer node in an XML plist file is rendered as such:
	 *
	 *<pre>
	 *	&lt;integer&gt;42&lt;/integer&gt;
	 *</pre>
	 *
	 * The value in between the &lt;integer&gt; tags should be parseable as a number.
	 * 
	 * @see java.lang.Integer#parseInt(java.lang.String)
	 * @param val the string to be represented as an integer
	 */
	public void setValue(java.lang.String val) {
		// Surrounding whitespace is trimmed. A null string throws NullPointerException, and
		// non-numeric text throws NumberFormatException.
		this.intgr = new java.lang.Integer( java.lang.Integer.parseInt(val.trim()) );
	}
	private static final long serialVersionUID = -5952071046933925529L;

	public Integer() {
		super();
		this.setType(PListObjectType.INTEGER);
	}
}
