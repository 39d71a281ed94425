/*
 * Stand-in for the WAV recorder library's AudioRecordConfig (no reachable registry serves it): the
 * parameters handed to android.media.AudioRecord.
 */
package com.maple.recorder.recording;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioRecordConfig {
    final int audioSource;
    final int sampleRateInHz;
    final int channelConfig;
    final int audioFormat;

    public AudioRecordConfig(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat) {
        this.audioSource = audioSource;
        this.sampleRateInHz = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
    }

    int channels() {
        return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    int bitsPerSample() {
        return audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    /** Microphone, 16 kHz, mono, 16-bit PCM. */
    public static class Default extends AudioRecordConfig {
        public Default() {
            super(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        }
    }
}
