package com.prisaza.dm.android.common.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.prisaza.dm.android.common.qrreader.BeepManager;
import com.prisaza.dm.android.common.qrreader.CaptureActivityHandler;
import com.prisaza.dm.android.common.qrreader.InactivityTimer;
import com.prisaza.dm.android.common.qrreader.ViewfinderView;

/**
 * Base of the scanning activities: holds the capture state that the subclasses set up and tear
 * down, and hands each decoded code to handleDecodeInternally.
 */
public abstract class CommonQRActivity extends Activity {

    protected CaptureActivityHandler handler;
    protected ViewfinderView viewfinderView;
    protected Result lastResult;
    protected InactivityTimer inactivityTimer;
    protected BeepManager beepManager;

    public Handler getHandler() {
        return handler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Called by CaptureActivityHandler with a decoded code and its thumbnail (may be null).
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        lastResult = rawResult;
        beepManager.playBeepSoundAndVibrate();
        handleDecodeInternally(rawResult, barcode);
    }

    /**
     * Shows the decoded code; each subclass decides what a code means to it.
     */
    protected abstract void handleDecodeInternally(Result rawResult, Bitmap barcode);
}
