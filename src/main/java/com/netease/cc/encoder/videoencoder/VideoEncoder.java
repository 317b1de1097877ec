/*
 * Encodes frames drawn with OpenGL into H.264 using Android's MediaCodec in asynchronous mode, and
 * passes the output to RecordLib. start configures the codec with a Surface input, wraps that
 * surface in an NEglCore context and makes it current. The caller then draws and calls
 * submitFrame, which stamps and swaps each frame. Encoded buffers arrive in
 * onOutputBufferAvailable: the first one and any codec-config buffer go to initVideoSpsPps, and
 * the rest go to addVideoFrame with times taken from the queue that submitFrame fills. stop
 * releases codec, surface and context and resets that shared state, while CheckSupportedRes
 * separately probes which size the device encoder accepts.
 */
package com.netease.cc.encoder.videoencoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import com.netease.cc.RecordConfig;
import com.netease.cc.neglcore.NEglCore;
import com.netease.cc.recordlib.RecordLib;

import app.logging.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VideoEncoder extends MediaCodec.Callback {
    private static String logTag = "VEnc";

    private MediaCodec mediaCodec = null;
    private NEglCore eglCore = null; // egl 上下文环境
    private Surface inputSurface = null; // 数据输入 surface
    private boolean needSpsPps = true; // 是否需要保存 sps pps
    private boolean waitingKeyFrame = false; // 是否等待关键帧
    /**
     * submitFrame appends in submission order and onOutputBufferAvailable takes from the front.
     * Each output frame is therefore paired with the earliest submitted capture time not yet used.
     */
    private List<Long> pendingTimestamps = new ArrayList<>(); // 等待中的时间戳列表 (us)
    /**
     * Set in start once the EGL context exists; every timestamp in submitFrame is measured from
     * it.
     */
    private long startTimeNanos; // 编码器开始的时间
    /**
     * Each output timestamp is pushed to at least 1000 us past this value.
     */
    private long lastPtsUs = 0; // 上次时间戳 (us)
    private boolean keyFrameRequested = false; // 是否需要关键帧
    private RecordConfig recordConfig;

    // 期望分辨率 到 可用分辨率 的缓存
    private static HashMap<String, int[]> supportedResCache = new HashMap<>();

    public VideoEncoder(RecordConfig config) {
        recordConfig = config;
    }

    /**
     * 检查是否是支持的分辨率
     *
     * @param expectedWidth  期望分辨率宽度
     * @param expectedHeight 期望分辨率高度
     * @return int[2] {width, height} 检测后的可用分辨率, 没有可用的编码器时为 null
     */
    public static int[] CheckSupportedRes(int expectedWidth, int expectedHeight) {
        // Below Lollipop the requested size is returned as is, without the even-size rounding
        // applied later.
        int[] finalRes = new int[]{expectedWidth, expectedHeight};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return finalRes;
        }

        String cacheKey = String.format(Locale.US, "%d_%d", expectedWidth, expectedHeight);
        if (supportedResCache.containsKey(cacheKey)) {
            return supportedResCache.get(cacheKey);
        }

        // First tries to actually start an encoder at the requested size. If that works, odd
        // dimensions are only reduced by one, so 1281x721 becomes 1280x720.
        if (checkEncoder(expectedWidth, expectedHeight)) {
            finalRes[0] = finalRes[0] % 2 == 0 ? finalRes[0] : finalRes[0] - 1;
            finalRes[1] = finalRes[1] % 2 == 0 ? finalRes[1] : finalRes[1] - 1;
            supportedResCache.put(cacheKey, finalRes);
            return finalRes;
        }

        // Otherwise it uses the first AVC encoder in the codec list whose capabilities can be
        // read. An exception from one codec is printed and the loop moves on to the next.
        finalRes = null;
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);

        for (MediaCodecInfo codecInfo : mcl.getCodecInfos()) {
            Set<String> codecTypes = new HashSet<>(Arrays.asList(codecInfo.getSupportedTypes()));
            if (codecInfo.isEncoder() && codecTypes.contains(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                try {
                    //get supported widths & heights
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                    Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
                    Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
                    Logger2.info(logTag, String.format(Locale.US, "CheckSupportedRes:%s MIMEType:%s Width:%s, Height:%s",
                            codecInfo.getName(), MediaFormat.MIMETYPE_VIDEO_AVC, widthRange.toString(), heightRange.toString()));

                    int maxWidth = widthRange.getUpper();
                    int maxHeight = heightRange.getUpper();
                    int adjustedWidth = expectedWidth;
                    int adjustedHeight = expectedHeight;

                    // A size inside both ranges is taken unchanged, even though checkEncoder
                    // rejected it.
                    if (widthRange.contains(expectedWidth) && heightRange.contains(expectedHeight)) {
                        finalRes = new int[]{adjustedWidth, adjustedHeight};
                        break;
                    }

                    // Only sizes above an upper bound are scaled; a size below a lower bound
                    // passes through unchanged.
                    float expectedRatio = (float) expectedWidth / (float) expectedHeight;
                    // Landscape sizes fit the width first, while portrait and square sizes fit the
                    // height first; the aspect ratio is kept, and the other bound is used if the
                    // result still overflows. For 3840x2160 with a maximum of 1920x1088, the ratio
                    // is 1.7778, so width 1920 and height round(1920 / 1.7778) = 1080, which fits.
                    if (expectedWidth > maxWidth || expectedHeight > maxHeight) {
                        //width and height are not supported, we need to fit the encoder.
                        if (expectedWidth > expectedHeight) {
                            adjustedWidth = maxWidth;
                            adjustedHeight = Math.round((float) adjustedWidth / expectedRatio);
                            if (adjustedHeight > maxHeight) {
                                adjustedHeight = maxHeight;
                                adjustedWidth = Math.round(adjustedHeight * expectedRatio);
                            }
                        } else {
                            // For 1080x1920 with a maximum of 1920x1080, height becomes 1080 and
                            // width round(1080 x 0.5625) = round(607.5) = 608, which fits.
                            adjustedHeight = maxHeight;
                            adjustedWidth = Math.round(adjustedHeight * expectedRatio);
                            if (adjustedWidth > maxWidth) {
                                adjustedWidth = maxWidth;
                                adjustedHeight = Math.round(adjustedWidth / expectedRatio);
                            }
                        }
                    }

                    Logger2.info(logTag, String.format(Locale.US, "CheckSupportedRes:%s MIMEType:%s Adjusted Width:%d, Adjusted Height:%d",
                            codecInfo.getName(), MediaFormat.MIMETYPE_VIDEO_AVC, adjustedWidth, adjustedHeight));
                    finalRes = new int[]{adjustedWidth, adjustedHeight};
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Odd results lose one, so a height of 1079 becomes 1078. Only a found size is cached, so
        // a null result is computed again on the next call.
        if (finalRes != null) {
            finalRes[0] = finalRes[0] % 2 != 0 ? finalRes[0] - 1 : finalRes[0];
            finalRes[1] = finalRes[1] % 2 != 0 ? finalRes[1] - 1 : finalRes[1];
            supportedResCache.put(cacheKey, finalRes);
        }

        return finalRes;
    }

    /**
     * Returns 0 on success and -1 if any step throws; the exception is only logged. A codec or
     * surface created before the failure stays in the fields until stop releases it.
     */
    public int start(int width, int height, int fps, int vbitrate, int keyframeInterval, long shareContext) {
        int ret = -1;
        try {
            // Does nothing if a codec already exists, so a second start without stop keeps the old
            // codec and its settings.
            configureEncoder(width, height, fps, vbitrate, keyframeInterval);
            // A zero shareContext means none was passed. The context from recordConfig is then
            // used if it has one, otherwise 0 is handed on.
            if (shareContext == 0) {
                shareContext = (recordConfig.getSharedContext() != null) ? recordConfig.getSharedContext().getNativeHandle() : 0;
            }
            eglCore = new NEglCore(inputSurface, shareContext, 1);
            // The EGL context bound to the codec's input surface has to be current on the drawing
            // thread before anything is drawn.
            makeCurrent();
            startTimeNanos = SystemClock.elapsedRealtimeNanos();
            Logger2.info(logTag, "VideoEncoder start. shared context " + shareContext);
            ret = 0;
        } catch (Exception e) {
            Logger2.info(logTag, "VideoEncoder start exception " + e.toString());
        }

        return ret;
    }

    public void submitFrame() {
        if (eglCore != null) {
            long timeNow = SystemClock.elapsedRealtimeNanos();
            long timestamp = timeNow - startTimeNanos;
            // The EGL presentation time takes nanoseconds while the queue keeps microseconds, so
            // 33,400,000 ns since start is stored as 33,400 us.
            pendingTimestamps.add(timestamp / 1000);
            eglCore.setPresentationTime(timestamp);
            // Swapping hands the drawn frame to the encoder's input surface, so the time must be
            // queued and set before it.
            eglCore.swapBuffers();
        }

        // A requested key frame is applied on the next submitFrame. The flag is cleared only if
        // setParameters succeeds, so a failed request is retried with the following frame.
        if (keyFrameRequested) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                mediaCodec.setParameters(params);
                keyFrameRequested = false;
                Logger2.info(logTag, "[KeyFrame] Req Key Frame");
            } catch (MediaCodec.CodecException e) {
                Logger2.error(logTag, "MediaCodec SetParameters SYNC_FRAME Failed: " + e.getDiagnosticInfo());
            }
        }
    }

    /**
     * Valid only after start has created eglCore, and only on the thread that draws.
     */
    public void makeCurrent() {
        eglCore.makeCurrent();
    }

    /**
     * Only sets a flag; the codec is asked during the next submitFrame.
     */
    public void requestKeyFrame() {
        keyFrameRequested = true;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
        // Frames reach the codec through the input surface, not input buffers, so nothing is
        // queued here.
        Logger2.info(logTag, "onInputBufferAvailable " + i);
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
        ByteBuffer outputBuffer = this.mediaCodec.getOutputBuffer(index);

        // While needSpsPps is true, the first output buffer is taken as SPS/PPS configuration
        // whatever its flags are. After that, only buffers flagged CODEC_CONFIG go that way.
        if (!needSpsPps && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            // 优先使用提交帧时记录的时间戳, 并保证时间戳递增
            long timestamp = info.presentationTimeUs;
            // Prefers the capture time queued by submitFrame, and falls back to the codec's own
            // time when the queue is empty.
            long timestampPts = (pendingTimestamps.isEmpty() ? timestamp : pendingTimestamps.remove(0));

            // Keeps times strictly rising: a value not past the last one becomes last + 1000 us.
            // With last at 66,000 and 66,000 queued, the result is 67,000.
            if (timestampPts <= lastPtsUs) {
                timestampPts = lastPtsUs + 1000;
            }

            // A chosen time later than the codec's own time is also replaced by last + 1000 us.
            // With the codec at 98,000, 99,000 queued and last at 66,000, the result is 67,000.
            if (timestamp < timestampPts) {
                timestampPts = lastPtsUs + 1000;
            }

            lastPtsUs = timestampPts;
            boolean isKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            if (waitingKeyFrame && isKeyFrame) {
                waitingKeyFrame = false;
                Logger2.info(logTag, "Get Key Frame " + timestamp + " " + timestampPts);
            }

            // Both times go to RecordLib in milliseconds: first the codec's own time, then the
            // adjusted one.
            RecordLib.addVideoFrame(
                    outputBuffer, info.offset, info.size,
                    info.presentationTimeUs / 1000,
                    timestampPts / 1000,
                    (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
        } else {
            // Cleared before parsing, so a failed init is not retried unless a later buffer
            // carries CODEC_CONFIG.
            needSpsPps = false;
            int ret = RecordLib.initVideoSpsPps(outputBuffer, info.offset, info.size);
            Logger2.info(logTag, "Init SPS PPS Buffer " + (ret == 0 ? "Suc" : "Fail " + ret));
        }

        // Returns the buffer to the codec in both branches after RecordLib has been given it;
        // without this the codec runs out of output buffers.
        this.mediaCodec.releaseOutputBuffer(index, false);
    }

    public int stop() {
        // Always returns 0, and errors are only logged. Resetting needSpsPps and the queue makes a
        // later start treat its first output as configuration again and pair no stale times.
        int ret = 0;
        try {
            if (mediaCodec != null) {
                // stop can throw IllegalStateException in some codec states; it is caught so that
                // release still runs.
                try {
                    mediaCodec.stop();
                } catch (IllegalStateException ise) {
                    Logger2.error("[CCR]", "catch IllegalStateException when stop encoder.");
                    ise.printStackTrace();
                }

                mediaCodec.release();
                mediaCodec = null;
            }

            needSpsPps = true;
            pendingTimestamps.clear();

            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }

            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            Logger2.info(logTag, "Video Encoder Stopped");
        } catch (Throwable e) {
            Logger2.error(logTag, "Video Encoder Stop Exception:" + e.toString());
        }

        return ret;
    }

    /**
     * Format changes are not used; SPS/PPS reach RecordLib through the config-buffer path in
     * onOutputBufferAvailable.
     */
    @Override
    public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
    }

    @Override
    public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
    }

    /**
     * Builds a constant-bitrate AVC format fed from a Surface, then follows MediaCodec's required
     * order. setCallback comes before configure to select asynchronous mode, and
     * createInputSurface comes between configure and start.
     */
    private void configureEncoder(int width, int height, int fps, int vbitrate, float keyframeInterval) throws IOException {
        if (mediaCodec != null) {
            return;
        }

        String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, vbitrate);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);

        // From API 25 the key-frame interval may be a float, and negative values become 1. On
        // older versions it is truncated to an int, so 1.5 becomes 1 and 0.5 becomes 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval >= 0 ? keyframeInterval : 1.0f);
        } else {
            int keyframeIntervalInt = (int) keyframeInterval;
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeIntervalInt >= 0 ? keyframeIntervalInt : 1);
        }

        Logger2.info(logTag, String.format(Locale.US,"Width-%d Height-%d Fps-%d Vbr-%d",width, height, fps, vbitrate));
        Logger2.info(logTag, "Keyframe interval " + keyframeInterval);
        Logger2.info(logTag, "Video Format " + format);

        mediaCodec = MediaCodec.createEncoderByType(mimeType);
        mediaCodec.setCallback(this);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
    }

    /**
     * Tests whether an AVC encoder can be configured and started at this size with fixed settings:
     * 15 fps, 1,048,576 bit/s and a 1 s key-frame interval. Any Throwable means false. The encoder
     * is always stopped and released, each in its own try so a failing stop does not skip release.
     */
    private static boolean checkEncoder(int width, int height) {
        MediaCodec encoder = null;
        boolean ret = true;
        try {
            String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
            int fps = 15;
            int vbitrate = 1024 * 1024;
            float keyframeInterval = 1.0f;
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, vbitrate);
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval);
            } else {
                int keyframeIntervalInt = (int) keyframeInterval;
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeIntervalInt);
            }

            Logger2.info(logTag, String.format(Locale.US,"CheckEncoder Width-%d Height-%d Fps-%d Vbr-%d",width, height, fps, vbitrate));
            Logger2.info(logTag, "Keyframe interval " + (int) keyframeInterval);
            Logger2.info(logTag,  "Video Format " + format);

            encoder = MediaCodec.createEncoderByType(mimeType);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (Throwable e) {
            ret = false;
            Logger2.error(logTag, "CheckEncoder Start Exception " + e.toString());
        } finally {
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Throwable e) {
                    Logger2.error(logTag, "CheckEncoder Stop Exception " + e.toString());
                }
            }
            if (encoder != null) {
                try {
                    encoder.release();
                } catch (Throwable e) {
                    Logger2.error(logTag, "CheckEncoder Stop Exception " + e.toString());
                }
            }
        }
        Logger2.info(logTag, String.format(Locale.US,"checkEncoder MIMEType:%s Width:%d, Height:%d is %s",MediaFormat.MIMETYPE_VIDEO_AVC, width, height, ret ? "OK" : "Not OK"));
        return ret;
    }
}
