/*
 * Checks the QR scan path. openQRWindow must start CaptureActivity for a result, and the test
 * builds that activity from the started intent, starts its camera preview and feeds it preview
 * frames. A blank frame leaves the scanner open, while a frame carrying a drawn QR code finishes
 * it with the decoded text. Delivering that result to MainActivity must open a window at the scan
 * URL built from the text. A refused camera permission must show a dialog whose cancel closes the
 * scanner.
 */
package com.dravavia.app.wehire_personal;

import static com.dravavia.app.wehire_personal.MainActivityTest.idle;
import static com.dravavia.app.wehire_personal.MainActivityTest.startMain;
import static com.dravavia.app.wehire_personal.WindowTest.openedWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravavia.zxing.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * Kept so the scanner's result can later be delivered back to MainActivity under the same
     * request.
     */
    ShadowActivity.IntentForResult started;

    private CaptureActivity openScanner(MainActivity main) {
        main.jsInterface.openQRWindow();
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(JsInterface.REQUEST_CODE_SCAN, started.requestCode);
        return Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
    }

    @Test
    public void scannedCodeOpensScanUrlWindow() throws Exception {
        MainActivity main = startMain();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scanner = openScanner(main);

        Camera camera = cameraOf(scanner);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // Fires surfaceCreated on each registered callback, which is what starts the preview, as
        // the next assertion checks.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame holds width*height luminance bytes followed by half as many chroma
        // bytes; for example 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        // The all-zero frame decodes to nothing, so the scanner stays open.
        assertFalse(scanner.isFinishing());

        // The code's side equals the preview height, so the square fits inside the frame.
        BitMatrix code = new QRCodeWriter().encode("job-42", BarcodeFormat.QR_CODE, size.height, size.height);
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                // Drawn only in the luminance plane, black on the white fill; rows are width bytes
                // long, hence y*width+x.
                if (code.get(x, y)) frame[y * size.width + x] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("job-42", shadowOf(scanner).getResultIntent().getStringExtra("codedContent"));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The expected URL uses Base64.DEFAULT, whose output ends with a newline.
        openedWindow(main, "http://localhost:8080/personal/qrcode/scan?code="
                + Base64.encodeToString("job-42".getBytes(), Base64.DEFAULT));
    }

    private static Camera cameraOf(CaptureActivity scanner) throws Exception {
        // camera is a private field, so it is read by reflection; the name here must match the
        // field's name.
        java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    @Test
    public void refusedCameraShowsDialogThatCloses() {
        CaptureActivity scanner = openScanner(startMain());
        // Request code 1 with a denial must show the camera_auth message, and cancelling the
        // dialog finishes the scanner.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scanner.getString(R.string.camera_auth), shadowOf(dialog).getMessage().toString());
        dialog.cancel();
        idle();
        assertTrue(scanner.isFinishing());
    }
}
