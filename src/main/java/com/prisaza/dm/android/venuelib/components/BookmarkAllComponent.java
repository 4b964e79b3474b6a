/*
 * Applies one bookmark status to a whole group of items at once from a popup menu. Callers
 * register id lists per bookmark type with addToIdList or the four-argument listener setter, then
 * attach the click listener to an icon and an optional container. A click builds a QuickAction
 * whose selected entry follows the shared bookmarkStatus field. Choosing an entry updates that
 * field and the icon, inserts one bookmark row per registered id through the bookmark provider,
 * and notifies list URIs of the exhibitor, product and event providers so their observers can
 * requery. The ids are read when an entry is chosen, so they must be registered before then.
 */
package com.prisaza.dm.android.venuelib.components;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.dialogs.QuickActionItem;
import com.prisaza.dm.android.venuelib.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAllComponent {

    /**
     * Action id of the close entry; choosing it leaves the status, the icon and the database
     * untouched.
     */
    private static final int ID_CLOSE = 0;

    private final Context context;

    /**
     * Status shown for the whole group: it picks the icon and which popup entry starts selected,
     * and each chosen entry overwrites it. It stays 0 until setBookmarkStatus or a click sets it.
     */
    protected int bookmarkStatus;

    /**
     * Maps a bookmark type id to the ids of that type, and insertBookmarks walks every pair. Keys
     * are unique, so registering the same type again replaces its list instead of merging into it.
     */
    private SparseArray<List<Long>> bookmarks = new SparseArray<List<Long>>();

    /**
     * Keeps the layout last passed to setOnBookmarkClickListener so callers can get it back; it
     * may be null.
     */
    private ViewGroup bookmarkAllContainer;

    public BookmarkAllComponent(Context context) {
        this.context = context;
    }

    /**
     * Registers idList under bookmarkTypeId first, then wires the click handling, so one call
     * prepares a single type.
     */
    public void setOnBookmarkClickListener(final ImageView button, final ViewGroup bookmarkAllLayout, int bookmarkTypeId,
        long[] idList) {
        addToIdList(bookmarkTypeId, idList);
        setOnBookmarkClickListener(button, bookmarkAllLayout);
    }

    /**
     * The icon and the optional layout get the same listener, so a tap on either opens the popup
     * anchored at the tapped view, and the icon is drawn from the current status right away. With
     * a null button only an error is logged and nothing is wired, but the container is still
     * stored.
     */
    public void setOnBookmarkClickListener(final ImageView button, final ViewGroup bookmarkAllLayout) {
        this.bookmarkAllContainer = bookmarkAllLayout;

        if (button == null) {
            Logs.e(this, "setOnBookmarkClickListener: button is null");
        } else {
            View.OnClickListener ocl = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new popup is built on each click, so its selected entry reflects
                    // bookmarkStatus at that moment rather than at wiring time.
                    QuickAction quickAction = new QuickAction(context);
                    initQuickAction(quickAction, button);
                    quickAction.show(v);
                }
            };

            setBookmarkView(button);
            button.setOnClickListener(ocl);
            if (bookmarkAllLayout != null) {
                bookmarkAllLayout.setOnClickListener(ocl);
            }
        }
    }

    /**
     * Copies the array into a fresh list, boxing each value. A null array stores an empty list, so
     * the type stays registered but adds no inserts.
     */
    public void addToIdList(Integer bookmarkTypeId, long[] idList) {
        List<Long> value = new ArrayList<Long>();
        if (idList != null) {
            for (Long id : idList) {
                value.add(id);
            }
        }
        bookmarks.put(bookmarkTypeId, value);
    }
    
    /**
     * Redraws the given icon from the stored status, which lets a caller bring the view in line
     * after setBookmarkStatus.
     */
    public void setBookmarkView(ImageView bookmarkView) {
        setBookmarkView(bookmarkView, Integer.valueOf(bookmarkStatus));
    }

    /**
     * Derives the popup's look from bookmarkStatus. The matching entry gets its selected icon and
     * becomes the origin type, and any other status keeps both plain icons with STATUS_DELETE as
     * origin. For example, with STATUS_VISITED the visited entry shows as selected, and choosing
     * it again resets it.
     */
    private void initQuickAction(QuickAction quickAction, final ImageView bookmarkView) {
        int favoriteIcon = R.drawable.content_list_bookmark_menu_favorite;
        int visitedIcon = R.drawable.content_list_bookmark_menu_visited;
        int originActionType = Bookmark.STATUS_DELETE;

        switch (bookmarkStatus) {
        case Bookmark.STATUS_BOOKMARK:
            favoriteIcon = R.drawable.content_list_bookmark_menu_favorite_selected;
            originActionType = Bookmark.STATUS_BOOKMARK;
            break;
        case Bookmark.STATUS_VISITED:
            visitedIcon = R.drawable.content_list_bookmark_menu_visited_selected;
            originActionType = Bookmark.STATUS_VISITED;
            break;
        case Bookmark.STATUS_DELETE:
            break;
        default:
            break;
        }
        setQuickAction(quickAction, bookmarkView, favoriteIcon, visitedIcon, originActionType);

    }

    private void setQuickAction(QuickAction quickAction, final ImageView bookmarkView, int favoriteIcon, int visitedIcon,
        final int originActionType) {
        QuickActionItem closeItem = new QuickActionItem(ID_CLOSE, context.getResources().getString(
            R.string.content_quick_action_close), context.getResources().getDrawable(
            R.drawable.content_list_bookmark_menu_close));
        QuickActionItem bookmarkItem = new QuickActionItem(Bookmark.STATUS_BOOKMARK, context.getResources().getString(
            R.string.content_quick_action_favorite), context.getResources().getDrawable(favoriteIcon));
        QuickActionItem visitedItem = new QuickActionItem(Bookmark.STATUS_VISITED, context.getResources().getString(
            R.string.content_quick_action_visited), context.getResources().getDrawable(visitedIcon));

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

                    // selecting the current status again resets it
                    if (originActionType == actionId) {
                        // The status value 1 replaces the re-chosen one and then drives the stored
                        // field, the icon and every inserted row.
                        actionId = 1;
                    }
                    BookmarkAllComponent.this.bookmarkStatus = actionId;
                    setBookmarkView(bookmarkView, actionId);
                    insertBookmarks(actionId);
                }
            }
            
        });
    }

    /**
     * Inserts one row per id for every registered type, all with the same status; two types
     * holding 3 and 2 ids give five inserts. Nothing is updated or deleted here, so each change
     * arrives at the provider as new rows.
     */
    private void insertBookmarks(int actionId) {
        for (int i=0;i<bookmarks.size();i++) {
            List<Long> ids = bookmarks.valueAt(i);
            int type = bookmarks.keyAt(i);
            for (Long id : ids) {
                ContentValues bookmarkValues = getContentValues(type, String.valueOf(id), actionId);
                context.getContentResolver().insert(BookmarkContentProvider.getContentUri(), bookmarkValues);
            }
        }
        
        // refresh all the lists...
        context.getContentResolver().notifyChange(
            Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "forlist/"), null);
        context.getContentResolver().notifyChange(
            Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), "forlist/"), null);
        context.getContentResolver().notifyChange(
            Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "talks/forlist"), null);
        context.getContentResolver().notifyChange(
            Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "talks/bydate/"), null);
    }

    /**
     * Builds a row marked NEVER_SYNCHRONIZED, with the id stored as a string under legacyId and
     * the status as the chosen action id.
     */
    private ContentValues getContentValues(Integer bookmarkTypeId, String id, int actionId) {
        ContentValues bookmarkValues = new ContentValues();
        bookmarkValues.put("legacyId", id);
        bookmarkValues.put("type", bookmarkTypeId);
        bookmarkValues.put("synchronized", Bookmark.NEVER_SYNCHRONIZED);
        bookmarkValues.put("status", actionId);
        return bookmarkValues;
    }

    /**
     * A null actionId leaves the icon unchanged. Any status outside the three known ones falls
     * back to the plain bookmark icon, the same as STATUS_DELETE.
     */
    private void setBookmarkView(ImageView bookmarkView, Integer actionId) {
        if (actionId != null) {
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
                bookmarkView.setImageResource(R.drawable.content_list_bookmark);
                break;
            }
        }
    }

    /**
     * Only stores the value; the icon is not redrawn until setBookmarkView or a listener setter
     * runs.
     */
    public void setBookmarkStatus(int bookmarkStatus) {
        this.bookmarkStatus = bookmarkStatus;
    }

    public ViewGroup getBookmarkAllContainer() {
        return bookmarkAllContainer;
    }

}
