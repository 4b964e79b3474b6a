package com.prisaza.dm.android.venuelib.richbookmarking.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.model.RichBookmarkItem;
import com.prisaza.dm.android.venuelib.richbookmarking.ImageManager;
import com.prisaza.dm.android.venuelib.richbookmarking.RichBookmarkComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Fragment that display all rich bookmark items. Photos, Texts, Audios and Videos are grouped.
 * 3 modes are: SHOW, DELETE, EXPORT for all elements. On export the image quality for all photos can be chosen.
 *
 * 
 */
public class RichBookmarkOverviewFragment extends BaseContentFragment implements OnClickListener {

	// ________________________________________CONST
	// _________________________________________________

	/** scale factor for low quality photos */
	private static final int LOW_QUALITY = 5;

	/** scale factor for medium quality photos */
	private static final int MEDIUM_QUALITY = 3;

	/** scale factor for photos in original quality */
	private static final int ORIGINAL_QUALITY = 1;

	/** the ordered available quality */
	private static final int QUALITY[] = { ORIGINAL_QUALITY, MEDIUM_QUALITY, LOW_QUALITY };

	// ________________________________________DATA
	// _________________________________________________
	/**
	 * The view components of the selected elements. handles the mode DELETE and EXPORT.
	 * */
	private ArrayList<View> markedViews = new ArrayList<View>();

	/** the different modes. */
	private enum MODE {
		MODE_SHOW, MODE_EXPORT, MODE_DELETE
	};

	/** the current mode of this fragment. */
	private MODE myMode;

	// ________________________________________COMP
	// _________________________________________________
	/**
	 * The file's legacy id to identify the element
	 * */
	private String mDomainLegacyId;

	/**
	 * The bookmark type of the file's table
	 * */
	private int mDomainType;

	/** the root view of this fragment */
	private View contentView;

	/** the navigationbar */
	private View mNavigationBar;

	/** The {@link RichBookmarkComponent} handling the buttons to add new items. */
	private RichBookmarkComponent mRichBookmarkComponent;

	// ___________________________________LISTENERS
	// _______________________________________________

