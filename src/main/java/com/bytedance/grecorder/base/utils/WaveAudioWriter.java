/*
 * Records PCM audio to a WAV file under the app's external DCIM/Android-Wav folder. writeBytes
 * buffers data in memory, and finish writes header plus data in one go, because the header needs
 * the final length. Passing the size cap calls finish itself, and later writes are ignored. Float
 * input becomes 16-bit shorts in native byte order before buffering.
 */
package com.bytedance.grecorder.base.utils;

import android.os.Environment;
import android.util.Log;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WaveAudioWriter {
    private static final String LOG_TAG = "WaveAudioWriter";

    private final int sampleRate = 48000;

    private final short channels = 2;

    private final short bitsPerSample = 16;

    private final int formatTag = -4608;

    private final short blockAlign = 4;

    /**
     * 10 MiB = 10485760 bytes, about 54.6 s at 48000 Hz, 2 channels, 16 bits (192000 bytes/s).
     */
    private final long maxSize = 10 * 1024 * 1024;

    private RandomAccessFile outputFile;

    private ByteArrayOutputStream pcmBuffer;

    private boolean finished = false;

    private int outputSampleRate = sampleRate;

    public WaveAudioWriter() {
        try {
            String saveDir = "Android-Wav";
            File externalFile = new File(GRecorder.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), saveDir);
            if (!externalFile.exists()) {
                externalFile.mkdirs();
            }

            // The millisecond timestamp prefix gives each writer its own file.
            File target = new File(externalFile,  System.currentTimeMillis() + "subprocess.wav");
            if (!target.exists()) {
                target.createNewFile();
            }
            outputFile = new RandomAccessFile(target, "rw");
            pcmBuffer = new ByteArrayOutputStream();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSampleRate(int rate) {
        outputSampleRate = rate;
    }

    public void writeBytes(byte[] data) {
        // pcmBuffer stays null if opening the file failed, so writes are dropped.
        if (finished || pcmBuffer==null) return;
        pcmBuffer.write(data, 0, data.length);
        Log.d(LOG_TAG, "write:" + data.length + ",size:" + pcmBuffer.size());
        // The check runs after appending, so the flushed data can exceed maxSize by up to one
        // chunk.
        if (pcmBuffer.size() > maxSize) {
            Log.d(LOG_TAG, "reach max size.");
            finish();
        }
    }

    public void finish() {
        Log.d(LOG_TAG, "finish");
        // outputFile is null if the constructor failed.
        if (outputFile==null)return;
        try {
            // write header data
            byte[] wavData = WavUtils.pcmToWav(pcmBuffer.toByteArray(),channels,outputSampleRate,bitsPerSample);
            pcmBuffer.close();
            outputFile.write(wavData);
            outputFile.close();
            // Set only after a successful write, so an IOException leaves the writer accepting
            // data.
            finished = true;
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
    }


    private short[] pcmShorts;
    private byte[] pcmBytes;
    private byte[] shortsToBytes(short[] rawShortArray, int shortBufferSize) {
        if (Logger2.enable()) {
            Logger2.d("UnitySoundRecorder", "shortArr2byteArr");
        }
        // Reallocated only when the short count changes, so the returned array is overwritten by
        // the next conversion.
        if (this.pcmBytes == null || this.pcmBytes.length != shortBufferSize * 2) {
            this.pcmBytes = new byte[shortBufferSize * 2];
        }

        byte[] rawBytes = this.pcmBytes;
        ByteBuffer.wrap(rawBytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(rawShortArray);
        return rawBytes;
    }

    /**
     * Scales by 32767 without clamping. The short array is resized whenever the input length
     * changes.
     */
    public  byte[] getBytePCM(float[] rawData) {
        if (Logger2.enable()) {
            Logger2.d("UnitySoundRecorder", "getBytePCM");
        }
        if (this.pcmShorts == null || this.pcmShorts.length != rawData.length) {
            this.pcmShorts = new short[rawData.length];
        }

        short[] rawShortArr = this.pcmShorts;
        for(int i = 0; i < rawData.length; ++i) {
            // The cast goes through int: 0.5 gives 16383.5, truncated to 16383.
            rawShortArr[i] = (short) (rawData[i] * 32767.0F);
        }

        return shortsToBytes(rawShortArr, rawShortArr.length);
    }

    public void writeBytes(float[] data) {
        writeBytes(getBytePCM(data));
    }

}
