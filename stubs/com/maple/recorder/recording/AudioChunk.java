/*
 * Stand-in for the WAV recorder library's AudioChunk (no reachable registry serves it): one read of
 * PCM data.
 */
package com.maple.recorder.recording;

public class AudioChunk {
    private final byte[] bytes;

    public AudioChunk(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toBytes() {
        return bytes;
    }
}
