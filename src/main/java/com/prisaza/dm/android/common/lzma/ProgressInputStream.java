/*
 * Wraps a stream in a buffered stream that reports read progress to an optional receiver. The
 * constructor sets the receiver's maximum to the wrapped stream's available byte count and keeps a
 * tenth of it as the step. Each single-byte read adds one to a running total and reports when the
 * total reaches the next step.
 */
package com.prisaza.dm.android.common.lzma;

import android.text.TextUtils;

import com.prisaza.dm.android.common.util.IProgressReceiver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends BufferedInputStream {

	private int commonSize;
	private int chunckSize;
	int count = 1;
	private IProgressReceiver progress;
	private String message;
	
	public ProgressInputStream(InputStream in, String message, IProgressReceiver progress) {
		super(in);
		this.progress = progress;
		this.message = TextUtils.isEmpty(message) ? "" : message;
		try {
			chunckSize = in.available();
			if (progress != null) {
				progress.setMax(chunckSize);
				progress.setProgress(message, 0, false);
			}
			// report progress in steps of a tenth of the initially available size
			chunckSize = chunckSize / 10;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized int read() throws IOException {
		if (progress != null) {
			commonSize += 1;
			// With 1000 bytes available the step is 100, so reports fire at totals of 100, 200 and
			// so on; below ten bytes the step is zero and every read reports.
			if (commonSize >= (chunckSize * count)) {
				progress.setProgress(message, commonSize, false);
				count++;
			}
		}
		return super.read();
	}
}
