package com.prisaza.dm.android.common.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prisaza.dm.android.common.qrreader.camera.CameraManager;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.HallMapTest;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.R;
import com.prisaza.dm.venue.android.emo.activities.QRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

/** A camera preview frame holding a QR code goes through the decode path into the activity. */
@RunWith(RobolectricTestRunner.class)
public class CommonQRActivityTest {

    @Test
    public void menuScanFindsTheExhibitorAndReturnsItsPosition() throws Exception {
        BaseFragmentActivity home = AppDriver.home();
        HallMapTest.menu(home, "Scan QR code");
        final QRActivity activity = (QRActivity) AppDriver.follow(5000);
        scan(activity, "http://127.0.0.1:8089/exhibitor/show?dl=acme");

        View setPosition = activity.findViewById(R.id.setPositionButton);
        AppDriver.idleUntil(() -> setPosition.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Acme Robotics GmbH", text(activity, R.id.contents_text_view));
        assertEquals("Hall 1", text(activity, R.id.format_text_view));
        assertEquals("A01", text(activity, R.id.type_text_view));

        setPosition.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PointF booth = MapDataHelper.createPixelCoordinate(554520.0, 5796717.5);
        assertEquals(booth.x, shadowOf(activity).getResultIntent().getFloatExtra("COORDINATE_X", 0f), 0.01f);
        assertEquals(booth.y, shadowOf(activity).getResultIntent().getFloatExtra("COORDINATE_Y", 0f), 0.01f);
    }

    @Test
    public void codeWithoutDirectLinkIsInvalid() throws Exception {
        final QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        scan(activity, "Hello fair");

        AppDriver.idleUntil(() -> activity.lastResult != null, 10000);
        assertEquals("Hello fair", activity.lastResult.getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_view).getVisibility());
        assertEquals(activity.getString(R.string.invalide_qr_code), text(activity, R.id.contents_text_view));
    }

    /** The camera's surface appears and a preview frame shows the code. */
    public static void scan(QRActivity activity, String code) throws Exception {
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        activity.surfaceCreated(preview.getHolder());

        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        ShadowCamera shadowCamera = Shadow.extract(camera);
        shadowCamera.invokePreviewCallback(nv21(code, size.width, size.height));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An NV21 frame: black QR modules on white in the luminance plane, neutral chroma. */
    private static byte[] nv21(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
