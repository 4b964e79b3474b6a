package com.prisaza.dm.android.venuelib.richbookmarking.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Shows one rich bookmark file full screen: extra "show_mode" 1 photo, 2 video, 3 audio, extra
 * "show_file_path" the absolute file path.
 */
public class ShowRichBookmarkActivity extends Activity {

	/** largest photo edge that is decoded */
	private static final int MAX_PHOTO_SIZE = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int showMode = getIntent().getIntExtra("show_mode", 0);
		String path = getIntent().getStringExtra("show_file_path");

		if (showMode == 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
			setContentView(imageView);
		} else {
			// video and audio play in a VideoView with the standard controls
			VideoView videoView = new VideoView(this);
			MediaController controller = new MediaController(this);
			controller.setAnchorView(videoView);
			videoView.setMediaController(controller);
			videoView.setVideoPath(path);
			setContentView(videoView);
			videoView.start();
		}
	}
}
