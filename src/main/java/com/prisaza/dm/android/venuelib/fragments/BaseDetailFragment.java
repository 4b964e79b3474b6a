/*
 * Shows one record out of a list of ids and lets the user step through that list with next and
 * previous arrows. onCreateView inflates the layout named by LAYOUT_DETAILS_RES_ID and reads
 * ARG_ID, ARG_ID_LIST and ARG_POSITION into mId, mIdList and mPositionInList. It then puts a
 * navigation bar into a container owned by the activity and calls the subclass's reloadDetails.
 * Each arrow click moves the position, writes the new values back into myArguments and calls
 * reloadDetails again. Subclasses can also wire bookmark and rich-bookmark components, and use
 * helpers that fill text, image and list views and hide them when there is nothing to show.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.richbookmarking.RichBookmarkComponent;
import com.prisaza.dm.android.venuelib.ui.MoreListView;
import com.prisaza.dm.android.venuelib.ui.MoreTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseDetailFragment extends BaseContentFragment {
    public static final String ARG_ID = "argument_id";
    public static final String ARG_ID_LIST = "argument_idList";
    public static final String ARG_POSITION = "argument_position";

    public static final String EVENT_ARG_ID = "EVENT_ARG_ID";
    public static final String EXHIBITOR_ARG_ID = "EXHIBITOR_ARG_ID";

    protected final static int LOADERID_BYID = 1;
    protected final static int LOADERID_PRODUCTCATSBYID = 2;
    protected final static int LOADERID_PRODUCTSBYID = 3;
    protected final static int LOADERID_EVENTSBYID = 4;
    protected final static int LOADERID_EVENTSBYNAME = 5;
    protected final static int LOADERID_EXHIBITORBYID = 6;
    protected final static int LOADERID_PERSONS_BY_EXHIBITOR_ID = 7;
    protected final static int LOADERID_SESSIONS_BY_EXHIBITOR_ID = 8;
    protected final static int LOADERID_BOOTHS_BY_EXHIBITOR_ID = 9;
    protected final static int LOADERID_TRADEMARKS_BY_EXHIBITOR_ID = 10;

    /**
     * A subclass must assign a real layout id before onCreateView runs, because this value is
     * passed straight to inflate.
     */
    protected int LAYOUT_DETAILS_RES_ID = -1;
    /**
     * Used only by initRichBookmarkComponent, which puts it into the component's bundle as
     * bookmark_type_id, so a subclass sets it before that call. initBookmarkComponent takes its
     * type as a parameter instead.
     */
    protected int BOOKMARK_TYPE = -2;

    /**
     * mPositionInList is an index into mIdList, and after a navigation click mId is
     * mIdList[mPositionInList].
     */
    protected long[] mIdList;
    protected int mPositionInList;
    protected long mId;

    protected View mNavigationBar;
    protected View mNavigationNext;
    protected View mNavigationPrevious;
    /**
     * Navigation clicks merge the current id, list and position into this bundle, so onResume
     * re-reads the item the user moved to rather than the one first opened.
     */
    protected Bundle myArguments;

    protected RichBookmarkComponent mRichBookmarkComponent;
    protected BookmarkComponent mBookmarkComponent;
    /**
     * Every lookup helper below searches this view, so they only work after onCreateView has run.
     */
    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(LAYOUT_DETAILS_RES_ID, container, false);
        myArguments = getArguments();
        initArguments(myArguments);

        // Arguments are read first because the bar's visibility and counter text depend on mIdList
        // and mPositionInList.
        initNavigationViews(mContentView);
        initViews(mContentView);

        // Runs after initViews, so views a subclass finds there already exist when the details are
        // filled in.
        reloadDetails(myArguments);
        return mContentView;
    }

    /**
     * init and findViewById here.
     *
     * @param rootView
     */
    protected void initViews(View rootView) {
        // not be implemented
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes issued by the rich bookmark component go back to it; if no component was
        // created, those results are dropped. Every other code goes to the superclass.
        switch (requestCode) {
            // request codes handled by the rich bookmark component
            case RichBookmarkComponent.TAKE_PHOTO_CODE:
            case RichBookmarkComponent.TAKE_VIDEO_CODE:
            case RichBookmarkComponent.TAKE_AUDIO_CODE:
            case RichBookmarkComponent.TAKE_TEXT_CODE:
                if (mRichBookmarkComponent != null) {
                    mRichBookmarkComponent.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Called once from onCreateView with the fragment's arguments, and again on each arrow click
     * with a new bundle holding ARG_ID, ARG_ID_LIST and ARG_POSITION.
     */
    abstract public void reloadDetails(Bundle bundle);

    @Override
    public void onResume() {
        // Re-reading myArguments restores the position saved by the last navigation click before
        // the header text is redrawn.
        if (myArguments != null) {
            initArguments(myArguments);
        }
        updateContentHeaderTextView();
        super.onResume();
    }

    /**
     * A null bundle lands in the catch. So does a missing ARG_ID_LIST: mIdList stays null and the
     * log line's toString throws. A missing ARG_ID or ARG_POSITION does not, because Bundle
     * returns 0 for those. The catch logs the message, shows it as a toast and removes the
     * fragment.
     */
    private void initArguments(Bundle arguments) {
        try {
            mId = arguments.getLong(ARG_ID);
            mIdList = arguments.getLongArray(ARG_ID_LIST);
            mPositionInList = arguments.getInt(ARG_POSITION);
            Logs.i(getTag(), "id/idList/positionInList:" + mId + "/" + mIdList.toString() + "/" + mPositionInList);
        } catch (Exception e) {
            String finishingToast = "Please add the arguments ARG_ID, ARG_ID_LIST and ARG_POSITION into the bundle by fragment.setArguments(bundle);";
            Logs.e(getTag(), finishingToast);
            finish(finishingToast);
        }
    }

    /**
     * The bar is not part of mContentView. It is placed in an activity-level container, and
     * removeAllViews clears whatever that container already holds so only this fragment's bar
     * remains.
     */
    private void initNavigationViews(View rootView) {
        mNavigationBar = getBaseFragmentActivity().getLayoutInflater().inflate(R.layout.content_navigationbar, null);

        // The activity layout must contain content_navigationbar_details, otherwise addView below
        // throws a NullPointerException.
        ViewGroup mViewDetails = (ViewGroup) getBaseFragmentActivity().findViewById(R.id.content_navigationbar_details);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mViewDetails.removeAllViews();
        mViewDetails.addView(mNavigationBar, params);

        updateContentHeaderTextView();

        // One listener serves both arrows; it tells them apart by view id.
        NavigationClickListener listener = new NavigationClickListener();
        mNavigationNext = mNavigationBar.findViewById(R.id.content_next);
        mNavigationPrevious = mNavigationBar.findViewById(R.id.content_previous);
        mNavigationNext.setOnClickListener(listener);
        mNavigationPrevious.setOnClickListener(listener);

        updateStatusOfUpDownArrows();
    }

    /**
     * A null list hides the whole bar. A list of 0 or 1 ids keeps the bar and its counter but
     * hides both arrows. Longer lists are left unchanged here.
     */
    private void updateStatusOfUpDownArrows() {
        if (mNavigationBar != null) {
            if (mIdList == null) {
                mNavigationBar.setVisibility(View.GONE);
            } else if (mIdList.length < 2) {
                mNavigationNext.setVisibility(View.GONE);
                mNavigationPrevious.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String setTitleText() {
        return null;
    }

    @Override
    protected boolean isNeedShowNavigation() {
        // With no arguments, or no is_need_show_details_info flag, this is false.
        boolean ret = false;
        if (getArguments() != null) {
            ret = getArguments().getBoolean("is_need_show_details_info", false);
        }
        return ret;
    }

    @Override
    protected boolean isMyVenueNeed() {
        // With no arguments, or no is_need_show_my_venue flag, this is false.
        boolean ret = false;
        if (getArguments() != null) {
            ret = getArguments().getBoolean("is_need_show_my_venue", false);
        }
        return ret;
    }

    /**
     * The bookmark component is given the content_bookmark icon and the content_logo view as click
     * targets, plus a bundle with the legacy id and type.
     */
    protected void initBookmarkComponent(String legacyId, final int bookmarkType) {
        View contentLogo = mContentView.findViewById(R.id.content_logo);
        final ImageView contentBookmark = (ImageView) mContentView.findViewById(R.id.content_bookmark);
        Bundle bundle = new Bundle();
        bundle.putString("legacy_id", legacyId);
        bundle.putInt("bookmark_type_id", bookmarkType);
        mBookmarkComponent = new BookmarkComponent(mContext, bookmarkType);
        mBookmarkComponent.setOnBookmarkClickListener(contentBookmark, contentLogo, bundle);
        mBookmarkComponent.setOnBookmarkDeleteListener(new BookmarkComponent.OnBookmarkDeleteListener() {
            @Override
            public void onBookmarkDelete() {
                // mRichBookmarkComponent is read when the deletion happens, not when this listener
                // is made, so the two components may be created in either order.
                if (mRichBookmarkComponent != null && mRichBookmarkComponent.getmRatingBar() != null) {
                    mRichBookmarkComponent.getmRatingBar().setRating(0);
                }
            }
        });
    }

    /**
     * Each notes view is optional and gets the component as its click listener only if the layout
     * has it. content_notes_export is not null-checked, so the layout must contain it.
     */
    protected void initRichBookmarkComponent(final String legacyId) {
        Bundle bundle = new Bundle();
        bundle.putString("legacy_id", legacyId);
        bundle.putInt("bookmark_type_id", BOOKMARK_TYPE);
        mRichBookmarkComponent = new RichBookmarkComponent(this, bundle);
        {
            View v;
            v = mContentView.findViewById(RichBookmarkComponent.RES_ID_NOTES_TEXT);
            if (v != null) {
                v.setOnClickListener(mRichBookmarkComponent);
            }
            v = mContentView.findViewById(RichBookmarkComponent.RES_ID_NOTES_AUDIO);
            if (v != null) {
                v.setOnClickListener(mRichBookmarkComponent);
            }
            v = mContentView.findViewById(RichBookmarkComponent.RES_ID_NOTES_VIDEO);
            if (v != null) {
                v.setOnClickListener(mRichBookmarkComponent);
            }
            v = mContentView.findViewById(RichBookmarkComponent.RES_ID_NOTES_FOTO);
            if (v != null) {
                v.setOnClickListener(mRichBookmarkComponent);
            }
            v = mContentView.findViewById(RichBookmarkComponent.RES_ID_NOTES_SHARE);
            if (v != null) {
                v.setOnClickListener(mRichBookmarkComponent);
            }
            v = mContentView.findViewById(RichBookmarkComponent.RES_ID_NOTES_RATING);
            // The rating view is used only if it is a RatingBar. The component keeps a reference
            // to it, which lets a bookmark deletion reset the rating to 0.
            if (v != null && v instanceof RatingBar) {
                RatingBar ratingBar = (RatingBar) v;
                mRichBookmarkComponent.setRatingBar(ratingBar);
                ratingBar.setOnRatingBarChangeListener(mRichBookmarkComponent);
            }
            v = mContentView.findViewById(R.id.content_bookmark);
            if (v != null && v instanceof ImageView) {
                ImageView bookmarkLogo = (ImageView) v;
                mRichBookmarkComponent.setBookmarkIcon(bookmarkLogo);
            }
            // When the rating changes, the bookmark icon is redrawn through mBookmarkComponent, if
            // one was created.
            mRichBookmarkComponent.setRatingBarChangeListener(new RichBookmarkComponent.OnRatingBarChangeListener() {
                @Override
                public void onRatingBarChangeListener() {
                    if (mBookmarkComponent != null) {
                        mBookmarkComponent.setBookmarkView(legacyId, (ImageView) mContentView.findViewById(R.id.content_bookmark));
                    }
                }
            });
            View contentNotesExport = mContentView.findViewById(R.id.content_notes_export);
            contentNotesExport.setOnClickListener(mRichBookmarkComponent);

        }
    }

    /**
     * The position wraps at both ends. With 3 ids and position 2, next gives 3, which equals the
     * length, so the position becomes 0. Previous from 0 gives -1, which becomes 2.
     */
    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A null view gives -1, which matches neither arrow, so the position stays the same
            // but the details still reload.
            int clickedId = getIdWithNullCheck(v);
            if (clickedId == R.id.content_next) {
                mPositionInList++;
                if (mPositionInList == mIdList.length) {
                    mPositionInList = 0;
                }
            } else if (clickedId == R.id.content_previous) {
                mPositionInList--;
                if (mPositionInList == -1) {
                    mPositionInList = mIdList.length - 1;
                }
            }

            // The last-index test comes first, so with a one-element list position 0 disables next
            // rather than previous.
            if (mPositionInList == mIdList.length - 1) {
                mNavigationNext.setEnabled(false);
                mNavigationPrevious.setEnabled(true);
            } else if (mPositionInList == 0) {
                mNavigationNext.setEnabled(true);
                mNavigationPrevious.setEnabled(false);
            } else {
                mNavigationNext.setEnabled(true);
                mNavigationPrevious.setEnabled(true);
            }

            // mId changes only while the position is inside the list. With 3 ids and position 2,
            // the test 2 >= 2 holds and mId becomes mIdList[2].
            if (mIdList.length - 1 >= mPositionInList) {
                mId = mIdList[mPositionInList];
            }
            Bundle b = setArgumentsToBundle(mId, mIdList, mPositionInList);
            // Saved into myArguments so that onResume's initArguments keeps the current item.
            myArguments.putAll(b);
            reloadDetails(b);
            updateContentHeaderTextView();
        }
    }

    /**
     * Builds a new bundle and leaves the fragment's arguments untouched; the caller decides where
     * it goes.
     */
    private Bundle setArgumentsToBundle(long id, long[] idList, int position) {
        Bundle b = new Bundle();
        b.putLong(ARG_ID, id);
        b.putLongArray(ARG_ID_LIST, idList);
        b.putInt(ARG_POSITION, position);
        return b;
    }

    /**
     * Shows the list with the given adapter if the cursor has rows, hides it otherwise.
     *
     * @param moreListView may be null, then nothing happens.
     * @param cursor
     * @param adapter
     * @param listener
     */
    protected void initMoreListView(MoreListView moreListView, Cursor cursor, Adapter adapter, AdapterView.OnItemClickListener listener) {
        if (moreListView != null) {
            // A null cursor or zero rows hides the list and leaves its adapter and listener as
            // they were.
            if (cursor != null && cursor.getCount() > 0) {
                moreListView.setAdapter(adapter);
                moreListView.setOnItemClickListener(listener);
                moreListView.setVisibility(View.VISIBLE);
            } else {
                moreListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param adapter the adapter to be used for extracting the ids.
     * @return the id list.
     */
    protected long[] getIdListFromAdapter(Adapter adapter) {
        long[] ret;
        // A null adapter gives an empty array, not null. Passed as ARG_ID_LIST, it keeps the
        // navigation bar visible with its arrows hidden.
        if (adapter == null) {
            ret = new long[0];
        } else {
            int count = adapter.getCount();

            ret = new long[count];
            // Index i holds the id at adapter position i, so an item's position can serve as
            // ARG_POSITION for the same list.
            for (int i = 0; i < adapter.getCount(); i++) {
                ret[i] = adapter.getItemId(i);
            }
        }
        return ret;
    }

    /**
     * Fills $a with the 1-based position and $b with the list length. Position 2 in a list of 5
     * gives "3" and "5". A null list hides the bar instead.
     */
    protected void updateContentHeaderTextView() {
        if (mNavigationBar != null) {
            if (mIdList == null) {
                mNavigationBar.setVisibility(View.GONE);
            } else {
                String s = getString(R.string.content_navigationbar_text);
                s = s.replace("$a", String.valueOf(mPositionInList + 1));
                s = s.replace("$b", String.valueOf(mIdList.length));
                TextView tv = (TextView) mNavigationBar.findViewById(R.id.content_navigationbar_text);
                if (tv != null) {
                    tv.setText(s);
                }
            }
        }
    }

    /**
     * Missing views and views that are not TextViews are ignored.
     */
    protected void setTextToTextView(String text, int textViewID, int containerID) {
        View child = mContentView.findViewById(textViewID);
        if (child != null && child instanceof TextView) {
            TextView v = (TextView) mContentView.findViewById(textViewID);
            setTextToTextView(text, v, containerID);
        }
    }

    protected void setTextToTextView(Spanned text, int textViewID, int containerID) {
        View child = mContentView.findViewById(textViewID);
        if (child != null && child instanceof TextView) {
            TextView v = (TextView) child;
            setTextToTextView(text, v, containerID);
        }
    }

    protected void setTextToTextView(String text, TextView v, int containerID) {
        if (v != null) {
            v.setText(text);
            setVisibility(text, v, containerID);
        }
    }

    protected void setTextToTextView(Spanned text, TextView v, int containerID) {
        if (v != null) {
            v.setText(text);
            // A null Spanned is treated as empty text, so the view is hidden.
            setVisibility(text == null ? "" : text.toString(), v, containerID);
        }
    }

    /**
     * Non-empty text shows the TextView and its container, and null or empty text hides both. A
     * containerID of 0 or less means there is no container. For example, empty text with
     * containerID 0 hides only the TextView.
     */
    private void setVisibility(String text, TextView v, int containerID) {
        if (!TextUtils.isEmpty(text)) {
            v.setVisibility(View.VISIBLE);
            if (containerID > 0 && mContentView.findViewById(containerID) != null) {
                mContentView.findViewById(containerID).setVisibility(View.VISIBLE);
            }
        } else {
            v.setVisibility(View.GONE);
            if (containerID > 0 && mContentView.findViewById(containerID) != null) {
                mContentView.findViewById(containerID).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The view is cast without a type check, so the id must belong to a MoreTextView or to no view
     * at all. Empty text hides the view but leaves its old text in place.
     */
    protected void setTextToMoreTextView(String text, int moreTextViewID) {
        MoreTextView v = (MoreTextView) mContentView.findViewById(moreTextViewID);
        if (v != null) {
            if (!TextUtils.isEmpty(text)) {
                v.setText(text);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    protected void setTextToMoreTextView(Spanned text, int moreTextViewID) {
        MoreTextView v = (MoreTextView) mContentView.findViewById(moreTextViewID);
        if (v != null) {
            // TextUtils.isEmpty takes any CharSequence, so a null or zero-length Spanned hides the
            // view.
            if (!TextUtils.isEmpty(text)) {
                v.setText(text);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    protected void setImageToImageView(int icon, int imageViewId) {
        ImageView v = (ImageView) mContentView.findViewById(imageViewId);
        if (v != null) {
            v.setImageResource(icon);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected int getIdWithNullCheck(View view) {
        // -1 never matches a real view id, so callers comparing ids treat a null view as no match.
        return view != null ? view.getId() : -1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Deprecated
    protected void finish(String finishingToast) {
        if (finishingToast != null) {
            Toast.makeText(mContext, finishingToast, Toast.LENGTH_LONG).show();
        }
        super.finish();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * owns both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies the named asset to the same relative path under the external storage root, then
     * offers that file in a share chooser. A failed copy is only logged, and sharing still goes
     * ahead with whatever file is at that path.
     */
    protected void share(String assets, String subject, String text) {
        ShareCompat.IntentBuilder ib = ShareCompat.IntentBuilder.from(getActivity());
        String sdpath = Environment.getExternalStorageDirectory() + File.separator + assets;
        OutputStream out = null;
        InputStream in = null;
        try {
            in = getActivity().getAssets().open(assets);
            out = new FileOutputStream(sdpath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            Logs.e("tag", "Failed to copy asset file: " + assets + e);
        } finally {
            // Runs also when open, write or close throws, so both streams are closed on every
            // path.
            FileService.closeQuietly(in);
            FileService.closeQuietly(out);
        }
        File f = new File(sdpath);
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(f.getAbsolutePath());
        // The MIME type comes from the path's extension. With no extension, or an unknown one, the
        // lookup gives nothing and text/plain is used.
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(type)) {
            type = "text/plain";
        }
        Logs.v("mimetype: " + type);
        ib.setType(type);
        ib.setSubject(subject);
        ib.setText(text);
        // Uri.fromFile gives a file URI that points to the copied file, not to the asset.
        ib.setStream(Uri.fromFile(f));
        startActivity(ib.createChooserIntent());
    }
}
