package com.prisaza.dm.android.venuelib.utilities;

/**
 * One app-in-app sponsoring entry from a plist. toString() gives the text: the grids tag each
 * button with it and find the item again by it.
 */
public class TempSponsorItem {

	private String icon;
	private String actionType;
	private String text;
	private String path;
	private String fragmentPath;
	private String title;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** name of a SponsoringActionHelper action */
	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	/** name of a string resource */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFragmentPath() {
		return fragmentPath;
	}

	public void setFragmentPath(String fragmentPath) {
		this.fragmentPath = fragmentPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return text;
	}
}
