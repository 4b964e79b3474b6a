/*
 * Robolectric tests of the exhibitor notes feature: they take text, audio, photo and video notes
 * and a star rating on the Acme Robotics detail screen, then check the stored rows, the notes
 * overview, deletion and export. acmeDetail must run first in each test, because it installs the
 * fake media store provider and a paced audio source and then navigates to the screen.
 * takeAllNotes answers each intent the screen starts by building or faking the target and feeding
 * its result back to the home activity. rows counts what the bookmark content provider holds, and
 * the static audio source is reset after every test.
 */
package com.prisaza.dm.android.venuelib.richbookmarking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Rich bookmarks: notes on an exhibitor, their overview, delete and export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RichBookmarkNotesTest {

    @After
    public void tearDown() {
        // The audio source is static on ShadowAudioRecord and is set in acmeDetail, so clearing it
        // here keeps one test's fake recorder from reaching the next test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void notesOfEveryKindAreTakenAndShownInTheOverview() throws Exception {
        CommonFragmentActivityCebit home = acmeDetail();
        // Only files[1], the audio file name, is filled; files[0] is null.
        String[] files = takeAllNotes(home);

        // The rating is stored as a note row of type 4 whose noteurl column holds the value as
        // text, so setting 4f in takeAllNotes gives exactly one row matching '4.0'.
        assertEquals(1, rows("notetype = 4 AND noteurl = '4.0'"));
        home.findViewById(R.id.content_share).performClick();
        // Sharing from the detail screen must lead, within 1000 ms, to a chooser intent rather
        // than a direct send.
        Intent chooser = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        home.findViewById(R.id.content_notes_export).performClick();
        // The export button opens the notes overview; idling lets it load one entry per note type,
        // checked below.
        AppDriver.idleFor(1500);
        assertEquals("Ask about gripper prices", ((EditText) home.findViewById(R.id.content_notes_text_edit)).getText().toString());
        ViewGroup photos = home.findViewById(R.id.content_notes_foto_layout);
        assertEquals(1, photos.getChildCount());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.content_notes_audio_layout)).getChildCount());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.content_notes_video_layout)).getChildCount());
        File wav = new File(BookmarkContentProvider.getFilepathToRichBookmarks() + files[1]);
        // A canonical WAV header is 44 bytes, so a longer file means the paced fake source
        // delivered samples between the two record clicks.
        assertTrue(wav.length() > 44);

        photos.getChildAt(0).performClick();
        // Tapping the photo starts a viewer activity, which follow builds so its content can be
        // inspected.
        Activity show = AppDriver.follow(1000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0)).getDrawable()).getBitmap();
        // 800 is the width of the JPEG written in takeAllNotes, so the viewer shows the photo at
        // full width.
        assertEquals(800, shown.getWidth());

        // the notes made the exhibitor a favourite; removing it there asks first, then drops the notes
        home.onBackPressed();
        AppDriver.idleFor(1000);
        home.findViewById(R.id.content_bookmark).performClick();
        // The bookmark button opens a popup window, and its favourite entry is tapped to remove
        // the favourite.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.content_list_bookmark_favorite).performClick();
        // Confirms the question with the dialog's positive button; the id is used as the layout
        // spells it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positiove).performClick();
        AppDriver.idleFor(1000);
        // A null selection counts all rows, so every note row is gone and, below, the audio file
        // on disk as well.
        assertEquals(0, rows(null));
        assertFalse(wav.exists());
    }

    @Test
    public void overviewDeletesAndExportsNotesInTheChosenQuality() throws Exception {
        // a mail app that takes several files
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822").addCategory(Intent.CATEGORY_DEFAULT);
        // Registers one activity for an ACTION_SEND_MULTIPLE intent of type message/rfc822, so the
        // export later resolves to this mail app.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);

        CommonFragmentActivityCebit home = acmeDetail();
        String[] files = takeAllNotes(home);
        home.findViewById(R.id.content_notes_export).performClick();
        AppDriver.idleFor(1500);

        // delete the audio note
        home.findViewById(R.id.content_notes_delete).performClick();
        ((ViewGroup) home.findViewById(R.id.content_notes_audio_layout)).getChildAt(0).performClick();
        // In delete mode, tapping a note marks it and ok applies the deletion.
        home.findViewById(R.id.content_notes_ok).performClick();
        AppDriver.idleFor(1000);
        assertFalse(new File(BookmarkContentProvider.getFilepathToRichBookmarks() + files[1]).exists());
        // Five rows from takeAllNotes minus the audio note leaves four, and none of type 2.
        assertEquals(4, rows(null));
        assertEquals(0, rows("notetype = 2"));

        // export the photo in the second quality
        home.findViewById(R.id.content_notes_export).performClick();
        ((ViewGroup) home.findViewById(R.id.content_notes_foto_layout)).getChildAt(0).performClick();
        home.findViewById(R.id.content_notes_ok).performClick();
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup group = quality.findViewById(R.id.quality);
        // The quality dialog has one radio button per entry of the image_quality array.
        assertEquals(home.getResources().getStringArray(R.array.image_quality).length, group.getChildCount());
        group.check(1);
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Scaling ends in a second AlertDialog; the wait of up to 10000 ms ends only when a dialog
        // other than the quality one is showing.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != quality
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent sent = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("Ask about gripper prices", sent.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two streams are sent: the scaled photo first and a .txt file second.
        assertEquals(2, streams.size());
        Bitmap scaled = BitmapFactory.decodeFile(streams.get(0).getPath());
        // The photo was written 800 pixels wide, so a narrower decoded width shows the chosen
        // quality scaled it down.
        assertTrue(streams.get(0).getPath(), scaled.getWidth() < 800);
        assertTrue(streams.get(1).getPath().endsWith(".txt"));
    }

    private static CommonFragmentActivityCebit acmeDetail() {
        // Registered under MediaStore.AUTHORITY, so the app's media store inserts and queries
        // reach the fake provider below.
        Robolectric.setupContentProvider(CameraMediaProvider.class, MediaStore.AUTHORITY);
        // Each read sleeps 10 ms and reports the whole requested size, so recording yields data at
        // a steady pace without a microphone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                AppDriver.sleep(10);
                return size;
            }
        });
        CommonFragmentActivityCebit home = AppDriver.home();
        // Navigation goes through the visible texts: the exhibitor list first, then the Acme
        // Robotics entry.
        AppDriver.click(home.getWindow().getDecorView(), "Exhibitors");
        AppDriver.click(home.getWindow().getDecorView(), "Acme Robotics");
        return home;
    }

    /** Takes a text, audio, photo and video note and a rating; returns the media file names. */
    private static String[] takeAllNotes(CommonFragmentActivityCebit home) throws Exception {
        home.findViewById(R.id.content_notes_text).performClick();
        // Each note button starts an activity; for text and audio the test builds it from the
        // started intent, drives it and hands its result code and intent back to home.
        Intent request = AppDriver.nextStarted(1000);
        Activity text = AppDriver.start(request);
        ((EditText) find(text.getWindow().getDecorView(), EditText.class)).setText("Ask about gripper prices");
        find(text.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(home).receiveResult(request, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());

        home.findViewById(R.id.content_notes_audio).performClick();
        request = AppDriver.nextStarted(1000);
        Activity audio = AppDriver.start(request);
        View record = find(audio.getWindow().getDecorView(), Button.class);
        // Two clicks on the first button, about 100 ms apart, start and stop a recording.
        record.performClick();
        AppDriver.sleep(100);
        record.performClick();
        shadowOf(home).receiveResult(request, shadowOf(audio).getResultCode(), shadowOf(audio).getResultIntent());
        // The recorder is told its file name through the FILE_NAME extra of the intent, which is
        // the name returned to the caller.
        String wav = request.getStringExtra("FILE_NAME");

        // the camera app writes the photo where the media store entry points
        home.findViewById(R.id.content_notes_foto).performClick();
        request = AppDriver.nextStarted(1000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The app supplies EXTRA_OUTPUT pointing at a fake media store entry;
        // CameraMediaProvider.file maps it to a cache file where the camera's photo is written.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(CameraMediaProvider.file(output))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent, since the photo is already at the output Uri.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);

        home.findViewById(R.id.content_notes_video).performClick();
        request = AppDriver.nextStarted(1000);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.getAction());
        // Inserting through the resolver gets the next Uri from the fake provider, for example one
        // ending in 2 maps to cacheDir/media2.
        Uri video = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (FileOutputStream out = new FileOutputStream(CameraMediaProvider.file(video))) {
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        }
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(video));

        RatingBar rating = home.findViewById(R.id.content_notes_star);
        rating.setRating(4f);
        // as the user's touch reports it
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4f, true);
        AppDriver.idleFor(500);
        // Five rows: text, audio, photo, video and the rating.
        assertEquals(5, rows(null));
        return new String[] { null, wav };
    }

    /**
     * Counts rows under the richbookmarking path of the bookmark provider for the given selection,
     * where null counts all, and closes the cursor before returning.
     */
    private static int rows(String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "richbookmarking/"), null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Stands in for the device's media store: each entry is a file in the cache folder. */
    public static class CameraMediaProvider extends ContentProvider {
        /**
         * Static, so the counter runs on across tests; the first insert ever returns an Uri ending
         * in 1.
         */
        private static int next;

        static File file(Uri uri) {
            // An Uri ending in 3 maps to cacheDir/media3, which is how query and the test agree on
            // the file.
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert appends the next number to the given Uri and stores nothing; the values
            // are ignored.
            return Uri.withAppendedPath(uri, String.valueOf(++next));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any Uri gets one row whose DATA column is its cache file path, so the app can find
            // where the media lies.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            c.addRow(new Object[] { file(uri).getPath() });
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Depth-first search from the given view, including the view itself, returning the first view
     * of the type or null when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
