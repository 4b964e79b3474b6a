/*
 * Shows and changes the bookmark status of a single item of one bookmark type through a popup
 * menu. The constructor loads cached id sets for the type from the bookmark provider and checks
 * the type against the supported-types resource; for unsupported types the icon is hidden and no
 * clicks are wired. The Bundle given to setOnBookmarkClickListener identifies the item by legacy
 * id and type. The popup handler uses it to insert a new status row, reload the caches and notify
 * an optional external listener. Choosing the current status again resets it, and if rich bookmark
 * items exist a confirmation dialog first deletes their files and rows.
 */
package com.prisaza.dm.android.venuelib.components;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.dialogs.QuickActionItem;
import com.prisaza.dm.android.venuelib.dialogs.VenueDialog;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.model.RichBookmarkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class BookmarkComponent {

    /**
     * Log tag for a confirmation dialog that could not be shown.
     */
    private static final String TAG = "BookmarkComponent";

    /**
     * Action id of the close entry; choosing it changes nothing.
     */
    private static final int ID_CLOSE = 0;

    /**
     * Bundle keys the caller must fill: the item's legacy id as a string and its bookmark type as
     * an int. Both are read again on every click and on every insert.
     */
    public static final String LEGACY_ID_EXTRA = "legacy_id";
    public static final String BOOKMARK_TYPE_ID_EXTRA = "bookmark_type_id";

    private final Context context;

    /**
     * Type used to load the caches; inserted rows take their type from the Bundle, not from this
     * field.
     */
    private int bookmarkTypeId;

    /**
     * Legacy ids of this type that have a bookmark row, read from the provider's cache cursor
     * extras and replaced whole on each reload.
     */
    private HashSet<String> legacyIds = new HashSet<String>();

    /**
     * Cached status per legacy id, filled by the same reload as legacyIds.
     */
    private HashMap<String, Integer> legacyIdToAction = new HashMap<String, Integer>();

    /**
     * Told about each applied status once the provider write is done, through
     * informExternalActionItemClickListener.
     */
    private QuickAction.OnActionItemClickListener externalActionItemClickListener;

    /**
     * Called only after the user confirms deleting rich items.
     */
    private OnBookmarkDeleteListener bookmarkDeleteListener;

    /**
     * Set once in the constructor; false makes setOnBookmarkClickListener hide the icon.
     */
    private boolean supported = false;

    /**
     * The caches are loaded before the support check, so they are read even for unsupported types.
     * The loop stops at the first match, and a type missing from the resource array leaves
     * supported false.
     */
    public BookmarkComponent(Context context, int bookmarkTypeId) {
        this.context = context;
        this.bookmarkTypeId = bookmarkTypeId;

        retrieveCaches(bookmarkTypeId);
        for (int id : context.getResources().getIntArray(R.array.bookmark_types_supported)) {
            if (id == bookmarkTypeId) {
                supported = true;
                return;
            }
        }
    }

    public boolean isSupportedTypeId() {
        return supported;
    }

    public void setExternalActionItemClickListener(QuickAction.OnActionItemClickListener onActionItemClickListener) {
        this.externalActionItemClickListener = onActionItemClickListener;
    }

    /**
     * Reloads only when the set is null, then returns the cached set itself, not a copy, so
     * changes a caller makes to it also change lookups here.
     */
    public HashSet<String> getLegacyIds() {
        if (legacyIds == null) {
            retrieveCaches(bookmarkTypeId);
        }
        return legacyIds;
    }

    /**
     * Filters the cached ids to those whose cached status equals action, comparing boxed values
     * with equals. An Integer argument selects this overload; an int selects the one below.
     */
    public HashSet<String> getLegacyIds(Integer action) {
        if (legacyIds == null) {
            retrieveCaches(bookmarkTypeId);
        }

        HashSet<String> legacyIdsForAction = new HashSet<String>();
        for (String legacyId : legacyIds) {
            if (legacyIdToAction.get(legacyId).equals(action)) {
                legacyIdsForAction.add(legacyId);
            }
        }
        return legacyIdsForAction;
    }

    /**
     * <p>
     * Returns all legacy ids that occur in Bookmark entities that have the given bookmark status.
     * </p>
     * 
     * @param bookmarkStatus The bookmark status
     * @return The legacy ids these bookmarks refer to
     */
    public HashSet<String> getLegacyIds(int bookmarkStatus) {
        // Works on a local reference to the map and reloads only when it is null. The == compares
        // each unboxed value with the int, so for a map {a=2, b=3} and status 2 the result is {a}.
        HashSet<String> legacyIdsForBookmarkStatus = new HashSet<String>();

        HashMap<String, Integer> legacyIdToAction = this.legacyIdToAction;
        if (legacyIdToAction == null) {
            retrieveCaches(bookmarkTypeId);
            legacyIdToAction = this.legacyIdToAction;
        }

        for (String legacyId : legacyIdToAction.keySet()) {
            if (legacyIdToAction.get(legacyId) == bookmarkStatus) {
                legacyIdsForBookmarkStatus.add(legacyId);
            }
        }

        return legacyIdsForBookmarkStatus;
    }

    /**
     * Convenience method
     */
    public void setOnBookmarkClickListener(final ImageView bookmarkView, final Bundle extras) {
        // Passes no second view, so only the icon opens the popup.
        setOnBookmarkClickListener(bookmarkView, null, extras);
    }

    /**
     * For a supported type, extras must be non-null because the legacy id is read at once. The
     * icon is drawn from the cache and made visible, and both views share one listener that builds
     * a new popup from the same Bundle on each click, so later changes to that Bundle reach later
     * clicks.
     */
    public void setOnBookmarkClickListener(final ImageView bookmarkView, View otherView, final Bundle extras) {
        if (!isSupportedTypeId()) {
            if (bookmarkView != null)
                bookmarkView.setVisibility(View.GONE);
        } else {
            String legacyId = extras.getString(LEGACY_ID_EXTRA);
            if (bookmarkView != null) {
                setBookmarkView(legacyId, bookmarkView);
            }

            View.OnClickListener ocl = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QuickAction quickAction = new QuickAction(context);
                    initQuickAction(quickAction, extras, bookmarkView);
                    quickAction.show(v);
                }
            };

            if (bookmarkView != null) {
                bookmarkView.setOnClickListener(ocl);
                bookmarkView.setVisibility(View.VISIBLE);
            }
            if (otherView != null) {
                otherView.setOnClickListener(ocl);
            }
        }
    }

    /**
     * A cached id gets the icon of its cached status, and any other id gets the plain icon.
     * bookmarkView must be non-null here, unlike in the private overload.
     */
    public void setBookmarkView(String legacyId, ImageView bookmarkView) {
        if (getLegacyIds().contains(legacyId)) {
            setBookmarkView(bookmarkView, this.legacyIdToAction.get(legacyId));
        } else {
            bookmarkView.setImageResource(R.drawable.content_list_bookmark);
        }
    }

    /**
     * Picks the selected icon and origin type from the item's cached status: favorite or visited
     * marks its own entry, and any other or missing status keeps both plain icons with
     * STATUS_DELETE as origin.
     */
    private void initQuickAction(QuickAction quickAction, final Bundle extras, final ImageView bookmarkView) {
        int favoriteIcon = R.drawable.content_list_bookmark_menu_favorite;
        int visitedIcon = R.drawable.content_list_bookmark_menu_visited;
        int originActionType = Bookmark.STATUS_DELETE;

        String legacyId = extras.getString(LEGACY_ID_EXTRA);

        // The popup's selected state comes from the cached maps. This class reloads them at
        // construction, when they are null and after each status is written.
        if (getLegacyIds().contains(legacyId)) {
            if (legacyIdToAction != null && legacyIdToAction.get(legacyId) != null) {
                switch (legacyIdToAction.get(legacyId)) {
                case Bookmark.STATUS_BOOKMARK:
                    favoriteIcon = R.drawable.content_list_bookmark_menu_favorite_selected;
                    originActionType = Bookmark.STATUS_BOOKMARK;
                    break;
                case Bookmark.STATUS_VISITED:
                    visitedIcon = R.drawable.content_list_bookmark_menu_visited_selected;
                    originActionType = Bookmark.STATUS_VISITED;
                    break;
                default:
                    originActionType = Bookmark.STATUS_DELETE;
                    break;
                }
            }
        }

        setQuickAction(quickAction, extras, bookmarkView, favoriteIcon, visitedIcon, originActionType);

    }

    private void setQuickAction(final QuickAction quickAction, final Bundle extras, final ImageView bookmarkView,
            int favoriteIcon, int visitedIcon, final int originActionType) {

        QuickActionItem closeItem = new QuickActionItem(ID_CLOSE, context.getResources().getString(
                R.string.content_quick_action_close), context.getResources().getDrawable(
                R.drawable.content_list_bookmark_menu_close));

        QuickActionItem bookmarkItem = new QuickActionItem(Bookmark.STATUS_BOOKMARK, context.getResources()
                .getString(R.string.content_quick_action_favorite),
                context.getResources().getDrawable(favoriteIcon));

        QuickActionItem visitedItem = new QuickActionItem(Bookmark.STATUS_VISITED, context.getResources().getString(
                R.string.content_quick_action_visited), context.getResources()
                .getDrawable(visitedIcon));

        switch (originActionType) {
        case Bookmark.STATUS_BOOKMARK:
            bookmarkItem.setSelected(true);
            break;
        case Bookmark.STATUS_VISITED:
            visitedItem.setSelected(true);
            break;
        default:
            bookmarkItem.setSelected(false);
            visitedItem.setSelected(false);
            break;
        }

        quickAction.addActionItem(closeItem, R.id.content_list_bookmark_cancel);
        quickAction.addActionItem(visitedItem, R.id.content_list_bookmark_visited);
        quickAction.addActionItem(bookmarkItem, R.id.content_list_bookmark_favorite);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                if (actionId != ID_CLOSE) {

                    // selecting the current status again resets it, asking first if rich items exist
                    if (originActionType == actionId) {
                        // Only the reset path looks for rich items; choosing a different status
                        // never touches them. When rich items exist, the dialog takes over and
                        // this click applies nothing unless the user confirms.
                        if (existsRichBookmarkItems()) {
                            showDialogOnDelete(context, pos);
                            return;
                        } else {
                            // Without rich items the status value 1 is applied directly.
                            actionId = 1;
                        }
                    }

                    // The icon is updated first, then the row is inserted, which also reloads the
                    // caches, and only then is the external listener told.
                    setBookmarkView(bookmarkView, actionId);
                    insertBookmark(actionId, extras);

                    informExternalActionItemClickListener(quickAction, pos, actionId);
                }
            }

            // Counts rows at the rich bookmarking URI that match the item's legacy id and type
            // from the extras; a null or empty cursor counts as none.
            private boolean existsRichBookmarkItems() {
                Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "richbookmarking/");

                int count = 0;

                String legacyId = extras.getString(BookmarkComponent.LEGACY_ID_EXTRA);
                int domainType = extras.getInt(BookmarkComponent.BOOKMARK_TYPE_ID_EXTRA);

                String selection = "legacyId = ? AND bookmark_type = ?";
                String[] selectionArgs = new String[] { legacyId, String.valueOf(domainType) };
                Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getCount();
                    }
                    cursor.close();
                }

                return count > 0;
            }

            // On confirm it deletes the rich items and then applies status 1 to the icon, the row,
            // the external listener and the delete listener in that order before closing. Cancel
            // only closes the dialog. A BadTokenException while showing, raised when the window
            // can no longer host a dialog, is logged and nothing changes.
            private void showDialogOnDelete(Context context, final int pos) {
                try {
                    final VenueDialog dialog = new VenueDialog(context);
                    dialog.setIcon(null);
                    dialog.setTitle(R.string.app_title);
                    dialog.setMessage(R.string.bookmark_popup_delete_title);
                    dialog.setPositiveButton(R.string.bookmark_popup_delete_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String legacyId = extras.getString(BookmarkComponent.LEGACY_ID_EXTRA);
                            int domainType = extras.getInt(BookmarkComponent.BOOKMARK_TYPE_ID_EXTRA);

                            deleteRichBookmarkItems(legacyId, domainType);

                            setBookmarkView(bookmarkView, 1);
                            insertBookmark(1, extras);

                            informExternalActionItemClickListener(quickAction, pos, 1);

                            if (bookmarkDeleteListener != null) {
                                bookmarkDeleteListener.onBookmarkDelete();
                            }

                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(R.string.bookmark_popup_delete_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Logs.e(TAG, e.toString());
                }

            }

            // For each rich item of this item, deletes its file under the rich bookmarks folder
            // and queues an asynchronous delete of its row by id. Because AsyncQueryHandler runs
            // the deletes in the background, the rows may still exist when this returns.
            private int deleteRichBookmarkItems(String legacyId, int domainType) {
                int actionId = 1;
                Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "richbookmarking/");

                String selection = "legacyId = ? AND bookmark_type = ?";
                String[] selectionArgs = new String[] { legacyId, String.valueOf(domainType) };

                // Items are read before any delete so their url fields can still give the file
                // paths.
                ArrayList<RichBookmarkItem> bookmarkItems = getRichBookmarkItems(selection, selectionArgs);
                AsyncQueryHandler deleteHandler = new AsyncQueryHandler(context.getContentResolver()) {
                };

                for (RichBookmarkItem item : bookmarkItems) {
                    File f = new File(BookmarkContentProvider.getFilepathToRichBookmarks() + item.url);
                    if (f != null && f.exists()) {
                        f.delete();
                    }
                    // Token 0 and a null cookie are enough because the handler overrides no
                    // completion callback.
                    deleteHandler.startDelete(0, null, uri, "richbookmarkitems._id= ? ",
                            new String[] { String.valueOf(item.id) });
                }
                return actionId;
            }

            // Reads every matching row into a RichBookmarkItem and closes the cursor; a null or
            // empty cursor gives an empty list.
            private ArrayList<RichBookmarkItem> getRichBookmarkItems(String selection, String[] selectionArgs) {
                Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "richbookmarking/");

                ArrayList<RichBookmarkItem> items = new ArrayList<RichBookmarkItem>();
                Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            RichBookmarkItem rbi = new RichBookmarkItem();
                            rbi.setValuesFromCursor(cursor);
                            items.add(rbi);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                return items;
            }
            
        });
        
    }

    private void informExternalActionItemClickListener(final QuickAction quickAction, final int pos, final int actionId) {
        if (this.externalActionItemClickListener != null) {
            // The listener reloads its list from the database, where the provider stores the new
            // status in a background task. AsyncTask runs its tasks one after another, so this
            // empty task tells the listener once that write is done.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread with the same popup and position and the applied
                    // action id, which is 1 after a reset.
                    externalActionItemClickListener.onItemClick(quickAction, pos, actionId);
                }
            }.execute();
        }
    }

    /**
     * Each change inserts a new row instead of updating one. Reloading the caches right after
     * keeps icons and later popups in step with what the provider reports.
     */
    private void insertBookmark(int actionId, final Bundle extras) {
        ContentValues bookmarkValues = getContentValues(extras, actionId);
        context.getContentResolver().insert(BookmarkContentProvider.getContentUri(), bookmarkValues);
        retrieveCaches(bookmarkTypeId);
    }

    /**
     * The row's type comes from the Bundle's int and its legacyId from the Bundle's string; a
     * missing key gives 0 or null.
     */
    private ContentValues getContentValues(Bundle extras, int actionId) {
        ContentValues bookmarkValues = new ContentValues();
        bookmarkValues.put("type", extras.getInt(BOOKMARK_TYPE_ID_EXTRA));
        bookmarkValues.put("legacyId", extras.getString(LEGACY_ID_EXTRA));
        bookmarkValues.put("synchronized", Bookmark.NEVER_SYNCHRONIZED);
        bookmarkValues.put("status", actionId);
        return bookmarkValues;
    }

    /**
     * A null action or view changes nothing. An unknown status also keeps the current icon, unlike
     * the plain icon that setBookmarkView(String, ImageView) draws for uncached ids.
     */
    private void setBookmarkView(ImageView bookmarkView, Integer actionId) {
        if (actionId != null && bookmarkView != null) {
            switch (actionId) {
            case Bookmark.STATUS_DELETE:
                bookmarkView.setImageResource(R.drawable.content_list_bookmark);
                break;
            case Bookmark.STATUS_BOOKMARK:
                bookmarkView.setImageResource(R.drawable.content_list_bookmark_favorite);
                break;
            case Bookmark.STATUS_VISITED:
                bookmarkView.setImageResource(R.drawable.content_list_bookmark_visited);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Queries the cache URI for the type and reads the id set and status map from the cursor's
     * extras Bundle, not from its rows. If the query returns null, the old caches stay in place.
     */
    private void retrieveCaches(int bookmarkTypeId) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "cache/" + bookmarkTypeId);

        Cursor cursor = cr.query(uri, null, null, null, null);

        if (cursor != null) {
            this.legacyIds = (HashSet<String>) cursor.getExtras().getSerializable("legacy_ids_extra");
            this.legacyIdToAction = (HashMap<String, Integer>) cursor.getExtras().getSerializable(
                    "legacy_ids_to_action_extra");
            cursor.close();
        }
    }

    public int getBookmarkTypeId() {
        return bookmarkTypeId;
    }

    /**
     * Hook for callers that must react when a confirmed reset has removed rich items.
     */
    public static interface OnBookmarkDeleteListener {
        void onBookmarkDelete();
    }

    public void setOnBookmarkDeleteListener(OnBookmarkDeleteListener listener) {
        bookmarkDeleteListener = listener;
    }

}
