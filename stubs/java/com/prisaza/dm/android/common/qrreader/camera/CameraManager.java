/* Stand-in for the ZXing Android client's CameraManager (static-singleton era): a small working replacement written from its callers. */
package com.prisaza.dm.android.common.qrreader.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview in the given surface and hands single NV21 preview
 * frames to a handler.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point previewSize;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            previewSize = choosePreviewSize(parameters);
            parameters.setPreviewSize(previewSize.x, previewSize.y);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /**
     * Sends the next preview frame to the handler as message (what, width, height, byte[] NV21).
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null) {
            final Point size = previewSize;
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The luminance (Y) plane of a whole NV21 frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    /**
     * The supported size closest to the screen's pixel count; the screen size (multiples of 8)
     * when the camera reports none.
     */
    private Point choosePreviewSize(Camera.Parameters parameters) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        Point best = new Point((w >> 3) << 3, (h >> 3) << 3);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size s : sizes) {
                long diff = Math.abs((long) s.width * s.height - (long) w * h);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = new Point(s.width, s.height);
                }
            }
        }
        return best;
    }
}
