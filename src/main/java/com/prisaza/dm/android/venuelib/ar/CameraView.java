/*
 * Surface view that shows the live camera preview behind other views. The one-argument constructor
 * registers surfaceHolderListener. That listener opens the camera and attaches the preview when
 * the surface is created, applies the first supported preview size and starts the preview when the
 * surface changes, and closeCamera stops and releases the camera. The camera field is shared by
 * these steps in that order.
 */
package com.prisaza.dm.android.venuelib.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class CameraView extends SurfaceView {

    SurfaceHolder previewHolder;
    Camera camera;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public CameraView(Context ctx) {
        super(ctx);
        previewHolder = getHolder();
        // The push-buffer type lets the camera write preview frames straight into the surface on
        // older Android versions; newer versions ignore this setting.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewHolder.addCallback(surfaceHolderListener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing when no camera was opened or attaching the preview failed, because camera is
     * null in both cases.
     */
    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    SurfaceHolder.Callback surfaceHolderListener = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Camera.open() returns the first back-facing camera, or null when there is none, and
            // the check below handles that null.
            camera = Camera.open();
            if (camera == null) {
                Log.e("CameraView", "No camera available");
                return;
            }

            // Failures attaching the preview display are logged and the camera is released.
            try {
                camera.setPreviewDisplay(previewHolder);

            } catch (Throwable t) {
                Log.e("CameraView", "Could not attach preview display", t);
                camera.release();
                camera = null;
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Skips setup when surfaceCreated could not open the camera or attach the preview.
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            // Takes the first entry of the supported list, whatever its size, rather than matching
            // w and h.
            Camera.Size previewSize = previewSizes.get(0);

            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureFormat(PixelFormat.JPEG);
            camera.setParameters(parameters);
            // The preview starts only after the parameters are applied and the display was
            // attached in surfaceCreated.
            camera.startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    @Override
    public void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

    }

}
