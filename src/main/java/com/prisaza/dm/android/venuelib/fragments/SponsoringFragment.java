/*
 * Builds a grid of sponsor buttons, three per row, from a plist parsed out of the assets. A tap
 * looks the button up in the parsed list again. Items with a path are handed to
 * ReplaceSponsoringFragment, and the rest show a "coming soon" toast.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.sponsor.AppInAppItemsPListParser;
import com.prisaza.dm.android.venuelib.utilities.TempSponsorItem;
import com.prisaza.dm.android.venuelib.xmlparser.model.sponsoring.ReplaceSponsoringFragment;

import java.util.ArrayList;
import java.util.List;

public class SponsoringFragment extends SponsoringBaseFragment implements View.OnClickListener {

	private ViewGroup contentView;
	/**
	 * Shared by onCreateView, which builds the buttons, and onClick, which searches it by tag.
	 */
	private List<TempSponsorItem> list = new ArrayList<TempSponsorItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.sponsoring_fragment, container, false);
		contentView.setBackgroundResource(getParentActivity().getResourceByName("homescreen_schwarz", true));

		// Parsing only when empty means a later onCreateView on the same instance reuses the list
		// it already holds.
		if (list.isEmpty()) {
			list = AppInAppItemsPListParser.getInstance().parse("assets", "Sponsoring/", "Ibm_Sponsoring.plist");
		}

		// three items per row
		LinearLayout currentRow = null;
		for (int i = 0; i < list.size(); i++) {
			// A new row starts at i = 0, 3, 6 and so on. Seven items therefore give rows of 3, 3
			// and 1.
			if (i % 3 == 0) {
				currentRow = addLayout(i);
			}
			addItem(list.get(i), currentRow);
		}
		return contentView;
	}

	private void addItem(TempSponsorItem itemData, LinearLayout parent) {
		// Inflated without a parent, so the layout params are set by hand below.
		RelativeLayout doubleLayoutLocal = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_button, null);
		// The tag stores the item's text key, which onClick compares against the list.
		doubleLayoutLocal.setTag(itemData.getText());

		LinearLayout layout = (LinearLayout) doubleLayoutLocal.findViewById(R.id.item_icon);
		layout.setBackgroundResource(getParentActivity().getResourceByName(itemData.getIcon(), true));

		TextView textView = (TextView) doubleLayoutLocal.findViewById(R.id.item_text);
		textView.setText(getParentActivity().getResourceByName(itemData.getText(), false));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Equal weights split each row's width evenly among its buttons.
		params.weight = 1;

		doubleLayoutLocal.setLayoutParams(params);
		doubleLayoutLocal.setOnClickListener(this);
		parent.addView(doubleLayoutLocal);
	}

	private LinearLayout addLayout(int id) {
		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Row ids are index + 1, so the rows get 1, 4, 7 and so on, and the first row gets 1
		// rather than 0.
		layout.setId(id+1);
		contentView.addView(layout, layoutParams);
		return layout;
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();

		TempSponsorItem currentItem = null;
		for (TempSponsorItem item : list) {
			// The tag set in addItem is compared with each item's toString(). The first equal item
			// wins.
			if (tag.equals(item.toString())) {
				currentItem = item;
				break;
			}
		}
		
		// Both a tag with no match and an item with an empty path end here.
		if (currentItem == null || TextUtils.isEmpty(currentItem.getPath())) {
			Toast.makeText(getParentActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
		} else {
			ReplaceSponsoringFragment action = new ReplaceSponsoringFragment();
			action.run(getParentActivity(), currentItem);
		}
	}

}
