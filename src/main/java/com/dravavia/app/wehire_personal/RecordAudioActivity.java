/*
 * Records a WAV clip for a caller that supplies an id and a time limit in seconds, and returns the
 * file's URI in the result intent. On API 23 and later, microphone and then storage permission are
 * requested one at a time, and initData builds the recorder only once both are granted. The start
 * button cycles idle, recording and paused through mRecordState while a Chronometer shows the
 * elapsed time. The pause button discards the take and the stop button completes it. Each
 * chronometer tick enables stop after two seconds and finishes the take once the time limit has
 * passed.
 */
package com.dravavia.app.wehire_personal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.maple.recorder.recording.AudioChunk;
import com.maple.recorder.recording.AudioRecordConfig;
import com.maple.recorder.recording.MsRecorder;
import com.maple.recorder.recording.PullTransport;
import com.maple.recorder.recording.Recorder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * An activity records audio.
 */
public class RecordAudioActivity extends AppCompatActivity implements View.OnClickListener,Chronometer.OnChronometerTickListener {
	/**
	 * These request codes also serve as the showError type, which picks the dialog message.
	 */
	private static final int RECORD_AUDIO_OK = 1;
	private static final int STORAGE_OK = 2;

	private ImageButton mBackBtn;
	private GifImageView mVoice;
	private ImageView mStartBtn;
	private ImageView mPauseBtn;
	private ImageView mStopBtn;
	private Chronometer txtTime;
	private Recorder recorder;
	/**
	 * Elapsed milliseconds saved at pause, so that resume can restore the chronometer base.
	 */
	private long curBase = 0;
	private String extra_id = "";
	/**
	 * Limit in seconds; onCreate overwrites it with the intent's duration, or 0 if absent.
	 */
	private int duration = 10;
	/**
	 * Begins as a folder suffix; initData replaces it with the full file path, so initData must
	 * run only once.
	 */
	private String audioPath =  "/karma-recorder";
	private String audioDir =  "";
	// 0 = idle, 1 = recording, 2 = paused.
	private int mRecordState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio);

		Intent i = getIntent();
		if(i != null){
			// The launching intent must carry extra_id, because toString is called on its value.
			extra_id  = i.getStringExtra("extra_id").toString();
			Log.i("extra_id",extra_id);
			// With no duration extra the limit is 0, and the first tick while recording finishes
			// the take.
			duration = i.getIntExtra("duration",0);
			Log.i("duration",String.valueOf(duration));
		}

		initView();
	}

	/**
	 * initial view.
	 */
	private void initView()
	{
		mBackBtn = findViewById(R.id.bt_back);
		mStartBtn = findViewById(R.id.bt_start);
		mPauseBtn = findViewById(R.id.bt_pause);
		mStopBtn = findViewById(R.id.bt_stop);
		mVoice = findViewById(R.id.img_voice);
		// The img_voice view must hold a GifDrawable; its animation stays stopped until recording
		// begins.
		GifDrawable gifDrawable = (GifDrawable) mVoice.getDrawable();
		gifDrawable.stop();
		txtTime = findViewById(R.id.txt_time);

		mBackBtn.setOnClickListener(this);
		mStartBtn.setOnClickListener(this);
		mPauseBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
		txtTime.setOnChronometerTickListener(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(getResources().getString(R.color.toolbar_color)));
		}

		// Versions above API 22 grant these permissions at run time, so they are checked first;
		// older versions go straight to initData.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			checkAuth(false);
		}else{
			initData();
		}

		RelativeLayout.LayoutParams pauseParams = (RelativeLayout.LayoutParams) mPauseBtn.getLayoutParams();
		// Each margin comes from the button's layout width minus 30, passed through
		// MainUtil.dpiToPixel; for a width of 100 that is dpiToPixel(70).
		pauseParams.rightMargin = MainUtil.dpiToPixel(pauseParams.width-30,this);
		mPauseBtn.setLayoutParams(pauseParams);

		RelativeLayout.LayoutParams stopParams = (RelativeLayout.LayoutParams) mStopBtn.getLayoutParams();
		stopParams.leftMargin = MainUtil.dpiToPixel(stopParams.width-30,this);
		mStopBtn.setLayoutParams(stopParams);

		Log.e("width",String.valueOf(stopParams.width));
		Log.e("height",String.valueOf(stopParams.height));

		// Stop stays disabled until a tick shows more than two seconds recorded.
		mStopBtn.setEnabled(false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
					       String[] permissions,
					       int[] grantResult) {
		switch (requestCode) {
			case RECORD_AUDIO_OK: {
				// A grant re-enters checkAuth, which requests the next missing permission or calls
				// initData; a denial shows a dialog instead.
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					checkAuth(true);
					return;
				}
				showError(RECORD_AUDIO_OK);
				break;
			}
			case STORAGE_OK: {
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					checkAuth(true);
					return;
				}
				showError(STORAGE_OK);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Requests only the first missing permission and returns; onRequestPermissionsResult calls
	 * this again after each grant.
	 */
	private void checkAuth(boolean once){
		int result;
		result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
		if (result != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_OK);
			return;
		}
		result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_OK);
			return;
		}
		initData();
	}

    /**
     * initial data.
     */
	private void initData() {

        // The cache folder is the fallback; mounted external storage replaces it.
        audioDir = this.getCacheDir() + audioPath;
        if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            audioDir = Environment.getExternalStorageDirectory().getPath() + audioPath;
        }else{
            Log.e("audioDir", "getExternalStorageDirectory is invalid.");
        }
		audioPath = audioDir + "/" + getAudioName();

		File file = new File(audioDir);
		// mkdir creates only the last folder, not missing parents.
		if (!file.exists()) file.mkdir();// Prepare the output path.

		Log.i("audioPath-file", audioPath + ',' + String.valueOf(file.exists()));

		// The pulled-chunk callback is empty, so audio goes only to the file.
		recorder = MsRecorder.wav(new File(audioPath),  // The WAV recorder.
				new AudioRecordConfig.Default(),
				new PullTransport.Default(new PullTransport.OnAudioChunkPulledListener(){
					@Override
					public void onAudioChunkPulled(AudioChunk audioChunk){

					}
				}));
	}


	public void onClick(View v) {
		switch (v.getId()){
			case R.id.bt_back:
				Log.i("onClick", "back");
				finish();
				break;

			case R.id.bt_start:
				// A single button drives all three states: idle starts, recording pauses, paused
				// resumes.
				if(mRecordState == 0) {
                    startRecording();
				}else if(mRecordState == 1){
                    pauseRecording();
				}else if(mRecordState == 2){
                    resumeRecording();
				}
				break;

			// The button with id bt_pause discards the take; pausing is done through bt_start.
			case R.id.bt_pause:
                resetRecording();
				break;

			case R.id.bt_stop:
                finishRecording();
				break;

            default:
                break;
		}
	}

    /**
     * start recording audio.
     */
	private void startRecording(){
		Log.i("onClick", "start");
		mStopBtn.setEnabled(false);
		GifDrawable gifDrawable = (GifDrawable) mVoice.getDrawable();
		gifDrawable.start();
		mStartBtn.setImageResource(R.drawable.audio_pause);
		// Setting the base to now makes the display start at 00:00.
		txtTime.setBase(SystemClock.elapsedRealtime());
		txtTime.start();
		mRecordState = 1;
		recorder.startRecording();
	}

    /**
     * reset recording audio.
     */
	private void resetRecording() {
		// A take that runs or is paused is stopped first, so that start begins a new one.
		if (mRecordState != 0) stopRecorder();
		File file = new File(audioPath);
		// The next start reuses this same path, because the name is fixed once in initData.
		if (file.exists()) file.delete();
		GifDrawable gifDrawable = (GifDrawable) mVoice.getDrawable();
		gifDrawable.stop();
		mStartBtn.setImageResource(R.drawable.audio_start);
		txtTime.setBase(SystemClock.elapsedRealtime());
		txtTime.stop();
		curBase = 0;
		mRecordState = 0;
		mStopBtn.setEnabled(false);
	}

    /**
     * pause recording audio.
     */
	private void pauseRecording(){
		Log.i("onClick", "pause");
		GifDrawable gifDrawable = (GifDrawable) mVoice.getDrawable();
		gifDrawable.stop();
		mStartBtn.setImageResource(R.drawable.audio_start);
		// Example: base 1000 and now 6500 give curBase 5500; a resume at 9000 then sets the base
		// to 3500, and the display continues from 5.5 s.
		curBase = SystemClock.elapsedRealtime() - txtTime.getBase();
		txtTime.stop();
		mRecordState = 2;
		recorder.pauseRecording();
	}

    /**
     * resume recording audio.
     */
	private void resumeRecording() {
		Log.i("onClick", "resume");
		GifDrawable gifDrawable = (GifDrawable) mVoice.getDrawable();
		gifDrawable.start();
		mStartBtn.setImageResource(R.drawable.audio_pause);
		txtTime.setBase(SystemClock.elapsedRealtime() - curBase);
		txtTime.start();
		mRecordState = 1;
		recorder.resumeRecording();
	}

    /**
     * finish recording audio.
     */
	private void finishRecording()
	{
		// While idle there is no take, so stop only closes the screen and sets no result.
		if(mRecordState <= 0) finish();
		else{
			Log.i("onClick", "finish");
			GifDrawable gifDrawable = (GifDrawable) mVoice.getDrawable();
			gifDrawable.stop();
			mStartBtn.setImageResource(R.drawable.audio_pause);
			txtTime.stop();
			curBase = 0;
			mRecordState = 0;
			try {
				recorder.stopRecording();
				Intent intent = getIntent();
				intent.putExtra("extraID",extra_id);
				// The path is returned as a file URI string built by File.toURI.
				intent.putExtra("filePath",new File(audioPath).toURI().toString());
				// The result code is JsInterface.REQUEST_AUDIO_RECORD, so the caller must check
				// for that value.
				setResult(JsInterface.REQUEST_AUDIO_RECORD,intent);
				// Keeps the new take and removes older takes with the same id.
				deleteTempFiles(audioPath);
				finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("audioPath", String.valueOf(new File(audioPath).exists()));
		}
	}

	/**
	 * stop the recorder and complete its file.
	 */
	private void stopRecorder() {
		try {
			recorder.stopRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Closing the screen during a take releases the microphone.
		if (mRecordState != 0) stopRecorder();
		super.onDestroy();
	}

	/**
	 * show error message.
	 * @param type = 1, show recording authority error message;
	 *         type = 2, show storage authority error message.
	 */
	private void showError(int type) {
		MainUtil.showFinishDialog(this, type == RECORD_AUDIO_OK ? R.string.record_audio_auth : R.string.storage_auth);
	}

	/**
	 * get audio file name.
	 * return audio file name.
	 */
	private String getAudioName(){
		String audioName = "AMR_" + extra_id;
		// The name follows the pattern AMR_<extra_id>_yyyyMMdd_HHmmss.wav, and the timestamp comes
		// from the time initData runs.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
		audioName += "_" + f.format(new Date()) + ".wav";
		return audioName;
	}

	/**
	 * delete temp files in the audioDir.
	 */
	private void deleteTempFiles(String exceptFileName){
		// Turning "x.wav" into "x." gives a prefix that matches the kept take under any extension,
		// so those files are spared.
		String ef =  new File(exceptFileName).getName().replace(".wav", ".");
		String startName = "AMR_" + extra_id + "_";
		List<File> files = MainUtil.getFileList(new File(audioDir));
		if(files.size() == 0) return;
		for(int i = 0; i<files.size(); i++){
			File file = files.get(i);
			if (!file.isFile()) continue;
			// Only files named with this id's prefix are deleted; takes for other ids stay.
			if(file.getName().startsWith(startName) && !file.getName().startsWith(ef)){
				file.delete();
			}
		}
	}

	@Override
	public void onChronometerTick(Chronometer chronometer){
		// Ticks come about once a second, so stop is enabled at the first tick past two seconds.
		if(SystemClock.elapsedRealtime() - chronometer.getBase() > 2000){
			mStopBtn.setEnabled(true);
		}
		// For a duration of 30 the take ends at the first tick beyond 30000 ms, which can show
		// about 31 s.
		if(SystemClock.elapsedRealtime() - chronometer.getBase() > duration*1000){
			Log.i("OnChronometerTick", "finish.");
			finishRecording();
		}
	}
}
