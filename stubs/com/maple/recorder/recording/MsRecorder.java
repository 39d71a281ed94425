/*
 * Stand-in for the WAV recorder library's MsRecorder (no reachable registry serves it): records
 * PCM from android.media.AudioRecord on its own thread into a WAV file.
 */
package com.maple.recorder.recording;

import android.media.AudioRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MsRecorder implements Recorder {
    private static final int HEADER_SIZE = 44;
    private final File file;
    private final AudioRecordConfig config;
    private final PullTransport transport;
    private AudioRecord audioRecord;
    private Thread thread;
    private IOException failure;

    private MsRecorder(File file, AudioRecordConfig config, PullTransport transport) {
        this.file = file;
        this.config = config;
        this.transport = transport;
    }

    public static Recorder wav(File file, AudioRecordConfig config, PullTransport transport) {
        return new MsRecorder(file, config, transport);
    }

    @Override
    public void startRecording() {
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(config.sampleRateInHz,
                config.channelConfig, config.audioFormat), 1024);
        audioRecord = new AudioRecord(config.audioSource, config.sampleRateInHz, config.channelConfig,
                config.audioFormat, bufferSize);
        audioRecord.startRecording();
        transport.reset();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                    out.write(new byte[HEADER_SIZE]);
                    transport.start(audioRecord, bufferSize, out);
                } catch (IOException e) {
                    failure = e;
                    transport.stop();
                }
            }
        });
        thread.start();
    }

    @Override
    public void pauseRecording() {
        transport.pause(true);
    }

    @Override
    public void resumeRecording() {
        transport.pause(false);
    }

    @Override
    public void stopRecording() throws IOException {
        transport.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        if (failure != null) {
            throw failure;
        }
        writeHeader();
    }

    private void writeHeader() throws IOException {
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            int dataSize = (int) (wav.length() - HEADER_SIZE);
            int blockAlign = config.channels() * config.bitsPerSample() / 8;
            ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
            header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) config.channels());
            header.putInt(config.sampleRateInHz).putInt(config.sampleRateInHz * blockAlign);
            header.putShort((short) blockAlign).putShort((short) config.bitsPerSample());
            header.put("data".getBytes()).putInt(dataSize);
            wav.seek(0);
            wav.write(header.array());
        }
    }
}