	/**
	 *	the placeholder click listener for video medias. 
	 */
	private OnClickListener clickListenerVideo = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (myMode == MODE.MODE_SHOW) {
				RichBookmarkItem item = (RichBookmarkItem) v.getTag();
				// The show_mode values are 1 photo, 2 video, 3 audio. This differs from
				// RichBookmarkItem.type, where 2 is audio and 3 is video.
				showFullscreen(item, 2);
			} else {
				markOrUnmark((ImageView) v, R.drawable.content_notes_preview_video_selected,
						R.drawable.content_notes_preview_video);
			}
		}
	};

	/**
	 *	the placeholder click listener for audio medias. 
	 */
	private OnClickListener clickListenerAudio = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (myMode == MODE.MODE_SHOW) {
				RichBookmarkItem item = (RichBookmarkItem) v.getTag();
				showFullscreen(item, 3);
			} else {
				markOrUnmark((ImageView) v, R.drawable.content_notes_preview_audio_selected,
						R.drawable.content_notes_preview_audio);
			}
		}
	};

	/** 
	 * the placeholder click listener for photo medias. 
	 */
	private OnClickListener clickListenerPhoto = new OnClickListener() {
		public void onClick(View v) {
			if (myMode == MODE.MODE_SHOW) {
				RichBookmarkItem item = (RichBookmarkItem) v.getTag();
				showFullscreen(item, 1);
			} else {
				markOrUnmark((ImageView) v, R.drawable.content_notes_preview_photo_selected,
						R.drawable.content_notes_preview_photo);
			}
		}
	};

	// _____________________________________FRAGMENT
	// _______________________________________________

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(getLayoutRedId(), null);

		initNavigationbarView(contentView);

		// The bookmark directory is created before any task reads or writes files below it.
		FileService.getInstance().createNotExistingDirectories(BookmarkContentProvider.getFilepathToRichBookmarks());

		Bundle extras = getArguments();
		if (extras == null) {
			Logs.e(this, "No Extras found. Closing...");
			// The legacy_id and bookmark_type_id arguments are required, because every query
			// filters on them.
			throw new IllegalArgumentException(" No Extras found.");
		} else {
			mDomainLegacyId = extras.getString("legacy_id");
			mDomainType = extras.getInt("bookmark_type_id");
		}

		// This needs mNavigationBar and contentView, so it must run after the inflate and
		// initNavigationbarView above.
		switchModeTo(MODE.MODE_SHOW);

		// load texts, photos, videos and audios
		new GetNotesTask(RichBookmarkItem.TYPE_TEXT).execute();
		new GetNotesTask(RichBookmarkItem.TYPE_JPEG).execute();
		new GetNotesTask(RichBookmarkItem.TYPE_3GP).execute();
		new GetNotesTask(RichBookmarkItem.TYPE_WAV).execute();
		
		//init the buttons
		contentView.findViewById(R.id.content_notes_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.content_notes_ok).setOnClickListener(this);

		// The component gets the same arguments, so new items are attached to this bookmark.
		mRichBookmarkComponent = new RichBookmarkComponent(this, extras);
		contentView.findViewById(R.id.content_notes_audio).setOnClickListener(mRichBookmarkComponent);
		contentView.findViewById(R.id.content_notes_video).setOnClickListener(mRichBookmarkComponent);
		contentView.findViewById(R.id.content_notes_foto).setOnClickListener(mRichBookmarkComponent);
		contentView.findViewById(R.id.content_notes_text).setOnClickListener(mRichBookmarkComponent);

		return contentView;
	}

	protected int getLayoutRedId() {
		return R.layout.content_multimedia_bookmark_notesoverview;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RichBookmarkComponent.TAKE_PHOTO_CODE:
			case RichBookmarkComponent.TAKE_VIDEO_CODE:
			case RichBookmarkComponent.TAKE_AUDIO_CODE:
			case RichBookmarkComponent.TAKE_TEXT_CODE:
				if (mRichBookmarkComponent != null) {
					// The component handles the result first, so the new item is stored before its
					// group is queried again.
					mRichBookmarkComponent.onActivityResult(requestCode, resultCode, data);
				}
				// reload the group the new item belongs to
				if (requestCode == RichBookmarkComponent.TAKE_TEXT_CODE) {
					new GetNotesTask(RichBookmarkItem.TYPE_TEXT).execute();
				}
				if (requestCode == RichBookmarkComponent.TAKE_PHOTO_CODE) {
					new GetNotesTask(RichBookmarkItem.TYPE_JPEG).execute();
				}
				if (requestCode == RichBookmarkComponent.TAKE_VIDEO_CODE) {
					new GetNotesTask(RichBookmarkItem.TYPE_3GP).execute();
				}
				if (requestCode == RichBookmarkComponent.TAKE_AUDIO_CODE) {
					new GetNotesTask(RichBookmarkItem.TYPE_WAV).execute();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	};

	@Override
	protected boolean isNeedShowNavigation() {
		return false;
	}

	// _________________________________________________UI
	// _______________________________________________
	@Override
	protected boolean isMyVenueNeed() {
		return false;
	}

	/**
	 * Switch to the specified modes
	 * 
	 * @param mode
	 *            the mode to switch to.
	 */
	private void switchModeTo(MODE mode) {
		myMode = mode;
		Logs.d(TAG, "mode=" + mode);

		// Every mode switch restores the unselected icons and drops the selection, so marks never
		// carry over between DELETE and EXPORT.
		resetMarkedViews();

		switch (myMode) {
			case MODE_SHOW:
				mNavigationBar.findViewById(R.id.content_notes_delete).setVisibility(View.VISIBLE);

				if (checkIsExportPossible()) {
					mNavigationBar.findViewById(R.id.content_notes_export).setVisibility(View.VISIBLE);
				}
				contentView.findViewById(R.id.content_notes_deleteexport_layout).setVisibility(View.GONE);

				break;
			default:
				// delete button not visible if in another mode than SHOW
				mNavigationBar.findViewById(R.id.content_notes_delete).setVisibility(View.GONE);
				mNavigationBar.findViewById(R.id.content_notes_export).setVisibility(View.GONE);

				// replace the not displayed buttons with ok and cancel button.
				contentView.findViewById(R.id.content_notes_deleteexport_layout).setVisibility(View.VISIBLE);
				break;
		}

		((TextView) mNavigationBar.findViewById(R.id.content_notes_header_text)).setText(setTitleText());
	}

	/**
	 * Inits the navigationbar of the activity
	 * 
	 * @param v
	 *            the root view
	 */
	private void initNavigationbarView(View v) {
		mNavigationBar = LayoutInflater.from(mContext).inflate(
				R.layout.content_multimedia_bookmark_notesoverview_navigationbar, null);
		ViewGroup mViewDetails = (ViewGroup) getBaseFragmentActivity().findViewById(
				R.id.content_navigationbar_details);
		// The navigation bar replaces whatever the activity's shared details container held
		// before.
		mViewDetails.removeAllViews();
		mViewDetails.addView(mNavigationBar);
		mNavigationBar.findViewById(R.id.content_notes_delete).setOnClickListener(this);

		// The export button is offered only if some app accepts ACTION_SEND_MULTIPLE with
		// message/rfc822.
		if (checkIsExportPossible()) {
			mNavigationBar.findViewById(R.id.content_notes_export).setOnClickListener(this);
			// Export stays disabled until a GetNotesTask finds at least one item (see
			// onPostExecute).
			mNavigationBar.findViewById(R.id.content_notes_export).setEnabled(false);
		} else {
			ImageButton export = (ImageButton) mNavigationBar.findViewById(R.id.content_notes_export);
			export.setVisibility(View.GONE);
			export.setBackgroundResource(android.R.drawable.screen_background_dark_transparent);

		}
	}

	/**
	 * Checks whether an export of multiple emails is possible
	 * 
	 * @return returns true if export is possible
	 */
	private boolean checkIsExportPossible() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> list = getBaseFragmentActivity().getPackageManager().queryIntentActivities(intent, 0);
		return !list.isEmpty();
	}

	/**
	 * Reset the markedViews list
	 */
	private void resetMarkedViews() {
		if (markedViews == null) {
			markedViews = new ArrayList<View>();
		}

		for (int i = 0; i < markedViews.size(); i++) {
			ImageView img = (ImageView) markedViews.get(i);
			if (img != null) {
				RichBookmarkItem rbi = (RichBookmarkItem) img.getTag();
				if (rbi != null) {
					// Only photo, audio and video tiles can be marked. Text has no tile, so other
					// types are left untouched.
					switch (rbi.type) {
						case RichBookmarkItem.TYPE_JPEG:
							img.setImageResource(R.drawable.content_notes_preview_photo);
							break;
						case RichBookmarkItem.TYPE_WAV:
							img.setImageResource(R.drawable.content_notes_preview_audio);
							break;
						case RichBookmarkItem.TYPE_3GP:
							img.setImageResource(R.drawable.content_notes_preview_video);
							break;
						default:
							break;
					}
				}
			}
		}
		markedViews = new ArrayList<View>();
	}

	// ___________________________________CLICKLISTENER
	// _______________________________________________

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Logs.d(TAG, "OnClick View:" + v);

		// A null view maps to 0, which matches none of the button ids.
		final int viewId = v != null ? v.getId() : 0;

		if (viewId == R.id.content_notes_delete) {
			switchModeTo(MODE.MODE_DELETE);
		} else if (viewId == R.id.content_notes_export) {
			switchModeTo(MODE.MODE_EXPORT);
		} else if (viewId == R.id.content_notes_cancel) {
			switchModeTo(MODE.MODE_SHOW);
		} else if (viewId == R.id.content_notes_ok) {
			onOkPressed();
		}
	}

	/**
	 * Handles all cases if ok is hit.
	 */
	private void onOkPressed() {
		switch (myMode) {
			case MODE_DELETE:
				// Tiles are hidden right away. The database row is deleted asynchronously, while
				// the media file is deleted on this thread.
				for (View v : markedViews) {
					RichBookmarkItem rbi = (RichBookmarkItem) v.getTag();
					v.setVisibility(View.GONE);
					deleteRichBookmarkItem(rbi);
				}
				switchModeTo(MODE.MODE_SHOW);
				break;
			case MODE_EXPORT:
				// With nothing marked, only the typed text is sent. sendNotes goes back to SHOW
				// without starting an intent if the text is empty too.
				if (markedViews.isEmpty()) {
					ArrayList<Uri> uriList = new ArrayList<Uri>();
					sendNotes(uriList);
					switchModeTo(MODE.MODE_SHOW);
				} else {
					createResizingDialog().show();
				}
				break;
			default:
				switchModeTo(MODE.MODE_SHOW);
				break;
		}
	}

	/**
	 * Deletes the item from the database and its media file.
	 * 
	 * @param rbi
	 *            the item to delete
	 */
	private void deleteRichBookmarkItem(RichBookmarkItem rbi) {
		Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "richbookmarking/");

		// AsyncQueryHandler is abstract, hence the empty subclass. No completion callback is used,
		// so a failed delete is not reported.
		new AsyncQueryHandler(getActivity().getContentResolver()) {
		}.startDelete(0, null, uri, "richbookmarkitems._id= ? ", new String[] { String.valueOf(rbi.id) });

		// The media file lives at the rich bookmark base path plus item.url, the same path used
		// for display and export.
		File f = new File(BookmarkContentProvider.getFilepathToRichBookmarks() + rbi.url);
		if (f != null && f.exists()) {
			f.delete();
		}
	}

	/**
	 * sends the selected elements via email.
	 * 
	 * @param uris
	 *            the uris to send
	 */
	private void sendNotes(ArrayList<Uri> uris) {
		String shareText = ((EditText) contentView.findViewById(R.id.content_notes_text_edit)).getText().toString();

		// Nothing to send means no intent is started, and the mode still returns to SHOW.
		if (TextUtils.isEmpty(shareText) && uris.isEmpty()) {
			switchModeTo(MODE.MODE_SHOW);
		} else {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			intent.setType("message/rfc822");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.content_notes_header_text));
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(intent);
			switchModeTo(MODE.MODE_SHOW);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean result = false;
		// In DELETE or EXPORT, back returns to SHOW and consumes the event. In SHOW it is left to
		// the caller.
		if (myMode != MODE.MODE_SHOW) {
			switchModeTo(MODE.MODE_SHOW);
			result = true;
		}

		return result;
	}

	// ______________________________________TITLE
	// ___________________________________________________

	@Override
	public String setTitleText() {

		String title = "";
		switch (myMode) {
			case MODE_DELETE:
				title = getString(R.string.content_notes_overview_title_delete);
				break;
			case MODE_EXPORT:
				title = getString(R.string.content_notes_overview_title_export);
				break;
			default:
				title = getString(R.string.content_notes_overview_title);
				break;
		}

		return title;
	}

	// _____________________________________DIALOGS
	// ________________________________________________

	/**
	 * Creates a {@link Dialog} to choose the image quality.
	 * 
	 * @return the dialog.
	 */
	private Dialog createResizingDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.content_multimedia_bookmark_quality_dialog, null);
		final RadioGroup quality = (RadioGroup) view.findViewById(R.id.quality);

		int resId = 0;

		for (String item : getResources().getStringArray(R.array.image_quality)) {
			RadioButton rb = new RadioButton(mContext);
			rb.setText(item);
			// Ids start at 0 so they line up with the QUALITY indices read in the OK handler.
			rb.setId(resId++);
			quality.addView(rb);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.content_notes_export_image_quality);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				//Executes a task to compress the medias.
				CompressPhotosTask task = new CompressPhotosTask();

				//get the mode which quality is selected.
				int which = quality.getCheckedRadioButtonId();

				Integer quality = QUALITY[0];
				// The radio button ids are 0, 1 and 2 in the order of R.array.image_quality, so
				// the id is used directly as an index into QUALITY. Id 0 and "nothing checked"
				// (-1) both fall back to QUALITY[0]; picking the second entry gives id 1, which
				// means MEDIUM_QUALITY, scale 3. The string array must stay in the same order as
				// QUALITY.
				if (which > 0 && which < QUALITY.length) {
					quality = QUALITY[which];
				}
				task.execute(quality);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	private void showFullscreen(RichBookmarkItem item, int showMode) {
		Intent intent = VenueApp.getTarget(getActivity(), ShowRichBookmarkActivity.class.getSimpleName());
		intent.putExtra("show_mode", showMode);
		intent.putExtra("show_file_path", BookmarkContentProvider.getFilepathToRichBookmarks()
				+ item.url);

		startActivity(intent);
	}

	/**
	 * Handles marked view.
	 * When it is already marked switch it to unmarked and vice versa.
	 * 
	 * @param img
	 *            the view to mark
	 * @param selectedDrawableId
	 *            the ressourceid of the symbol to display for marking
	 * @param unselectedDrawableId
	 *            the ressourceid of the symbol to display for unmarking
	 */
	private void markOrUnmark(ImageView img, int selectedDrawableId, int unselectedDrawableId) {
		// Membership is by view identity, so tapping the same tile twice unmarks it.
		if (markedViews.contains(img)) {
			img.setImageResource(unselectedDrawableId);
			markedViews.remove(img);
		} else {
			img.setImageResource(selectedDrawableId);
			markedViews.add(img);
		}
	}

	// _____________________TASKS
	// ________________________________________________________

	/**
	 * 
	 * Task to get all DB entries for a specific note type and
	 * display them in the specific layout.
	 * 
	 * 
	 */
	private class GetNotesTask extends AsyncTask<Void, RichBookmarkItem, Boolean> {

		/** the type that determines which media was selected. */
		int noteType = -1;

		/** the layout within the items are displayed. */
		ViewGroup parent;

		/** the content resolver taken on the UI thread before the query runs. */
		ContentResolver resolver;

		GetNotesTask(int noteType) {
			this.noteType = noteType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			resolver = getActivity().getContentResolver();
			switch (noteType) {
				case RichBookmarkItem.TYPE_TEXT:
					parent = (ViewGroup) contentView.findViewById(R.id.content_notes_text_layout);
					break;
				case RichBookmarkItem.TYPE_JPEG:
					parent = (ViewGroup) contentView.findViewById(R.id.content_notes_foto_layout);
					break;
				case RichBookmarkItem.TYPE_WAV:
					parent = (ViewGroup) contentView.findViewById(R.id.content_notes_audio_layout);
					break;
				case RichBookmarkItem.TYPE_3GP:
					parent = (ViewGroup) contentView.findViewById(R.id.content_notes_video_layout);
					break;
			}

			// An unknown bookmark type leaves parent null, so no layout is cleared.
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean hasItems = false;

			ArrayList<RichBookmarkItem> items = getNote(noteType);
			// hasItems becomes true only if the query returned at least one row. It enables the
			// export button.
			if (items != null && !items.isEmpty()) {
				for (RichBookmarkItem item : items) {
					// This is called directly on the worker thread, not through publishProgress,
					// so every view change inside onProgressUpdate is handed to the UI thread with
					// post().
					onProgressUpdate(item);
				}
				hasItems = true;
			}
			return hasItems;
		}

		@Override
		protected void onProgressUpdate(final RichBookmarkItem... values) {
			super.onProgressUpdate(values);
			// Exactly one item is passed per call.
			final RichBookmarkItem item = values[0];
			switch (item.type) {
				case RichBookmarkItem.TYPE_TEXT:
					final EditText v = (EditText) contentView.findViewById(R.id.content_notes_text_edit);
					v.post(new Runnable() {
						public void run() {
							// Text notes keep their content in the url field. Each text item
							// overwrites the field, so with several text notes the last one read
							// is shown.
							v.setText(item.url);
						}
					});
					break;

				default:
					final ImageView img = getBookmarkMediaView(item);
					parent.post(new Runnable() {
						public void run() {
							parent.addView(img);
						}
					});
					break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// A fragment left during the load has no activity to ask for a mail app.
			if (result && getActivity() != null) {
				View v = mNavigationBar.findViewById(R.id.content_notes_export);
				// The export button is enabled only when an email-capable sender exists.
				if (checkIsExportPossible()) {
					v.setEnabled(true);
				}
			}
		}

		/**
		 * Searches via the content resolver all items within the database for the specified note type as
		 * array list
		 * 
		 * @return the result of the query.
		 */
		private ArrayList<RichBookmarkItem> getNote(int multimediaBookmarkType) {

			Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "richbookmarking/");

			String[] projection = new String[] {};
			String selection = "notetype = ? AND legacyId = ? AND bookmark_type = ? ";
			// The argument order must match the three placeholders in the selection.
			String[] selectionArgs = new String[] { String.valueOf(multimediaBookmarkType), mDomainLegacyId,
					String.valueOf(mDomainType) };

			ArrayList<RichBookmarkItem> items = new ArrayList<RichBookmarkItem>();
			Cursor c = resolver.query(uri, projection, selection, selectionArgs, null);
			// A null cursor or no rows yields an empty list.
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						RichBookmarkItem rbi = new RichBookmarkItem();
						rbi.setValuesFromCursor(c);
						items.add(rbi);
					} while (c.moveToNext());
				}
				c.close();
			}
			return items;
		}

		/**
		 * Returns the view containing the specifies media file.
		 * 
		 * @param item
		 *            the selected media
		 * @return The view with the media information.
		 */
		private ImageView getBookmarkMediaView(RichBookmarkItem item) {
			ImageView imageView = new ImageView(mContext);

			// The 60dp tile and 10dp margin are converted to pixels for this screen, e.g. 120 px
			// and 20 px at density 2.0.
			int px = (int) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources()
					.getDisplayMetrics()));
			int margin = (int) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					mContext.getResources().getDisplayMetrics()));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
			lp.setMargins(margin, margin, margin, margin);
			lp.gravity = Gravity.CENTER_VERTICAL;
			imageView.setTag(item);
			imageView.setLayoutParams(lp);
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			switch (item.type) {
				case RichBookmarkItem.TYPE_JPEG:
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The photo is decoded at 1/16 of its width and height, e.g. 3264x2448 becomes
					// 204x153. That is enough for the 60dp tile and keeps memory low.
					options.inSampleSize = 16;
					Bitmap bmp = BitmapFactory.decodeFile(BookmarkContentProvider.getFilepathToRichBookmarks()
							+ item.url, options);

					// The thumbnail is the background and the marker icon is the foreground, so
					// markOrUnmark can swap the icon without losing the preview.
					imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
					imageView.setImageResource(R.drawable.content_notes_preview_photo);
					imageView.setOnClickListener(clickListenerPhoto);
					break;
				case RichBookmarkItem.TYPE_WAV:
					imageView.setImageResource(R.drawable.content_notes_preview_audio);
					imageView.setOnClickListener(clickListenerAudio);
					break;
				case RichBookmarkItem.TYPE_3GP:
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							BookmarkContentProvider.getFilepathToRichBookmarks() + item.url,
							android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					imageView.setImageResource(R.drawable.content_notes_preview_video);
					imageView.setOnClickListener(clickListenerVideo);
					break;
			}

			return imageView;
		}
	}

	/**
	 * Compress the selectable media files.
	 * 
	 */
	private class CompressPhotosTask extends AsyncTask<Integer, Void, Long> {

		/**
		 * The progress dialog appears as soon as the task is constructed in the quality dialog's
		 * OK handler, before execute().
		 */
		private ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
				getString(R.string.content_notes_export_compress_progress));

		ArrayList<Uri> uries = new ArrayList<Uri>();

		@Override
		protected Long doInBackground(Integer... params) {
			long size = 0;

			size = initUries(params[0]);

			return size;
		}

		@Override
		protected void onPostExecute(Long totalSize) {
			super.onPostExecute(totalSize);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			//create continue dialog if there are files found
			if (totalSize > 0) {
				createTotalSizeDialog(totalSize, uries).show();
			} else {
				Logs.e(TAG, "no results...");
			}
		}

		/**
		 * Init the uries Array for the selected media files.
		 * 
		 * @param scale
		 *            the quality scale.
		 * @return the filesize of all media files.
		 */
		private long initUries(int scale) {

			long size = 0;
			for (View v : markedViews) {
				RichBookmarkItem item = (RichBookmarkItem) v.getTag();

				File file = getCompressedFile(scale, item);
				if (file != null && file.exists()) {
					Logs.i(TAG, "file ok: " + file);
					size += file.length();
					uries.add(Uri.fromFile(file));
				} else {
					Logs.e(TAG, "file invalid: " + file + "  Item:" + item.toString());
				}
			}
			String shareText = ((EditText) contentView.findViewById(R.id.content_notes_text_edit)).getText()
					.toString();
			// Non-empty text is attached as a timestamped .txt file, in addition to being sent as
			// EXTRA_TEXT.
			if (!TextUtils.isEmpty(shareText)) {
				File file = writeStringToFile(shareText);
				size += file.length();
				uries.add(Uri.fromFile(file));
			}
			return size;
		}

		/**
		 * Returns the selectable media in the selected quality.
		 * 
		 * @param scale
		 *            the selected quality.
		 * @param item
		 *            the item to get the media from.
		 * @return the file
		 */
		private File getCompressedFile(int scale, RichBookmarkItem item) {
			File file = null;
			if (item.type == 1) {
				// Original quality sends the stored file itself. Other scales send a resized copy
				// under "temp/", falling back to the original if resizing throws.
				if (scale == ORIGINAL_QUALITY) {
					file = new File(BookmarkContentProvider.getFilepathToRichBookmarks() + item.url);
				} else {
					try {
						file = ImageManager.resizePhotosForSending(scale, "temp/", item.url);
					} catch (IOException e) {
						e.printStackTrace();
						// in case of an error still send the original file
						file = new File(BookmarkContentProvider.getFilepathToRichBookmarks() + item.url);
					}
				}

			} else {
				file = new File(BookmarkContentProvider.getFilepathToRichBookmarks() + item.url);
			}
			return file;
		}

		/**
		 * Writes the remaining String to a file.
		 * 
		 * @param textToWrite
		 *            the text of the {@link EditText}
		 * @return the result file.
		 */
		private File writeStringToFile(String textToWrite) {
			File file = null;
			OutputStreamWriter out = null;
			try {
				file = new File(BookmarkContentProvider.getFilepathToRichBookmarks() + "temp/"
						+ System.currentTimeMillis() + ".txt");
				FileService.getInstance().createNotExistingDirectories(file.getAbsolutePath());
				file.createNewFile();

				out = new OutputStreamWriter(new FileOutputStream(file));
				out.write(textToWrite);
				out.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
			}
			return file;
		}

		/**
		 * Create dialog with total size of all selected files.
		 * 
		 * @param size
		 *            The filesize of all files
		 * @param uris
		 *            the uris of the files to send
		 * @return the size dialog
		 */
		private AlertDialog createTotalSizeDialog(long size, final ArrayList<Uri> uris) {

			String message = getString(R.string.content_notes_export_message);
			// The byte count is turned into megabytes as a float, e.g. 3145728 bytes gives 3.0.
			// The message string must take one floating-point argument.
			message = String.format(message, size / (1024f * 1024));

			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(
					R.string.content_notes_overview_title_export).setMessage(message);

			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					sendNotes(uris);
				}
			});

			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			return dialog.create();
		}
	}

}
