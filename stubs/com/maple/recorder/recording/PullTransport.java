/*
 * Stand-in for the WAV recorder library's PullTransport (no reachable registry serves it): pulls
 * PCM from android.media.AudioRecord until stopped, skipping what comes while paused.
 */
package com.maple.recorder.recording;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public interface PullTransport {
    /** Makes the transport pull again, unpaused, before start runs. */
    void reset();

    void start(AudioRecord audioRecord, int bufferSize, OutputStream out) throws IOException;

    void pause(boolean paused);

    void stop();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final OnAudioChunkPulledListener listener;
        private volatile boolean pull;
        private volatile boolean paused;

        public Default(OnAudioChunkPulledListener listener) {
            this.listener = listener;
        }

        @Override
        public void start(AudioRecord audioRecord, int bufferSize, OutputStream out) throws IOException {
            byte[] buffer = new byte[bufferSize];
            while (pull) {
                int read = audioRecord.read(buffer, 0, bufferSize);
                if (read > 0 && !paused) {
                    out.write(buffer, 0, read);
                    if (listener != null) {
                        listener.onAudioChunkPulled(new AudioChunk(Arrays.copyOf(buffer, read)));
                    }
                }
            }
        }

        @Override
        public void reset() {
            pull = true;
            paused = false;
        }

        @Override
        public void pause(boolean paused) {
            this.paused = paused;
        }

        @Override
        public void stop() {
            pull = false;
        }
    }
}
