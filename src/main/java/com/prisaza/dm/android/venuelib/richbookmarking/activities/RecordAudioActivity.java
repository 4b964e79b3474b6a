/*
 * Recording runs on a worker thread that pulls PCM samples from the AudioRecord and appends them
 * to the file while the volatile recording flag stays true. The UI thread clears the flag, waits
 * for the worker, and only then stops and releases the recorder. The worker reports a write error
 * through writeFailed, which the UI thread reads after the join to pick the result code.
 */
package com.prisaza.dm.android.venuelib.richbookmarking.activities;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.prisaza.dm.android.common.util.Logs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records an audio note as a WAV file (PCM 16 bit mono) into the folder FILE_PATH under the
 * name FILE_NAME. The button starts the recording; the second press (or leaving the screen)
 * stops it and returns RESULT_OK, or RESULT_CANCELED if the file could not be written.
 */
public class RecordAudioActivity extends Activity {

	private static final String TAG = "RecordAudioActivity";

	/**
	 * Used both by the recorder and in the WAV header, so the file's declared rate matches the
	 * captured samples.
	 */
	private static final int SAMPLE_RATE = 44100;

	private File outputFile;
	private Button button;
	private AudioRecord recorder;
	private Thread recordingThread;
	/**
	 * Cleared on the UI thread and polled by the worker loop; volatile makes the change visible
	 * there so the loop ends.
	 */
	private volatile boolean recording;
	private volatile boolean writeFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outputFile = new File(getIntent().getStringExtra("FILE_PATH"), getIntent().getStringExtra("FILE_NAME"));
		button = new Button(this);
		button.setText("\u25CF");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		});
		setContentView(button);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (recording) {
			stopRecording();
		}
	}

	private void startRecording() {
		// The minimum buffer size serves both as the recorder's internal buffer and as the
		// worker's read chunk.
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		recorder.startRecording();
		recording = true;
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeWav(bufferSize);
			}
		});
		recordingThread.start();
		button.setText("\u25A0");
	}

	private void stopRecording() {
		// Joining before stop and release keeps the worker from calling read on a released
		// recorder, and settles writeFailed before it is read below.
		recording = false;
		try {
			recordingThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder.stop();
		recorder.release();
		setResult(writeFailed ? RESULT_CANCELED : RESULT_OK);
		finish();
	}

	/**
	 * Writes the recorded samples after a 44 byte header, then fills in the header.
	 */
	private void writeWav(int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		int dataLength = 0;
		try {
			RandomAccessFile out = new RandomAccessFile(outputFile, "rw");
			try {
				// Truncating drops any older, longer file of the same name, so no stale bytes stay
				// behind the new data.
				out.setLength(0);
				// Reserves the header space; the sizes it needs are known only after recording
				// ends.
				out.write(new byte[44]);
				while (recording) {
					int read = recorder.read(buffer, 0, buffer.length);
					// Negative results are error codes and are skipped, so dataLength counts only
					// bytes actually written.
					if (read > 0) {
						out.write(buffer, 0, read);
						dataLength += read;
					}
				}
				out.seek(0);
				out.write(wavHeader(dataLength));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logs.e(TAG, "writing " + outputFile + " failed: " + e.getMessage());
			writeFailed = true;
		}
	}

	private static byte[] wavHeader(int dataLength) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length minus the 8 bytes of "RIFF" and this field, so 36 +
		// dataLength. One second of audio gives dataLength 88200 and a RIFF size of 88236.
		header.put(new byte[] { 'R', 'I', 'F', 'F' }).putInt(36 + dataLength);
		header.put(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' }).putInt(16);
		// PCM, mono, sample rate, byte rate, block align, bits per sample
		header.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
		// Block align is 2, the bytes in one mono 16-bit frame, which is why the byte rate above
		// is SAMPLE_RATE * 2.
		header.putShort((short) 2).putShort((short) 16);
		header.put(new byte[] { 'd', 'a', 't', 'a' }).putInt(dataLength);
		return header.array();
	}
}
