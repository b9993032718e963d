/*
 * Builds the 44-byte RIFF/WAVE header for uncompressed PCM and prepends it to raw sample bytes;
 * every multi-byte field is little-endian, written low byte first by shifting and masking.
 */
package com.bytedance.grecorder.base.utils;

public class WavUtils {
    /**
     * 将pcm16文件转成wav文件pcm数据
     *
     * @param pcmData       pcm数据
     * @param channelCount  通道数
     * @param sampleRate    采样率
     * @param bitsPerSample 采样精度 需要与pcm数据一致
     * @return 可返回 wav 文件数据
     */
    public static byte[] pcmToWav(byte[] pcmData, int channelCount, int sampleRate, int bitsPerSample) {
        // 44 matches the fixed header length from wavHeader.
        byte[] bytes = new byte[pcmData.length + 44];
        byte[] wavHeader = wavHeader(pcmData.length, channelCount, sampleRate, bitsPerSample);
        System.arraycopy(wavHeader, 0, bytes, 0, wavHeader.length);
        System.arraycopy(pcmData, 0, bytes, wavHeader.length, pcmData.length);
        return bytes;
    }
    /**
     * 获取 Wav 格式的头
     *
     * @param totalAudioLen     音频数据长度
     * @param channels          通道数
     * @param sampleRate        采样率
     * @param sDefaultAudioSize 位宽
     * @return 返回wav文件格式头
     */
    public static byte[] wavHeader(int totalAudioLen, int channels, int sampleRate, int sDefaultAudioSize) {
        byte[] header = new byte[44];
        // The RIFF chunk size counts everything after its own 8-byte id and size field: the
        // remaining 36 header bytes plus the data.
        long totalDataLen = totalAudioLen + 36;
        // RIFF
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) (totalDataLen >> 8 & 0xff);
        header[6] = (byte) (totalDataLen >> 16 & 0xff);
        header[7] = (byte) (totalDataLen >> 24 & 0xff);
        // WAVE
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // fmt
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // The fmt subchunk size is 16, the length of the plain PCM format block.
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // AudioFormat 1 is PCM
        header[20] = 1;
        header[21] = 0;
        // NumChannels
        header[22] = (byte) channels;
        // Only one byte carries the channel count; the high byte is always 0.
        header[23] = 0;
        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) (sampleRate >> 8 & 0xff);
        header[26] = (byte) (sampleRate >> 16 & 0xff);
        header[27] = (byte) (sampleRate >> 24 & 0xff);
        // ByteRate
        header[28] = (byte) (sampleRate * channels * sDefaultAudioSize / 8 & 0xff);
        header[29] = (byte) (sampleRate * channels * sDefaultAudioSize / 8 >> 8 & 0xff);
        header[30] = (byte) (sampleRate * channels * sDefaultAudioSize / 8 >> 16 & 0xff);
        header[31] = (byte) (sampleRate * channels * sDefaultAudioSize / 8 >> 24 & 0xff);
        // BlockAlign
        header[32] = (byte) (channels * sDefaultAudioSize / 8);
        header[33] = 0;
        // BitsPerSample
        header[34] = (byte) sDefaultAudioSize;
        header[35] = 0;
        // Subchunk2ID
        // "data"
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // The data subchunk size is the PCM byte count itself.
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) (totalAudioLen >> 8 & 0xff);
        header[42] = (byte) (totalAudioLen >> 16 & 0xff);
        header[43] = (byte) (totalAudioLen >> 24 & 0xff);
        return header;
    }

}
