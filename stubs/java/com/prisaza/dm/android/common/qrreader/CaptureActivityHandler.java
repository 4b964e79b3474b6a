/* Stand-in for the ZXing Android client's CaptureActivityHandler (with its DecodeThread/DecodeHandler): a small working replacement written from its callers. */
package com.prisaza.dm.android.common.qrreader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prisaza.dm.android.common.R;
import com.prisaza.dm.android.common.activities.CommonQRActivity;
import com.prisaza.dm.android.common.qrreader.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs on the main thread: asks the camera for preview frames, decodes them on a background
 * thread and hands a result to the activity's handleDecode. R.id.restart_preview starts over.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CommonQRActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean previewing;

    public CaptureActivityHandler(CommonQRActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        CameraManager.get().startPreview();
        previewing = true;
        requestFrame();
    }

    @Override
    public void handleMessage(Message message) {
        // Restarts the preview and frame requests unconditionally and never asks the camera to
        // autofocus, unlike the ZXing client, whose restart_preview acts only after a successful
        // decode and also requests autofocus. Message codes other than these three are ignored
        // here, whereas the ZXing client also handles autofocus and result-return messages.
        if (message.what == R.id.restart_preview) {
            CameraManager.get().startPreview();
            previewing = true;
            requestFrame();
        } else if (message.what == DECODE_SUCCEEDED) {
            previewing = false;
            Object[] resultAndBitmap = (Object[]) message.obj;
            activity.handleDecode((Result) resultAndBitmap[0], (Bitmap) resultAndBitmap[1]);
        } else if (message.what == DECODE_FAILED && previewing) {
            requestFrame();
        }
    }

    /**
     * Stops the preview and the decode thread; no further message reaches the activity.
     */
    public void quitSynchronously() {
        previewing = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void requestFrame() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        if (activity.getViewfinderView() != null) {
            activity.drawViewfinder();
        }
    }

    /**
     * Runs on the decode thread.
     */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result == null) {
            obtainMessage(DECODE_FAILED).sendToTarget();
            return;
        }
        int[] pixels = source.renderThumbnail();
        Bitmap bitmap = Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        obtainMessage(DECODE_SUCCEEDED, new Object[] { result, bitmap }).sendToTarget();
    }
}
