/*
 * Flattens a list of menu sections into one numbered list for the main menu, where an item's
 * position counts through the items of every earlier section first. The lookups that map a
 * position to its item, its section or a section's first position all walk the sections in order
 * while keeping a running item offset. Section titles supply both the in-list headers and the
 * pinned header. One selected position, set from outside, gets a marker, a different label style
 * and the "_selected" icon, and changing it redraws the list.
 */
package com.prisaza.dm.android.venuelib.sectionheader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.fragments.MenuFragment;
import com.prisaza.dm.android.venuelib.sectionheader.sort.ISortMethod;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuSection;

import java.util.List;

public class MainMenuSectionComposerAdapter extends SectionHeaderAdapter {
	
	
	/**
	 * Built afresh on every getAmazingView call and never attached to the row, so each call looks
	 * the row's views up again.
	 */
	static class ViewHolder {
		private TextView nameText;
		private ImageView iconImage;
		private ImageView selectionMarker;
	}

	/**
	 * Used for its activity, which supplies the layout inflater, the text styles and the drawable
	 * lookup, and for the pinned header's colour.
	 */
	MenuFragment context;
	List<MenuSection> all;
	EditText searchEditText;
	TextView emptyListText;
	ISortMethod sortMethod;
	/**
	 * -1 matches no position, since positions start at 0, so no row shows as selected until
	 * setSelectedPosition is called.
	 */
	int selectedPosition = -1;
	

	public MainMenuSectionComposerAdapter(List<MenuSection> all, ISortMethod sortMethod, MenuFragment context) {
		super();
		this.all = all;
		this.context = context;
		this.sortMethod = sortMethod;
	}
	
	
	
	@Override
	public int getCount() {
		// Sum of the item counts of all sections, e.g. sections of 2 and 3 items give 5; an empty
		// section list gives 0.
		int res = 0;
		for (int i = 0; i < all.size(); i++) {
			res += all.get(i).getItems().size();
		}
		return res;
	}


	@Override
	public MenuItem getItem(int position) {
		// c is the position of section i's first item. With sizes 2 and 3, position 3 fails
		// section 0 (0..1), c becomes 2, then falls in 2..4 and returns item 3-2=1 of section 1. A
		// negative position, or one at or past getCount, returns null.
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c+all.get(i).getItems().size()){
				return all.get(i).getItems().get(position-c);
			}
			c+=all.get(i).getItems().size();
		}				

		return null;
	}
	
	@Override
	public MenuSection getSectionAtPosition(int position) {
		// Same offset walk as getItem, but returns the containing section, or null when the
		// position is outside every section.
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c+all.get(i).getItems().size()){
				return all.get(i);
			}
			c+=all.get(i).getItems().size();
		}				

		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the sections or their items change.
		return position;
	}

	

	@Override
	protected void onNextPageRequested(int page) {
		
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		

		// A header is drawn only when asked for and the section title is not blank; a blank title
		// hides the header text and its divider as if no header were wanted.
		if (displaySectionHeader) {
			if (getSections()[getSectionForPosition(position)].toString().trim().equals("")) {
				view.findViewById(R.id.mainmenu_sectionheader).setVisibility(View.GONE);
				view.findViewById(R.id.mainmenu_sectionheader_devider).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.mainmenu_sectionheader).setVisibility(View.VISIBLE);
				view.findViewById(R.id.mainmenu_sectionheader_devider).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) view.findViewById(R.id.mainmenu_sectionheader);
				// Upper-cased with the device's default locale.
				lSectionTitle.setText(getSections()[getSectionForPosition(position)].toUpperCase());
			}
		} else {
			view.findViewById(R.id.mainmenu_sectionheader).setVisibility(View.GONE);
			view.findViewById(R.id.mainmenu_sectionheader_devider).setVisibility(View.GONE);
		}

	}	

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View res = convertView;

		final MenuItem item = getItem(position);
		
		ViewHolder viewHolder = new ViewHolder();

		// Reuses the recycled row when one is given; otherwise inflates a new row without
		// attaching it to a parent.
		if (res == null)
			res = context.getActivity().getLayoutInflater().inflate(R.layout.mainmenu_section_item, null);

		viewHolder.nameText = (TextView) res.findViewById(R.id.mainmenu_item_text);
		viewHolder.iconImage = (ImageView) res.findViewById(R.id.mainmenu_item_icon);
		viewHolder.selectionMarker = (ImageView) res.findViewById(R.id.selectedMarker);
		
	
		viewHolder.nameText.setText(item.getTitle());
		
		
		// Both branches set the marker, text style and icon, so a recycled row keeps nothing from
		// the item it showed before.
		if (selectedPosition == position) {
			viewHolder.selectionMarker.setVisibility(View.VISIBLE);
			viewHolder.nameText.setTextAppearance(context.getActivity(), R.style.venuetext_mainmenu_item_label_subheadline);
			viewHolder.iconImage.setImageResource(getPressedImageIDByItem(context.getActivity(),
					item));
		} else {
			viewHolder.selectionMarker.setVisibility(View.GONE);
			viewHolder.nameText.setTextAppearance(context.getActivity(), R.style.venuetext_mainmenu_item_subheadline);
			viewHolder.iconImage.setImageResource(getImageIDByItem(context.getActivity(),
					item));
		}
		
		

		return res;
	}
	
	
	/**
	 * Looks the item's image name up as a drawable in the app package; it returns 0 when the
	 * context, item or image name is null, and getIdentifier also returns 0 when no such drawable
	 * exists.
	 */
	private int getImageIDByItem(Context c, MenuItem item){
		return (c == null || item == null || item.getImage() == null) ? 0 : c
				.getResources().getIdentifier(item.getImage(),
						"drawable", c.getPackageName());
	}
	
	/**
	 * Same lookup with "_selected" appended, e.g. image "food" resolves the drawable
	 * "food_selected".
	 */
	private int getPressedImageIDByItem(Context c, MenuItem item){
		return (c == null || item == null || item.getImage() == null) ? 0 : c
				.getResources().getIdentifier(item.getImage() + "_selected",
						"drawable", c.getPackageName());
	}
	

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView) header;
		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		int color1 = context.getResources().getColor(
				R.color.grey_1);
		lSectionHeader.setBackgroundColor(color1);
		// White text whose alpha byte is the given alpha, e.g. alpha 128 gives 0x80FFFFFF.
		lSectionHeader.setTextColor(alpha << 24 | (0xffffff));

	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps the section into 0..size-1. With no sections that range is empty, the loop never
		// runs and 0 is returned.
		if (section<0) {
			section=0;
		}
		if (section>=all.size()) {
			section=all.size()-1;
		}
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			// Returns the item count of all earlier sections, e.g. sizes 2 and 3 give section 1
			// the position 2.
			if (section == i){
				return c;
			}
			c+=all.get(i).getItems().size();
		}				

		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns -1 for a position outside every section; callers that index getSections with the
		// result would then fail.
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c+all.get(i).getItems().size()){
				return i;
			}
			c+=all.get(i).getItems().size();
		}				

		return -1;
	}

	@Override
	public String[] getSections() {
		// Titles follow section order, so a section index from getSectionForPosition picks its own
		// title.
		String[] res = new String[all.size()];
		for (int i = 0; i < all.size(); i++) {
			res[i]=all.get(i).getTitle();
		}
		return res;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		// notifyDataSetChanged redraws the rows so the old and the new selection both update;
		// passing -1 clears the selection.
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

}
