package com.prisaza.dm.android.venuelib.bookmark;

public interface IBookmarkService {


    /**
     * @return true if there are bookmarks which can
     * be synchronized to server
     */
    public abstract boolean areBookmarksToSynchronize();

    /**
     * @return the number of deleted Bookmarks
     */
    public abstract int deleteAllBookmarks();


    /**
     * @return true if the BookmarkService is synchronizing data
     */
    public abstract boolean isSynchronizing();

    public abstract void exportBookmarksToDevice();


    public abstract void exportBookmarksToMail(String mail);

}
