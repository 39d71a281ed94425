/*
 * Stand-in for the WAV recorder library's Recorder (no reachable registry serves it).
 */
package com.maple.recorder.recording;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void pauseRecording();

    void resumeRecording();

    /** Stops and completes the file. */
    void stopRecording() throws IOException;
}
