/*
 * Static helpers that query the platform codec list to choose and size video encoders, pick video
 * and audio bitrates, and clear the output file path. Encoder lookups start from getCodecInfos2
 * and filter by the encoder flag and MIME type. The hardware lookups run only when
 * RecordConfig2.CaptureDefaults.enableHardwareCodecPriority is set, and otherwise return a
 * default. Capability queries need API 21; below that, most helpers skip checks and return their
 * input, the first match or the floor value. Audio bitrate comes from a fixed table with linear
 * interpolation, or from a formula fallback.
 */
package com.bytedance.ttgame.record.video.codec;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import com.bytedance.ttgame.record.video.RecordConfig2;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

final class MediaCodecUtils {
    /**
     * Multiplier on width*height*frameRate in calculateBitrate, so 0.2 means 0.2 bits per pixel
     * per frame before the encoder cap. It is public and non-final, so changing it shifts every
     * later result.
     */
    public static float bitrateScale = 0.2f;
    private static final String TAG = "CodecUtils";
    /**
     * Each row reads (minSampleRate, maxSampleRate, channels, minBitrate, maxBitrate). The table
     * has rows only for 1, 2 and 5 channels, so any other channel count, or a rate outside 11025
     * to 100000, goes to the formula fallback.
     */
    private static final List<RateEntry> RATE_TABLE = Arrays.asList(
            new RateEntry(11025,  16000, 1,   8000,  15999),
            new RateEntry(16000,  24000, 1,  16000,  31999),
            new RateEntry(24000,  32000, 1,  32000,  55999),
            new RateEntry(32000,  48000, 1,  56000,  160000),
            new RateEntry(48000, 100000, 1, 160001,  288000),
            new RateEntry(11025,  16000, 2,  16000,  23999),
            new RateEntry(16000,  24000, 2,  24000,  39999),
            new RateEntry(24000,  32000, 2,  40000,  95999),
            new RateEntry(32000,  48000, 2,  96000, 320001),
            new RateEntry(48000, 100000, 2, 320001, 576000),
            new RateEntry(24000,  32000, 5, 160000, 239999),
            new RateEntry(32000,  48000, 5, 240000, 279999),
            new RateEntry(48000, 100000, 5, 280000, 800000)
    );

