/*
 * Opens the back camera once the camera permission is granted and feeds each preview frame to
 * ZXing's MultiFormatReader until one decodes. The camera opens from onResume or from the
 * permission result. The preview starts only when both camera and surface exist, and whichever
 * arrives second calls startPreview. The first decoded text is returned with RESULT_OK and the
 * activity finishes. onPause releases the camera, so it is reopened on each resume.
 */
package com.dravavia.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravavia.app.wehire_personal.MainUtil;
import com.dravavia.app.wehire_personal.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scans a code with the back camera and returns its text as the extra "codedContent".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int CAMERA_OK = 1;

	private final MultiFormatReader reader = new MultiFormatReader();
	private SurfaceHolder surfaceHolder;
	/**
	 * Set between surfaceCreated and surfaceDestroyed; startPreview waits for it because
	 * setPreviewDisplay needs a live surface.
	 */
	private boolean hasSurface = false;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_OK);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers an already granted permission and returning from pause, since onPause released
		// the camera.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The frame callback is cleared before release so no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		if (requestCode != CAMERA_OK) return;
		if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			showError();
		}
	}

	private void openCamera() {
		// onResume and the permission result can both call this, so an open camera is kept rather
		// than opened twice.
		if (camera != null) return;
		try {
			// Camera.open() with no id opens the first back-facing camera and returns null when
			// there is none.
			camera = Camera.open();
			if (camera == null) throw new RuntimeException("no back camera");
			camera.setPreviewCallback(this);
			startPreview();
		} catch (RuntimeException e) {
			Log.e("CaptureActivity", "open camera: " + e.getMessage());
			showError();
		}
	}

	private void startPreview() {
		if (camera == null || !hasSurface) return;
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("CaptureActivity", "preview: " + e.getMessage());
			showError();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("codedContent", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (NotFoundException e) {
			// no code in this frame: wait for the next one
		} finally {
			// Reset after every frame, decoded or not, before the next decode.
			reader.reset();
		}
	}

	private void showError() {
		MainUtil.showFinishDialog(this, R.string.camera_auth);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
