/*
 * Records one video clip from the camera the application names into the shared recording folder
 * and returns its file URI to the caller. onCreate reads the clip id and time limit, then on newer
 * systems requests each permission in turn before opening the camera. The preview starts once both
 * camera and surface exist. The single button starts or finishes a take, and the chronometer's
 * ticks end it at the limit. onDestroy frees the recorder and then the camera.
 */
package com.dravavia.app.wehire_personal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;


import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An activity records video.
 */
public class RecordVideoActivity extends AppCompatActivity implements View.OnClickListener,
		Chronometer.OnChronometerTickListener, SurfaceHolder.Callback {
	/**
	 * Permission request codes, asked in this order, also passed to showError as its message type.
	 */
	private static final String[] PERMISSIONS = {android.Manifest.permission.CAMERA,
			android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * These match request codes i + 1 for PERMISSIONS[i]: CAMERA is 1 and RECORD_AUDIO is 2, and
	 * any other code, such as 3 for storage, picks the storage message in showError.
	 */
	private static final int CAMERA_OK = 1;
	private static final int RECORD_AUDIO_OK = 2;

	private ImageView mStartBtn;
	private Chronometer txtTime;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private String extra_id = "";
	// Recording limit in seconds.
	private int duration = 10;
	private String videoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);

		Intent i = getIntent();
		extra_id = i.getStringExtra("extra_id");
		// Overrides the field's default; without a "duration" extra the limit is 0, and the first
		// chronometer tick after starting ends the recording.
		duration = i.getIntExtra("duration", 0);

		mStartBtn = findViewById(R.id.bt_start);
		txtTime = findViewById(R.id.txt_time);
		mHolder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
		mHolder.addCallback(this);
		findViewById(R.id.bt_back).setOnClickListener(this);
		mStartBtn.setOnClickListener(this);
		txtTime.setOnChronometerTickListener(this);

		// Above LOLLIPOP_MR1 (API 23 and up), permissions are granted at run time, so they are
		// checked first; older versions grant them at install and open the camera at once.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			checkAuth();
		} else {
			initCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		// Only the first result is read because each request asks for one permission; a grant
		// re-runs checkAuth, which moves on to the next missing one or opens the camera.
		if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
			checkAuth();
		} else {
			// The request code names the refused permission, and the dialog finishes the activity.
			showError(requestCode);
		}
	}

	/**
	 * Asks for CAMERA, RECORD_AUDIO, then WRITE_EXTERNAL_STORAGE, one request at a time. The camera
	 * opens once all are granted.
	 */
	private void checkAuth() {
		for (int i = 0; i < PERMISSIONS.length; i++) {
			if (ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{PERMISSIONS[i]}, i + 1);
				return;
			}
		}
		initCamera();
	}

	/**
	 * Opens the camera that MainApplication names.
	 */
	private void initCamera() {
		try {
			mCamera = Camera.open(((MainApplication) getApplication()).getDefaultCamera());
			startPreview();
		} catch (RuntimeException e) {
			Log.e("initCamera", String.valueOf(e.getMessage()));
			// Any open failure, such as the camera being in use, shows the camera message.
			showError(CAMERA_OK);
		}
	}

	private void startPreview() {
		// Called both after the camera opens and from surfaceCreated; whichever comes second finds
		// both ready and starts the preview.
		if (mCamera == null || mHolder.getSurface() == null || !mHolder.getSurface().isValid()) return;
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("startPreview", e.getMessage());
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			finish();
		} else if (mRecorder == null) {
			startRecording();
		} else {
			finishRecording();
		}
	}

	/**
	 * start recording video into VID_<extra_id>_<yyyyMMdd_HHmmss>.mp4 beside the audio takes.
	 */
	private void startRecording() {
		if (mCamera == null) return;
		String videoDir = MainUtil.getRecordDir(this);
		new File(videoDir).mkdirs();
		videoPath = videoDir + "/VID_" + extra_id + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";

		// The camera must be unlocked before MediaRecorder.setCamera can use it; releaseRecorder
		// locks it back.
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		// MediaRecorder needs sources set before the output format and encoders after it, so these
		// setters keep that order.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mRecorder.setOutputFile(videoPath);
		mRecorder.setPreviewDisplay(mHolder.getSurface());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e("startRecording", String.valueOf(e.getMessage()));
			// On failure the recorder is freed and mRecorder reset to null, so the button stays a
			// start button and a later press tries again.
			releaseRecorder();
			return;
		}
		mStartBtn.setImageResource(R.drawable.video_stop);
		txtTime.setBase(SystemClock.elapsedRealtime());
		txtTime.start();
	}

	/**
	 * finish recording video and return its file URI as result 11.
	 */
	private void finishRecording() {
		txtTime.stop();
		try {
			// stop throws when no valid data was recorded, for example on a stop right after
			// start; the error is logged and the path is still returned.
			mRecorder.stop();
		} catch (RuntimeException e) {
			Log.e("finishRecording", String.valueOf(e.getMessage()));
		}
		releaseRecorder();
		// The starting intent is reused as the result, so its extras go back along with "extraID"
		// and "filePath", a URI of the form file:/....
		Intent intent = getIntent();
		intent.putExtra("extraID", extra_id);
		intent.putExtra("filePath", new File(videoPath).toURI().toString());
		setResult(JsInterface.REQUEST_VIDEO_RECORD, intent);
		finish();
	}

	private void releaseRecorder() {
		// Requires mRecorder and mCamera to be set; locking the camera again gives it back to this
		// activity for preview or release.
		mRecorder.release();
		mRecorder = null;
		mCamera.lock();
	}

	@Override
	protected void onDestroy() {
		// The recorder goes before the camera it holds.
		if (mRecorder != null) releaseRecorder();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}

	/**
	 * show error message for the permission asked with this request code.
	 */
	private void showError(int type) {
		MainUtil.showFinishDialog(this, type == CAMERA_OK ? R.string.camera_auth
				: type == RECORD_AUDIO_OK ? R.string.record_audio_auth : R.string.storage_auth);
	}

	@Override
	public void onChronometerTick(Chronometer chronometer) {
		// With duration 10, the first tick after 10000 ms ends the take; the mRecorder check keeps
		// ticks after a finish from calling finishRecording again.
		if (mRecorder != null && SystemClock.elapsedRealtime() - chronometer.getBase() > duration * 1000) {
			finishRecording();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