    /**
     * Returns every regular codec on the device: on API 21 and up through a MediaCodecList built
     * with REGULAR_CODECS, and below that by indexing getCodecInfoAt up to getCodecCount. Callers
     * do their own filtering.
     */
    private static MediaCodecInfo[] getCodecInfos2 () {
        MediaCodecInfo[] codecInfos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList allCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            codecInfos = allCodecList.getCodecInfos();
        } else {
            int numCodecs = MediaCodecList.getCodecCount();
            codecInfos  = new MediaCodecInfo[numCodecs];
            for (int i = 0; i < numCodecs; i++) {
                codecInfos[i] = MediaCodecList.getCodecInfoAt(i);
            }
        }
        return codecInfos;
    }

    /**
     * 查询系统中的硬件编码器并获取最大 alignment
     *
     * @return 可供选择的最大 alignment 值
     */
    public static int getMaxAlignment(String codecType) {
        // The floor is 2, and the scan runs only when CaptureDefaults.enableHardwareCodecPriority
        // is set. Each hardware encoder for codecType gives the smaller of its width and height
        // alignments, and the largest of these wins. For example, encoders with (16,16) and (2,4)
        // give 16.
        int alignment = 2;

        if(!RecordConfig2.CaptureDefaults.enableHardwareCodecPriority) {
            return alignment;
        }

        MediaCodecInfo[] codecInfos = getCodecInfos2();
        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo codecInfo = codecInfos[i];

            if (!codecInfo.isEncoder()) {
                continue;
            }

            if (!Arrays.asList(codecInfo.getSupportedTypes()).contains(codecType)) {
                continue;
            }

            if (!isHardwareEncoder(codecInfo)) {
                continue;
            }

            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(codecType);
            // Below API 21 the capability query is skipped, so the result stays 2 however many
            // encoders match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int newAlignment = Math.min(
                        capabilities.getVideoCapabilities().getWidthAlignment(),
                        capabilities.getVideoCapabilities().getHeightAlignment()
                );
                alignment = Math.max(alignment, newAlignment);
            }
        }

        return alignment;
    }

    /**
     * 通过 编码格式 与 视频尺寸，判断系统中是否存在兼容的硬编码
     *
     * @param codecType 编码格式
     * @return 可供选择的硬编码器
     */
    public static MediaCodecInfo findHardwareEncoder(String codecType,
                                                     int width, int height, int frameRate) {
        // Returns null without scanning unless CaptureDefaults.enableHardwareCodecPriority is set.
        if(!RecordConfig2.CaptureDefaults.enableHardwareCodecPriority) {
            VideoLogger.info(TAG, "findHardwareEncoder: not enable hardware codec priority");
            return null;
        }

        MediaCodecInfo resultCodecInfo = null;
        MediaCodecInfo[] codecInfos = getCodecInfos2();
        // Encoders are visited in platform list order. The first hardware one that passes
        // checkCodecCapabilities is returned, and later ones are never compared.
        for (MediaCodecInfo codecInfo : codecInfos){
            if (!codecInfo.isEncoder() || !Arrays.asList(codecInfo.getSupportedTypes()).contains(codecType)) {
                continue;
            }
            VideoLogger.debug(TAG, "findCompatibleHardwareEncoder: name:" + codecInfo.getName()
                    + ", type:" + Arrays.toString(codecInfo.getSupportedTypes()) + ", hardware:" + isHardwareEncoder(codecInfo));
            if (isHardwareEncoder(codecInfo)
                    && checkCodecCapabilities(codecInfo, codecType, width, height ,frameRate)) {
                // 目前选取命中第一个
                resultCodecInfo = codecInfo;
                break;
            }
        }

        VideoLogger.debug(TAG, "findHardwareEncoder: result: " + (resultCodecInfo != null ? resultCodecInfo.getName() : "null")) ;
        return resultCodecInfo;
    }

    /**
     * Accepts the size in either orientation, so 720x1280 passes an encoder that supports
     * 1280x720. The frame rate must also lie in the supported frame-rate range. Below API 21
     * nothing is checked and the result is true.
     */
    private static boolean checkCodecCapabilities(MediaCodecInfo codecInfo, String codecType, int width, int height, int frameRate) {
        VideoLogger.debug(TAG, "checkCodecCapabilities: w= " + width +", h=" + height + ", fR=" + frameRate);
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(codecType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
            boolean supportSize = videoCapabilities.isSizeSupported(width, height);
            supportSize = supportSize || videoCapabilities.isSizeSupported(height, width);
            boolean supportFRate = videoCapabilities.getSupportedFrameRates().contains(frameRate);
            return supportSize && supportFRate;
        }
        return true;
    }
    /**
     * 通过 mediaType (MIME) 查找最佳编码器
     *
     * @return 存在：已找到最佳编码器 | 不存在：返回 null
     */
    public static MediaCodecInfo findEncoderByMimeType(String mediaType) {
        // Non-encoders and codecs without mediaType are set to null in the array, which is the
        // form pickBestEncoder expects.
        MediaCodecInfo[] codecInfos = getCodecInfos2();
        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo codecInfo = codecInfos[i];
            if (!codecInfo.isEncoder() || !Arrays.asList(codecInfo.getSupportedTypes()).contains(mediaType)) {
                codecInfos[i] = null;
            }
        }
        MediaCodecInfo result = pickBestEncoder(codecInfos, mediaType);
        VideoLogger.debug(TAG, "findCompatibleEncoderByMimeType: result: " + (result != null ? result.getName() : "null"));
        return result;
    }


    /**
     * 依据 分辨率 帧率 确定码率
     */
    public static int calculateBitrate(MediaCodecInfo codecInfo, String codecType, int width, int height, int frameRate) {
        // Raw estimate before the encoder cap. For example, 1280x720 at 30 fps gives
        // 1280*720*30*0.2 = 5,529,600 bits per second.
        int bitRate = (int) (width * height * frameRate * bitrateScale);

        // On API 21 and up the estimate is cut to the upper end of the encoder's bitrate range for
        // codecType; below that it is returned uncapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int maxBitRate = codecInfo.getCapabilitiesForType(codecType).getVideoCapabilities().getBitrateRange().getUpper();
            bitRate = Math.min(bitRate, maxBitRate);
        }

        return bitRate;
    }

    /**
     * @param codecInfos 经过初扫描的编码器列表，不符合的项为 null
     * @return 存在：已找到最佳编码器 | 不存在：返回 null
     */
    private static MediaCodecInfo pickBestEncoder(MediaCodecInfo[] codecInfos,
                                                  String mediaType) {
        MediaCodecInfo bestCodecInfo = null;

        // Below API 21 no capabilities can be compared, so the first non-null entry wins; an
        // all-null array gives null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (MediaCodecInfo codecInfo : codecInfos) {
                if (codecInfo != null) {
                    return codecInfo;
                }
            }
            return bestCodecInfo;
        }

        MediaCodecInfo.VideoCapabilities capabilities = null;
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo == null) continue;
            MediaCodecInfo.VideoCapabilities c1 = codecInfo.getCapabilitiesForType(mediaType).getVideoCapabilities();

            // The first remaining codec is always taken. A later one replaces it when its width
            // range and its height range each contain the current best's, so with equal ranges the
            // later codec wins. For example, a best with widths 176-1920 is replaced by one
            // supporting 2-4096.
            if (bestCodecInfo == null || supportsAllSizes(capabilities, c1)) {
                capabilities = c1;
                bestCodecInfo = codecInfo;
            }
        }

        return bestCodecInfo;
    }

    /**
     * True when c2's supported width range and height range each contain c1's whole range, so the
     * argument order decides which codec counts as wider.
     */
    private static boolean supportsAllSizes(
            MediaCodecInfo.VideoCapabilities c1, MediaCodecInfo.VideoCapabilities c2) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && c2.getSupportedWidths().contains(c1.getSupportedWidths())
                && c2.getSupportedHeights().contains(c1.getSupportedHeights());
    }

    /**
     * Logs one encoder's width, height, frame-rate and bitrate ranges and its alignments at debug
     * level; does nothing below API 21.
     */
    private static void dumpCapabilities(MediaCodecInfo codecInfo, String codecType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(codecType);
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();

            VideoLogger.debug(TAG, "dumping video encoder: " + codecInfo.getName());

            Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
            Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
            Range<Integer> frameRateRange = videoCapabilities.getSupportedFrameRates();
            Range<Integer> bitRate = videoCapabilities.getBitrateRange();
            int widthAlignment = videoCapabilities.getWidthAlignment();
            int heightAlignment = videoCapabilities.getHeightAlignment();

            VideoLogger.debug(TAG, "width Range:" + widthRange.getLower() + " - " + widthRange.getUpper());
            VideoLogger.debug(TAG, "height Range:" + heightRange.getLower() + " - " + heightRange.getUpper());
            VideoLogger.debug(TAG, "frameRate Range:" + frameRateRange.getLower() + " - " + frameRateRange.getUpper());
            VideoLogger.debug(TAG, "bitrate Range:" + bitRate.getLower() + " - " + bitRate.getUpper());
            VideoLogger.debug(TAG, "width align:" + widthAlignment);
            VideoLogger.debug(TAG, "height align:" + heightAlignment);
        }
    }

    /**
     * 计算最大分辨率
     *
     * @return {width, height, frameRate}
     */
    public static int[] calculateCompatibleSize(MediaCodecInfo.CodecCapabilities codecCapabilities,
                                                int inputWidth, int inputHeight, int frameRate) {
        VideoLogger.debug(TAG, "calculateCompatibleSize: input size: (" + inputWidth + ", " + inputHeight + "), frameRate:" + frameRate);

        int[] result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo.VideoCapabilities mVideoCapabilities = codecCapabilities.getVideoCapabilities();
            int maxWidth = mVideoCapabilities.getSupportedWidths().getUpper();
            int maxHeight = mVideoCapabilities.getSupportedHeights().getUpper();
            int maxFrameRate = mVideoCapabilities.getSupportedFrameRates().getUpper();

            int widthAlignment = mVideoCapabilities.getWidthAlignment();
            int heightAlignment = mVideoCapabilities.getHeightAlignment();

            // Both sides are first rounded down to the encoder alignment. A side over its maximum
            // is then clamped, and the other side is recomputed from the input aspect ratio and
            // aligned again. For example, 1920x1080 with alignment 16 and a 1280x720 limit: 1080
            // drops to 1072, then the width clamp to 1280 gives height 1280*1080/1920 = 720.
            int alignWidth = alignDown(inputWidth, widthAlignment);
            int alignHeight = alignDown(inputHeight, heightAlignment);

            if (alignWidth > maxWidth) {
                alignHeight = alignDown((int)(maxWidth * inputHeight * 1.f/inputWidth), heightAlignment);
                alignWidth = maxWidth;
            }
            // Runs after the width clamp, so a height still too large is clamped as well, and the
            // width shrinks again in proportion.
            if (alignHeight > maxHeight) {
                alignWidth = alignDown((int)(inputWidth * maxHeight * 1.f/inputHeight), widthAlignment);
                alignHeight = maxHeight;
            }
            // The frame rate is only ever lowered to the encoder maximum, never raised.
            frameRate = Math.min(maxFrameRate, frameRate);
            result = new int[]{alignWidth, alignHeight, frameRate};
            VideoLogger.debug(TAG, "calculateCompatibleSize: result size: (" + alignWidth + ", " + alignHeight + "), frameRate:" + frameRate);

        } else {
            result = new int[]{inputWidth, inputHeight, frameRate};
            VideoLogger.debug(TAG, "calculateCompatibleSize: nothing to do.");
        }
        return result;
    }

    /**
     * Rounds down to a multiple of alignment; for example alignDown(1080, 16) = 1072, and exact
     * multiples come back unchanged.
     */
    private static int alignDown(int input, int alignment) {
        int remainder = input % alignment;
        if (remainder != 0) {
            return input - remainder;
        }
        return input;
    }

    /**
     * The first table row matching both the channel count and the sample rate gives an
     * interpolated bitrate; bitsPerSample is used only by the fallback.
     */
    public static int estimateBitrate(int sampleRate, int numOfChannels, int bitsPerSample) {
        int inputBitrate = 0;
        for(int i = 0; i < RATE_TABLE.size(); i++){
            RateEntry rateEntry = RATE_TABLE.get(i);
            if(rateEntry.getChannels() == numOfChannels && rateEntry.containsSampleRate(sampleRate)){
                inputBitrate = rateEntry.interpolateBitrate(sampleRate);
                return inputBitrate;
            }
        }

        if(inputBitrate == 0){
            // Fallback for combinations not in the table; for example, 8000 Hz mono at 16 bits
            // gives 8000*1*16*0.1 = 12800.
            inputBitrate = (int) (sampleRate * numOfChannels * bitsPerSample * .1f);
        }
        return inputBitrate;
    }

    private static class RateEntry{
        private int minSampleRate;
        private int maxSampleRate;
        private int channels;
        private int minBitrate;
        private int maxBitrate;

        public RateEntry(int minSampleRate, int maxSampleRate, int channels, int minBitrate, int maxBitrate){
            this.minSampleRate = minSampleRate;
            this.maxSampleRate = maxSampleRate;
            this.channels = channels;
            this.minBitrate = minBitrate;
            this.maxBitrate = maxBitrate;
        }

        public boolean containsSampleRate(int sampleRate){
            // The lower bound is inclusive and the upper exclusive, so 48000 Hz falls in the
            // 48000-100000 rows rather than the 32000-48000 ones.
            return minSampleRate <= sampleRate && sampleRate < maxSampleRate;
        }

        public int getChannels(){
            return channels;
        }

        public int interpolateBitrate(int sampleRate){
            // Linear between the row's bitrate bounds by where sampleRate sits in its range. For
            // example, 44100 Hz stereo gives a ratio of 12100/16000 = 0.756 and about 96000 +
            // 0.756*224001 = 265400.
            float ratio = (sampleRate - minSampleRate) * 1.f / (maxSampleRate - minSampleRate);
            return (int) (ratio * (maxBitrate - minBitrate) + minBitrate);
        }
    }


    /**
     * @return {@value false}: 路径无效，或文件不可删除
     * {@value true}: 不存在有效文件
     */
    public static boolean deleteExistingFile(String storePath) {
        // Returns false for a null or empty path, for an existing file that cannot be deleted, or
        // when file access throws. True means nothing is left at the path, either because nothing
        // existed or because delete succeeded.
        boolean isDeleted = false;

        if (storePath == null || storePath.isEmpty()) {
            return isDeleted;
        }

        try {
            File file = new File(storePath);
            isDeleted = !file.exists() || file.delete();
        } catch (Exception e) {
            VideoLogger.verboseWithThrowable(TAG, e.getMessage(), e);
        }

        return isDeleted;
    }

    public static boolean isHardwareEncoder(MediaCodecInfo mediaCodecInfo) {
        // On API 29 and up the platform's isHardwareAccelerated flag decides; below that, the
        // name-based isSoftwareCodec test is inverted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VideoLogger.debug(TAG, "isHardwareAccelerated: Android Q API");
            return isHardwareAccelerated(mediaCodecInfo);
        }
        return !isSoftwareCodec(mediaCodecInfo);
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static boolean isHardwareAccelerated(MediaCodecInfo mediaCodecInfo) {
        return mediaCodecInfo.isHardwareAccelerated();
    }


    private static boolean isSoftwareCodec(final MediaCodecInfo codecInfo) {
        // On API 29 and up the platform's isSoftwareOnly flag is used instead of the name rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return isSoftwareOnly(codecInfo);
        } else {
            // Names are lowercased before matching. An arc. prefix counts as hardware. The listed
            // software prefixes and names, and any name starting with neither omx. nor c2., count
            // as software; for example, c2.android.avc.encoder is software, while an omx. name
            // outside the listed patterns is hardware.
            final String name = codecInfo.getName().toLowerCase();
            if (name.startsWith("arc.")) {
                return false;
            } else return
                    name.startsWith("omx.google.")
                            || name.startsWith("omx.ffmpeg.")
                            || (name.startsWith("omx.sec.") && name.contains(".sw."))
                            || name.equals("omx.qcom.video.decoder.hevcswvdec")
                            || name.startsWith("c2.android.")
                            || name.startsWith("c2.google.")
                            || (!name.startsWith("omx.") && !name.startsWith("c2."));
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static boolean isSoftwareOnly(MediaCodecInfo codecInfo) {
        return codecInfo.isSoftwareOnly();
    }
}
