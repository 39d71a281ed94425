/*
 * Checks the audio and video record windows that the page opens through openRecordWindow. setUp
 * replaces the microphone with a fake source that returns every requested byte at the pace of 16
 * kHz 16-bit mono and counts its reads. Through that source the tests check the WAV header, the
 * callback to the page, the deletion of older takes with the same id, that the microphone stops on
 * discard and on close, ending at the set duration, permission refusal, video takes and
 * deleteTempRecordFiles. openRecordWindow and returnResult handle the start-for-result round trip
 * with MainActivity.
 */
package com.dravavia.app.wehire_personal;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.dravavia.app.wehire_personal.MainActivityTest.idle;
import static com.dravavia.app.wehire_personal.MainActivityTest.startMain;
import static com.dravavia.app.wehire_personal.WindowTest.lastUrl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    MainActivity main;
    ActivityController<? extends Activity> controller;
    /**
     * The recorder's own thread increments it, so it is atomic; assertMicrophoneIdle compares it
     * over time.
     */
    final AtomicInteger reads = new AtomicInteger();

    @Before
    public void setUp() {
        main = startMain();
        // the microphone delivers 16 kHz 16-bit mono in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                reads.incrementAndGet();
                try {
                    // 16000 samples a second at 2 bytes each makes 32 bytes per millisecond, so
                    // 3200 bytes sleep 100 ms. The minimum of 1 ms keeps small reads from
                    // spinning.
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that the reading thread still sees the
                    // interrupt.
                    Thread.currentThread().interrupt();
                }
                // Each read reports the whole buffer as filled and leaves its contents as passed
                // in.
                return size;
            }
        });
    }

    private <T extends Activity> T openRecordWindow(Class<T> type, String recorder, String id, int seconds, int requestCode) {
        main.jsInterface.openRecordWindow(recorder, id, seconds);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        ActivityController<T> built = Robolectric.buildActivity(type, started.intent).setup();
        // Kept so a test can destroy the activity later.
        controller = built;
        T activity = built.get();
        // the window manager shows the window, so that the chronometer ticks
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return activity;
    }

    private Intent returnResult(Activity recorder, int resultCode) {
        assertTrue(recorder.isFinishing());
        assertEquals(resultCode, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        // Passes the recorder's result to MainActivity as if the system returned it under the
        // recorder's own intent.
        shadowOf(main).receiveResult(recorder.getIntent(), resultCode, result);
        return result;
    }

    private static File recordDir(Activity activity) {
        return new File(MainUtil.getRecordDir(activity));
    }

    @Test
    public void audioTakeGivesWavAndPageCallbackAndDeletesOlderTakes() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        RecordAudioActivity recorder = openRecordWindow(RecordAudioActivity.class, "audio", "7", 30, JsInterface.REQUEST_AUDIO_RECORD);
        // A take with the same id is expected to be deleted, while AMR_70_ shows that id 7 does
        // not match a longer id that merely starts with 7.
        File older = new File(recordDir(recorder), "AMR_7_20000101_000000.wav");
        File otherId = new File(recordDir(recorder), "AMR_70_20000101_000000.wav");
        assertTrue(older.createNewFile() && otherId.createNewFile());

        View start = recorder.findViewById(R.id.bt_start);
        View stop = recorder.findViewById(R.id.bt_stop);
        // One button starts, pauses and resumes in turn.
        start.performClick();
        Thread.sleep(200);
        start.performClick(); // pause
        Thread.sleep(100);
        start.performClick(); // resume
        // Stop starts out disabled; the test expects it enabled after three seconds of main-looper
        // time.
        assertFalse(stop.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(stop.isEnabled());
        Thread.sleep(200);
        stop.performClick();

        Intent result = returnResult(recorder, JsInterface.REQUEST_AUDIO_RECORD);
        String uri = result.getStringExtra("filePath");
        byte[] wav = Files.readAllBytes(new File(URI.create(uri)).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Past the 44-byte header there must be more than 3200 bytes, over 100 ms of audio at 32
        // bytes per ms.
        assertTrue(wav.length > 44 + 3200);
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOfRange(wav, 0, 4));
        // The RIFF size at offset 4 counts everything after its first 8 bytes.
        assertEquals(wav.length - 8, header.getInt(4));
        assertArrayEquals("WAVEfmt ".getBytes(), Arrays.copyOfRange(wav, 8, 16));
        // The byte rate at offset 28 for 16 kHz mono 16-bit is 16000*2 = 32000.
        assertEquals(16000 * 2, header.getInt(28));
        assertArrayEquals("data".getBytes(), Arrays.copyOfRange(wav, 36, 40));
        // The data chunk size at offset 40 is the file length less the 44-byte header.
        assertEquals(wav.length - 44, header.getInt(40));
        assertFalse(older.exists());
        assertTrue(otherId.exists());
        // The page gets the recorder id and the file URI through recordAudioCallback.
        assertEquals("javascript:recordAudioCallback('7','" + uri + "')", lastUrl(main));
    }

    @Test
    public void discardOrClosingStopsTheMicrophone() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        RecordAudioActivity recorder = openRecordWindow(RecordAudioActivity.class, "audio", "6", 30, JsInterface.REQUEST_AUDIO_RECORD);
        View start = recorder.findViewById(R.id.bt_start);
        start.performClick();
        Thread.sleep(100);
        // Here bt_pause discards the take, and the microphone must stop reading.
        recorder.findViewById(R.id.bt_pause).performClick(); // discard
        assertMicrophoneIdle();
        start.performClick();
        Thread.sleep(100);
        recorder.findViewById(R.id.bt_back).performClick();
        // Destroying the activity after back covers the close path.
        controller.destroy();
        assertMicrophoneIdle();
    }

    private void assertMicrophoneIdle() throws InterruptedException {
        // With the fake source each read sleeps, so a count that does not change over 300 ms means
        // nothing is reading.
        int before = reads.get();
        Thread.sleep(300);
        assertEquals(before, reads.get());
    }

    @Test
    public void audioTakeEndsByItselfAtDuration() {
        shadowOf(main.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // With a 1-second limit, two seconds of looper time must end the take and return without
        // pressing stop.
        RecordAudioActivity recorder = openRecordWindow(RecordAudioActivity.class, "audio", "8", 1, JsInterface.REQUEST_AUDIO_RECORD);
        recorder.findViewById(R.id.bt_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(returnResult(recorder, JsInterface.REQUEST_AUDIO_RECORD).getStringExtra("filePath").contains("/AMR_8_"));
    }

    @Test
    public void refusedPermissionShowsDialogThatCloses() {
        RecordAudioActivity recorder = openRecordWindow(RecordAudioActivity.class, "audio", "9", 10, JsInterface.REQUEST_AUDIO_RECORD);
        // With no permissions granted, only RECORD_AUDIO is asked for.
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(recorder).getLastRequestedPermission().requestedPermissions);
        recorder.onRequestPermissionsResult(1, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(recorder.getString(R.string.record_audio_auth), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void videoTakeReturnsItsPathToPage() {
        shadowOf(main.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        RecordVideoActivity recorder = openRecordWindow(RecordVideoActivity.class, "video", "5", 10, JsInterface.REQUEST_VIDEO_RECORD);
        View start = recorder.findViewById(R.id.bt_start);
        start.performClick();
        // The second click stops the video take.
        start.performClick();

        String path = returnResult(recorder, JsInterface.REQUEST_VIDEO_RECORD).getStringExtra("filePath");
        // Video files are named VID_, the id, then an 8-digit date and a 6-digit time, inside
        // karma-recorder.
        assertTrue(path, path.matches("file:/.*/karma-recorder/VID_5_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("javascript:recordVideoCallback('5','" + path + "')", lastUrl(main));
    }

    @Test
    public void deleteTempRecordFilesLeavesOtherFiles() throws Exception {
        File dir = recordDir(main);
        dir.mkdirs();
        File audio = new File(dir, "AMR_1_20000101_000000.wav");
        File video = new File(dir, "VID_1_20000101_000000.mp4");
        File other = new File(dir, "notes.txt");
        // Only the AMR_ and VID_ files are expected to go; notes.txt must stay.
        assertTrue(audio.createNewFile() && video.createNewFile() && other.createNewFile());
        main.jsInterface.deleteTempRecordFiles();
        assertFalse(audio.exists() || video.exists());
        assertTrue(other.exists());
    }
}
