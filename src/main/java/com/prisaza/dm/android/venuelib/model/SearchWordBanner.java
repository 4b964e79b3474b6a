/*
 * Reads a sponsoring banner row into the id, name, action and linkedResource fields inherited from
 * Banner, plus its own claim and picture text.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.venuelib.database.schema.SponsoringItemsTable;

/**
 * Refers to the properties of banners which are stored in the "sponsoring_items" 
 * table (used by fallback/search word banner)
 */
public class SearchWordBanner extends Banner {

    public String claim;
    public String picture;

    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // Positions come from SponsorBySearchWord.IDX, so the cursor must follow that layout. No
        // value here goes through FormatHelper, unlike most other models.
        id = cursor.getLong(SponsoringItemsTable.SponsorBySearchWord.IDX.get("id"));
        name = cursor.getString(SponsoringItemsTable.SponsorBySearchWord.IDX.get("name"));
        claim = cursor.getString(SponsoringItemsTable.SponsorBySearchWord.IDX.get("claim"));
        action = cursor.getString(SponsoringItemsTable.SponsorBySearchWord.IDX.get("action_type"));
        linkedResource = cursor.getString(SponsoringItemsTable.SponsorBySearchWord.IDX.get("resource_link"));
        picture = cursor.getString(SponsoringItemsTable.SponsorBySearchWord.IDX.get("picture"));
    }
}
