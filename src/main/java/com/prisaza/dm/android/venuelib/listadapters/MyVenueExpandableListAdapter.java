/*
 * Builds the expandable My Venue menu from a list of MenuSection groups, each holding MenuItem
 * children. Group rows show the section title; the bookmarks section adds a count and, when logged
 * in, sync and export icons tied to the owning MyVenueFragment. Child rows show a title, an icon
 * and, for bookmark and ticket items, a count badge. Bookmark counts are fetched from the bookmark
 * content provider through getCounts each time a row is drawn. The selected child is kept as a
 * (group, child) pair and drawn in a highlight color, and the loggedIn flag decides which extras
 * appear.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.fragments.MyVenueFragment;
import com.prisaza.dm.android.venuelib.ticket.TicketManager;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for creating list view, which displays a group of children views
 */
public class MyVenueExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String BOOKMARK_SECTION_ID = "bookmarks";
    private static final String MYPROFILE_SECTION_ID = "myprofile";
    private static final String TICKET_LIST = "ticket_list";
    /**
     * Fallback count map that getCounts returns when the provider query yields no cursor.
     */
    public Map<Integer, Integer> counts = new HashMap<>();

    private List<MenuSection> startMenuItems = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * The (group, child) pair of the highlighted child; (-1, -1) matches no row.
     */
    private Pair<Integer, Integer> selectedPosition = Pair.create(-1, -1);
    private boolean isLoginEnable = false;
    private boolean loggedIn;
    private MyVenueFragment caller;

    public MyVenueExpandableListAdapter(Context context, List<MenuSection> myVenueItems, boolean loggedInd,
                                        MyVenueFragment caller) {
        this.loggedIn = loggedInd;
        this.context = context;
        this.startMenuItems = myVenueItems;
        this.caller = caller;
        inflater = LayoutInflater.from(context);
        // Login counts as enabled only when a myvenue_base_url property is set.
        isLoginEnable = !TextUtils.isEmpty(PropertyManager.getInstance().getString("myvenue_base_url"));
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public MenuItem getChild(int groupPosition, int childPosition) {
        return startMenuItems.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section with a null item list reports zero children instead of failing.
        return startMenuItems.get(groupPosition).getItems() == null ? 0 : startMenuItems.get(groupPosition).getItems().size();
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        MenuItem child = getChild(groupPosition, childPosition);
        MenuSection menuSection = (MenuSection) getGroup(groupPosition);
        // A fresh row and holder are inflated on every call without using convertView. The badge
        // starts hidden, so only the section handlers below can show it.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.share_child_row, null);
        View batch = view.findViewById(R.id.myvenue_batch);
        holder.batch = batch;
        holder.title = (TextView) view.findViewById(R.id.name);
        holder.photoIcon = (ImageView) view.findViewById(R.id.photoIcon);
        holder.counter = (TextView) view.findViewById(R.id.counter);
        view.setTag(holder);
        holder.batch.setVisibility(View.GONE);
        holder.title.setText(child.getTitle());
        if (!TextUtils.isEmpty(child.getImage())) {
            // The image name is resolved to a drawable id by name; a name with no matching
            // drawable resolves to 0.
            holder.photoIcon.setImageResource(getPressedImageIDByItem(context, child));
        } else {
            holder.photoIcon.setImageResource(R.drawable.unknown);
        }
        // Highlights a child only when both the group and the child match the stored pair; for
        // example (1, 2) colors only child 2 of group 1.
        if (selectedPosition.second == childPosition && selectedPosition.first == groupPosition) {
            holder.title.setTextColor(context.getResources().getColor(R.color.branding_2_100));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.grey_3));
        }
        handleBookmarkSection(holder, child, menuSection);
        handleMyProfileSection(holder, child, menuSection, view);
        return view;
    }

    private void handleMyProfileSection(ViewHolder holder, MenuItem child, MenuSection menuSection, View convertView) {
        if (MYPROFILE_SECTION_ID.equals(menuSection.getId())) {
            // The ticket badge appears only for the ticket_list item of the profile section while
            // logged in, and shows the TicketManager count.
            if (TICKET_LIST.equals(child.getId()) && loggedIn) {
                int ticketCount = TicketManager.getInstance().getTicketCount();
                holder.counter.setText(String.valueOf(ticketCount));
                convertView.setClickable(false);
                holder.batch.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleBookmarkSection(ViewHolder holder, MenuItem child, MenuSection menuSection) {
        if (BOOKMARK_SECTION_ID.equals(menuSection.getId())) {
            // Items whose id equals String.valueOf(8) get no badge; every other bookmark item
            // shows one.
            if (!String.valueOf(8).equals(child.getId())) {
                holder.batch.setVisibility(View.VISIBLE);
                try {
                    // The item id doubles as the numeric key into the count map: an id of "3"
                    // looks up key 3, a missing key shows 0, and a non-numeric id leaves the
                    // counter text unchanged.
                    Integer typeId = Integer.valueOf(child.getId());
                    Integer count = getCounts(menuSection).get(typeId);
                    holder.counter.setText(String.valueOf(count == null ? 0 : count));
                } catch (NumberFormatException e) {
                    // items without a numeric type id show no count
                }
            }
        }
    }

    private Map<Integer, Integer> getCounts(MenuSection menuSection) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "count");
        // Every item id of the section is sent as a selection argument of a single count query.
        String[] domains = new String[menuSection.getItems().size()];
        int i = 0;
        for (MenuItem item : menuSection.getItems())
            domains[i++] = item.getId();
        Cursor cursor = cr.query(uri, null, null, domains, null);
        Map<Integer, Integer> result = counts;
        if (cursor != null) {
            // The counts come back in the cursor's extras under bookmark_count_extra rather than
            // in its rows, and the cursor is closed right after.
            result = (HashMap<Integer, Integer>) cursor.getExtras().getSerializable("bookmark_count_extra");
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the id of the drawable named by the item's image in the app's package.
     */
    private int getPressedImageIDByItem(Context c, MenuItem item) {
        // A missing context, item or image name yields 0, the same value getIdentifier gives for
        // an unknown name.
        if (c == null || item == null || item.getImage() == null) return 0;

        String name = item.getImage();
        Resources r = c.getResources();
        return r.getIdentifier(name, "drawable", c.getPackageName());
    }

    @Override
    public Object getGroup(int groupPosition) {
        return startMenuItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return startMenuItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpand,
                             View convertView, ViewGroup parent) {
        MenuSection menuSection = (MenuSection) getGroup(groupPosition);
        View view;
        // The bookmark header layout with its icons is used only while logged in; otherwise the
        // plain parent row is inflated.
        if (BOOKMARK_SECTION_ID.equals(menuSection.getId())
                && loggedIn) {
            view = inflater.inflate(R.layout.share_parent_bookmark_row,
                    null);
            ImageView synchronizeBookmark = (ImageView) view
                    .findViewById(R.id.myvenu_synchronise);
            if (synchronizeBookmark != null) {
                // The sync icon is shown, and forwards clicks to the fragment, only when the
                // bookmark_synchronized property is true.
                if (PropertyManager.getInstance().getBoolean("bookmark_synchronized")) {
                    synchronizeBookmark.setVisibility(View.VISIBLE);
                    synchronizeBookmark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            caller.synchronizeBookmarks();
                        }
                    });
                } else {
                    synchronizeBookmark.setVisibility(View.GONE);
                }
            }
            ImageView exportBookmark = (ImageView) view
                    .findViewById(R.id.myvenue_export_icon);
            if (exportBookmark != null) {
                if (PropertyManager.getInstance().getBoolean("bookmark_export_enable")) {
                    // When export is enabled, the icon is passed to the fragment's
                    // onExportButtonClick; otherwise it is hidden.
                    caller.onExportButtonClick(exportBookmark);
                } else {
                    exportBookmark.setVisibility(View.GONE);
                }
            }
        } else {
            view = inflater.inflate(R.layout.share_parent_row, null);
        }
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.name);
        holder.counter = (TextView) view.findViewById(R.id.counter);
        holder.batch = view.findViewById(R.id.counter_layout);
        view.setTag(holder);
        holder.title.setText(menuSection.getTitle());
        // Expanded and collapsed groups get different background colors.
        if (isExpand) {
            view.setBackgroundResource(R.color.grey_7);
        } else {
            view.setBackgroundResource(R.color.grey_8);
        }
        if (BOOKMARK_SECTION_ID.equals(menuSection.getId())) {
            holder.batch.setVisibility(View.VISIBLE);
            // The header count is read from key -1 of the map that getCounts returns for this
            // section.
            Integer count = getCounts(menuSection).get(-1);
            holder.counter.setText(String.valueOf(count));
        } else {
            holder.batch.setVisibility(View.GONE);
        }
        // When group sections are configured as hidden, an empty View is returned in place of the
        // row built above.
        return defineGroupIndicator() ? view : new View(context);
    }

    private boolean defineGroupIndicator() {
        Boolean notShowGroupSection = PropertyManager.getInstance().getBoolean("my_venue_not_show_group_section");
        // An unset property (null) and false both mean the group is shown; only true hides it.
        return notShowGroupSection == null || !notShowGroupSection;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, taken from getGroupId and getChildId.
        return true;
    }

    public static class ViewHolder {

        public TextView title;
        public TextView counter;
        public View batch;
        public ImageView photoIcon;
    }

    public Pair<Integer, Integer> getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(Pair<Integer, Integer> selectedPosition) {
        Pair<Integer, Integer> oldSelectedPosition = selectedPosition;
        notifyDataSetChanged();
        this.selectedPosition = selectedPosition;
        if (!oldSelectedPosition.equals(selectedPosition)) {
            notifyDataSetChanged();
        }
    }
}
