package com.prisaza.dm.android.venuelib.richbookmarking;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.richbookmarking.activities.RecordAudioActivity;
import com.prisaza.dm.android.venuelib.richbookmarking.activities.RecordTextActivity;
import com.prisaza.dm.android.venuelib.richbookmarking.activities.RichBookmarkOverviewFragment;

import java.io.File;
import java.io.IOException;

/**
 * This class does all the Rich Bookmark Stuff like saving data to the database
 * or accessing saved data..
 * It handles the buttons of the rich bookmark area.
 * 
 */
public class RichBookmarkComponent implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	/**
	 * Loads the stored rating of the current item and shows it on the RatingBar.
	 */
	private final class RatingLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		FragmentActivity mContext;

		RatingLoader(FragmentActivity context) {
			mContext = context;
		}

		public void updateRating() {
			// Loader id 0 is restarted, so each call runs the query again. onCreateLoader ignores
			// the bundle and uses the selection fields.
			mContext.getSupportLoaderManager().restartLoader(0, mBundle, this);
		}
		
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Reset first, so an item with no stored rating shows zero stars instead of the
			// previous value.
			setRating(0L);
			if (data != null) {
				if (data.moveToFirst()) {
					int columnIndex = data.getColumnIndex("noteurl");
					// The rating is read from the noteurl column, where onRatingChanged stores it.
					float rating = data.getFloat(columnIndex);
					
					setRating(rating);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			setRating(0L);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The query uses the rating selection args built in the constructor. The bundle passed
			// in is not read.
			return new CursorLoader(context, uri, projection, selection, selectionRatingArgs, null);
		}
		
		private void setRating(float value) {
			if (mRatingBar != null) {
				mRatingBar.setRating(value);
			}
			
		}
	}

	/** Activity hosting the fragment */
	private BaseFragmentActivity context;
	/** Actual Fragment the instance is created within */
	private BaseContentFragment fragment;
	/** Saved bundle to handover bundle between intent calls */
	private Bundle mBundle;
	/** Legacy id extracted from Bundle in constructor */
	private String mDomainLegacyId;
	/** Bookmark type id extracted from Bundle in constructor */
	private int mDomainType;

	private OnRatingBarChangeListener ratingBarListener;

	/** Android specific content resolver providing access to the database */
	private ContentResolver mContentResolver;

	/** RatingBar handover - used to additionally get Rating information and updating it */
	private RatingBar mRatingBar;

	/** Loader to handle threading and database access of Rating information */
	private RatingLoader mRatingLoader;

	/** Default message for new share intents. Subject of the message */
	private String shareSubject = "";

	/** Default message for new share intents. Text of the message */
	private String shareText = "";

	/** Photo Camera Intent puts the picture result into this uri. */
	Uri savedFileUri = null;

	/** Identifier of the note: the file name, or the text itself for text notes. */
	String noteFilename = null;

	private ImageView mBookmarkLogo;
	final Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "richbookmarking/");;
	final String[] projection = { "noteurl" };

	/**
	 * Selection by note type, legacy id and bookmark type.
	 */
	final String selection = "notetype = ? AND legacyId = ? AND bookmark_type = ? ";
	String[] selectionTextArgs;
	String[] selectionRatingArgs;
	
	/**
	 * Default Constructor to handover the instantiating object
	 * @param fragment Calling fragment responsible for this instance
	 * @param extras Bundle containing the extra information 
	 * passed by the super class management component ({@link BookmarkComponent})
	 */
	public RichBookmarkComponent(BaseContentFragment fragment, Bundle extras) {
		
		selectionTextArgs = new String[] {
				String.valueOf(0), mDomainLegacyId, String.valueOf(mDomainType) };

		selectionRatingArgs = new String[] {
				String.valueOf(4), mDomainLegacyId, String.valueOf(mDomainType) };


		// Checked before any use of fragment or extras. Nothing is assigned when this throws.
		if (fragment == null || extras == null) {
			throw new NullPointerException("One of your arguments is NULL!");
		}
		this.fragment = fragment;
		this.context = fragment.getBaseFragmentActivity();
		this.mBundle = extras;
		mContentResolver = context.getContentResolver();
		
        // Both keys are required. The selection args depend on them.
        if(!mBundle.containsKey("bookmark_type_id") ||
        		!mBundle.containsKey("legacy_id")) {
            throw new IllegalArgumentException("The " +
                    "Extras Bundle must contain " +
                    "BookmarkComponent.BOOKMARK_TYPE_ID_EXTRA & " +
                    "BookmarkComponent.LEGACY_ID_EXTRA)");
        }
        
        mDomainLegacyId = extras.getString("legacy_id");
        mDomainType = extras.getInt("bookmark_type_id");
        
		// The selection args are built only once legacy id and bookmark type are read. They bind
		// notetype, legacyId and bookmark_type in that order, with note type 0 for text and 4 for
		// the rating.
		selectionTextArgs = new String[] {
				String.valueOf(0), mDomainLegacyId, String.valueOf(mDomainType) };

		selectionRatingArgs = new String[] {
				String.valueOf(4), mDomainLegacyId, String.valueOf(mDomainType) };

	}
	
	
	
	
	/*
	 * BUTTONS 
	 */
	/** Unique identifier for the RatingBar */
	public static final int RES_ID_NOTES_RATING = R.id.content_notes_star;
	/** Unique identifier for the text information content */
	public static final int RES_ID_NOTES_TEXT = R.id.content_notes_text;
	/** Unique identifier for the audio recording intent button */
	public static final int RES_ID_NOTES_AUDIO = R.id.content_notes_audio;
	/** Unique identifier for the video recording intent button */
	public static final int RES_ID_NOTES_VIDEO = R.id.content_notes_video;
	/** Unique identifier for the photo recording intent button */
	public static final int RES_ID_NOTES_FOTO = R.id.content_notes_foto;
	/** Unique identifier for the share intent button */
	public static final int RES_ID_NOTES_SHARE = R.id.content_share;


	/**
	 * This is the central button click handler method for this class.
	 * Due to the fact that the {@link RatingBar} click methods are handled by the default
	 * {@link RatingBar.OnRatingBarChangeListener}. This handler takes care of every button clicked!
	 */
	@Override
	public void onClick(View v) {
		// A null view maps to -1, which matches no branch, so the click is ignored.
		final int clkEvent = v != null ? v.getId() : -1;

		if (clkEvent == R.id.content_notes_export) {
			RichBookmarkOverviewFragment richBookmarkFragment = new RichBookmarkOverviewFragment();

			// The overview gets the same bundle, including legacy id and bookmark type.
			richBookmarkFragment.setArguments(mBundle);
			context.replaceContentFragment(richBookmarkFragment);
		} else if (clkEvent == RES_ID_NOTES_SHARE) {
			share();
		} else if (clkEvent == RES_ID_NOTES_TEXT) {
			noteIntentText();
		} else if (clkEvent == RES_ID_NOTES_AUDIO) {
			noteIntentAudioRecording();
		} else if (clkEvent == RES_ID_NOTES_FOTO) {
			noteIntentPhoto();
		} else if (clkEvent == RES_ID_NOTES_VIDEO) {
			noteIntentVideoRecording();
		}
	}

	/** Request code for capturing a photo. */
	public static final int TAKE_PHOTO_CODE = 1;
	/** Request code for recording a video. */
	public static final int TAKE_VIDEO_CODE = TAKE_PHOTO_CODE + 1;
	/** Request code for recording audio. */
	public static final int TAKE_AUDIO_CODE = TAKE_VIDEO_CODE + 1;
	/** Request code for writing a text note. */
	public static final int TAKE_TEXT_CODE = TAKE_AUDIO_CODE + 1;

	
	
	/** 
	 * This represents the Callback Method when Intents Return Values to the BaseContentFragment.
	 * It handles the Save operations and Bookmark Logo Updates as the required Data is available here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logs.d("onActivityResult. requestCode:" + requestCode + ". resultCode:" + resultCode + "(OK=" + Activity.RESULT_OK +
				") intent:" + intent + ". savedFileUri:" + savedFileUri);
			
			// A cancelled or failed capture does nothing. savedFileUri and noteFilename keep the
			// values from the last launch.
			if(resultCode == Activity.RESULT_OK) {
			boolean result = false;
			Integer noteType = null;

			/*
			 * Captured photos and videos are moved into the rich bookmark directory;
			 * audio is already recorded there and text is stored directly.
			 */
			switch (requestCode) {
			// The camera writes to the MediaStore entry created in noteIntentPhoto. That file is
			// moved onto a new empty file named noteFilename in the rich bookmark directory.
			case TAKE_PHOTO_CODE:
				noteType = 1;
				result = moveFiles(convertImageUriToFile(savedFileUri), createTempFile(noteFilename));
				break;
			case TAKE_VIDEO_CODE:
				noteType = 3;
				// Video capture gets no output uri, so the source comes from the result data. When
				// that is null, convertImageUriToFile falls back to savedFileUri.
				result = moveFiles(convertImageUriToFile(intent.getData()), createTempFile(noteFilename));
				break;
			case TAKE_AUDIO_CODE:
				noteType = 2;
				// RecordAudioActivity records straight into the rich bookmark directory, so
				// nothing has to be moved.
				result = true;
				break;
			case TAKE_TEXT_CODE:
				noteType = 0;
				// For text notes, noteFilename holds the note text itself and is stored as
				// noteurl.
				noteFilename = intent.getStringExtra("EXTRA_NOTE_MESSAGE");
				result = true;
				break;
			}			
			// An unknown request code leaves result false and shows the failure toast.
			if (result) {
				bookmarkLogo();
				// A null noteType saves nothing, but the logo and success toast still appear.
				saveBookmarkNote(noteType);
				Toast.makeText(context, R.string.bookmark_item_saved_success, Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(context, R.string.bookmark_item_saved_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Saves a note with the current noteFilename to the database.
	 * The meta information (Domain identifier for this note, Domain type id, note type, Filename)
	 * is stored for further reference. A text note replaces an existing one.
	 * @param notetype Type of the note; nothing is saved when NULL.
	 */
	private void saveBookmarkNote(Integer notetype) {
		if (notetype != null) {
			ContentValues cv = new ContentValues();
			// The note type is stored as a string so it matches the string selection args.
			cv.put("notetype", String.valueOf(notetype));
			cv.put("noteurl", noteFilename);
			cv.put("bookmark_type", mDomainType);
			cv.put("legacyId", mDomainLegacyId);

	
			// Text notes are one per item: they are updated and inserted only when no row matched.
			// Photo, video and audio notes always insert a new row, so several can build up.
			if (notetype == 0) {
				int result = mContentResolver.update(uri, cv, selection, selectionTextArgs);
				if (result == 0) {
					// Update failed so insert new record
					mContentResolver.insert(uri, cv);
				}
			}
			else {
				mContentResolver.insert(uri, cv);
			}
		}
	}
	
	/**
	 * This Listener Interface is needed so the superclass can extend its functionality based on
	 * the events regarding rating information.
	 *
	 */
	public interface OnRatingBarChangeListener {
		
		/**
		 * Called after the user changed the rating and it was stored.
		 */
		public void onRatingBarChangeListener();
	}

	/**
	 * This method is Callback Method for storing the rating information.
	 * <br>
	 * Be aware naming is confusing. This method sets the "rating" information
	 * to the new value of changing the Rating bar in the UI.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		Logs.d(this, "RatingBar changed! New rating: " + rating);
		
		// Only user changes are stored. Setting the bar from stored data calls this listener with
		// fromUser false, so the loaded value is not written back.
		if (fromUser) {
			ContentValues cv = new ContentValues();
			cv.put("notetype", String.valueOf(4));
			// The rating is kept in the noteurl column, the same column RatingLoader reads it
			// from.
			cv.put("noteurl", rating);
			cv.put("bookmark_type", mDomainType);
			cv.put("legacyId", mDomainLegacyId);

			// The rating has one row per item. It is updated in place, and a new row is inserted
			// only when no row matched.
			int result = mContentResolver.update(uri, cv, selection, selectionRatingArgs);
			if (result == 0) {
				// Update failed so insert new record
				mContentResolver.insert(uri, cv);
			}
			
			// Called only after the rating was stored.
			if (ratingBarListener != null) {
				ratingBarListener.onRatingBarChangeListener();
			}
		}
	}

	/**
	 * Gives back the note text content as string from the database. 
	 * 
	 * @return Contents of the text or <b>null</b>
	 */
	public String getTextNote() {
		String result = null;
		
		// This query runs on the calling thread. noteIntentText uses it to prefill the editor with
		// the existing note.
		Cursor cursor = mContentResolver.query(uri, projection, selection, selectionTextArgs, null);
		if (cursor != null ) {
			if (cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex("noteurl");
                result = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		
		return result;
	}

	/**
	 * This Method overrides the default share message handled by this component.
	 * It is used by {@link #share()}.
	 * 
	 * If both arguments are NULL, {@link #disableShareButton()} is called for you.
	 * 
	 * @param subject
	 *            The optional subject line for an email
	 * @param text
	 *            The text to share
	 */
	public void setShareMessage(String subject, String text) {
		// Both null hides the share button, but the fields are still set to null.
		if (subject == null && text == null) {
			disableShareButton();
		}
		shareSubject = subject;
		shareText = text;
	}

	/**
	 * If share operation and all connected event handling is not required,
	 * just disable the share button in the UI.
	 * If condition is not met {@link #setShareMessage(String, String)} calls this method and the Share Button will
	 * become visibility "GONE".
	 */
	public void disableShareButton() {
		View v = context.findViewById(R.id.content_share);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		v = context.findViewById(R.id.content_share_separator);
		if (v != null) {
			v.setVisibility(View.GONE);
		}

	}
	
	/**
	 * To enable Rating of a content item this method has to be called.
	 * It loads the stored rating into the given {@link RatingBar}.
	 * 
	 * @param ratingBar {@link RatingBar} representing the current value.
	 */
	public void setRatingBar(RatingBar ratingBar) {
		// A null bar is ignored and the previous bar is kept. Each call creates a new loader and
		// reloads the rating.
		if (ratingBar != null) {
			mRatingBar = ratingBar;
			mRatingLoader = new RatingLoader(context);
			mRatingLoader.updateRating();
		}
	}

	/**
	 * Directly get access to the stored {@link RatingBar}.
	 * @return Maybe NULL when nothing set via {@link #setRatingBar(RatingBar)}
	 */
	public RatingBar getmRatingBar() {
		return mRatingBar;
	}

	/**
	 * Defining the icon to mark an item as bookmarked.
	 * 
	 * @param logo Marking Image Icon.
	 */
	public void setBookmarkIcon(ImageView logo) {
		mBookmarkLogo = logo;
	}

	/**
	 * Sets the icon marking the item as bookmarked.
	 */
	private void bookmarkLogo() {
		if (mBookmarkLogo != null) {
			mBookmarkLogo.setImageResource(R.drawable.content_list_bookmark_favorite);
		}
	}
	
	/**
	 * Opens a share chooser with the current share subject and text.
	 */
	private void share() {
		ShareCompat.IntentBuilder ib = ShareCompat.IntentBuilder.from(context);
		// The share intent is plain text carrying the current subject and text.
		ib.setType("text/*");
		ib.setSubject(shareSubject);
		ib.setText(shareText);
		context.startActivity(ib.createChooserIntent());	
	}


	/**
	 * Capture a Photo via Intent into a new MediaStore entry.
	 */
	private void noteIntentPhoto() {
		// The file name is the current time in milliseconds, so launches within the same
		// millisecond get the same name.
		noteFilename = String.valueOf(System.currentTimeMillis()) + ".jpeg";

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, noteFilename);
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
		// The MediaStore entry is created before the camera starts. Its uri stays in savedFileUri
		// for onActivityResult.
		savedFileUri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, savedFileUri);
		fragment.startActivityForResult(intent, TAKE_PHOTO_CODE);
	}

	/**
	 * Capture a Video via Intent.
	 */
	private void noteIntentVideoRecording() {
		noteFilename = String.valueOf(System.currentTimeMillis()) + ".3gp";

		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		fragment.startActivityForResult(intent, TAKE_VIDEO_CODE);
	}

	/**
	 * This method fires up a new Intent to handle the record operations of the Application.
	 * The {@link RecordAudioActivity} records into the rich bookmark directory.
	 */
	private void noteIntentAudioRecording() {
		noteFilename = String.valueOf(System.currentTimeMillis()) + ".wav";

		// Creating the file also creates missing directories. Only the parent directory and the
		// name are handed to the recorder.
		String tempFile = createTempFile(noteFilename).getParent();

		// The text and audio screens are resolved by simple class name through VenueApp.getTarget.
		Intent intent = VenueApp.getTarget(context, RecordAudioActivity.class.getSimpleName());
		intent.putExtra("FILE_PATH", tempFile);
		intent.putExtra("FILE_NAME", noteFilename);
		fragment.startActivityForResult(intent, TAKE_AUDIO_CODE);
	}

	/**
	 * This Method is used for fetching existing notes and also storing a new one -
	 * only one is possible. 
	 */
	private void noteIntentText() {
		Intent intent = VenueApp.getTarget(context, RecordTextActivity.class.getSimpleName());
		String note = getTextNote();
		// A null note is passed when no text note is stored yet.
		intent.putExtra("EXTRA_NOTE_MESSAGE", note);
		fragment.startActivityForResult(intent, TAKE_TEXT_CODE);
	}

	/**
	 * Creates an empty file with the given name in the rich bookmark directory,
	 * creating missing directories.
	 * 
	 * @param filename
	 *            desired file name
	 * @return the created file.
	 */
	protected File createTempFile(String filename) {
		// The file name is appended without a separator, so the directory path must end with one.
		String filepathEncoded = BookmarkContentProvider.getFilepathToRichBookmarks() + filename;
		FileService.getInstance().createNotExistingDirectories(filepathEncoded);
		File outputFile = new File(filepathEncoded);
		try {
			// createNewFile returns false when the file already exists. An IOException is only
			// printed, and the File is returned either way.
			outputFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputFile;
	}

	/**
	 * Resolves the {@link Uri}, can be null, to the file it points to.
	 * 
	 * @param imageUri
	 *            content of {@link MediaStore#EXTRA_OUTPUT} or {@link Intent#getData()}. Could be NULL,
	 *            then savedFileUri is used.
	 * @return File of the content, the path of savedFileUri on errors, or NULL.
	 */
	private File convertImageUriToFile(Uri imageUri) {
		
		Logs.d("convertImageUriToFile. Uri:" + imageUri);
		Logs.d("convertImageUriToFile. savedFileUri:" + savedFileUri);
		
		// A null uri falls back to the uri created for the photo capture.
		if(imageUri==null) {
			imageUri = savedFileUri;
		}
	    Cursor cursor = null;
	    try { 
	        String [] proj={MediaStore.MediaColumns.DATA};
	        cursor = mContentResolver.query(imageUri,  proj, null, null, null);
	        // A null cursor or a missing DATA column throws here and ends in the fallback below.
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	        if (cursor.moveToFirst()) {
	        	final File result = new File(cursor.getString(column_index));
	        	Logs.d("file from contentprovider length:" + result.length());
	        	return result;
	        }
	        // An empty cursor returns null without trying the fallback.
	        return null;
	    } 
	    catch(Exception ex) {
	    	Logs.w(this, "Error converting ImageUri to File:" + ex);
	    	if(ex != null) {
	    		ex.printStackTrace();
	    	}
	    	/* Last Chance */
	    	if (savedFileUri != null) {
	    		Logs.w(this, "Trying this:" + savedFileUri.getEncodedPath());
	    		// The fallback treats the encoded path of the uri as a file path.
	    		return new File(savedFileUri.getEncodedPath());
	    	}
	    	return null;
	    }
	    finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}

	/**
	 * Moves a file by renaming it. If you can target files straight to the right location
	 * this method is unnecessary.
	 * 
	 * @param sourceFile original location file
	 * @param destinationFile target location and files
	 * @return True, if the destination file exists with content afterwards
	 */
	private boolean moveFiles(File sourceFile, File destinationFile) {
		boolean rc = false;
		if(sourceFile == null) {
			Logs.d(this, "move files source is null...");
			return rc;
		}
		Logs.d(this, "move files source:" + sourceFile + " length:" + sourceFile.length());
		Logs.d(this, "move files destinationFile:" + destinationFile);
		
		
		// When source and destination are the same file, no rename is done and this counts as
		// success.
		if (sourceFile.equals(destinationFile)) {
			Logs.d(this, "destinationFile equals source: returning success");
			rc = true;
		} else {
			rc = sourceFile.renameTo(destinationFile);	

		}
		
		// Success needs a non-empty destination. createTempFile leaves an empty file there, so a
		// capture that wrote nothing reports failure even when the rename or the equality check
		// said true.
		if(destinationFile == null || destinationFile.length() <= 0) {
			Logs.d(this, "destinationFile is empty: returning false");
			rc = false;
		}
		Logs.d(this, "move files success:" + rc);
		return rc;
	}

	/**
	 * Additional handler method, when the value of the RatingBar is changed, 
	 * the whole list can also get updated sorting...
	 * @param ratingBarListener Listener implementation
	 */
	public void setRatingBarChangeListener(OnRatingBarChangeListener ratingBarListener) {
		this.ratingBarListener = ratingBarListener;
	}

}
