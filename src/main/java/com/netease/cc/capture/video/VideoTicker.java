/*
 * Drives video capture and encoding on a dedicated HandlerThread. Init stores geometry and encoder
 * settings, picks a FrameCapture by number and builds an encoder from the config. Start creates a
 * fresh thread whose handler runs the work as messages: 0 starts the source and encoder, 1 draws
 * and submits one frame then schedules the next, 2 tears everything down and quits, and 3 requests
 * a key frame. Init must run before Start, and Start stops any earlier thread first.
 */
package com.netease.cc.capture.video;

import encoder.VideoEncoderFactory;
import errors.CaptureException;

import capture.FrameCapture;
import capture.GameTextureCapture;
import capture.ScreenCapture;
import capture.VulkanCapture;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.logging.Logger2;

import com.netease.cc.RecordConfig;
import com.netease.cc.encoder.videoencoder.VideoEncoder;

public class VideoTicker {
    private final String tag = "VideoTicker";

    private int originX;
    private int originY;
    private int width;
    private int height;
    private int frameRate;
    private int bitRate;

    private int iFrameInterval;
    private long timestamp;
    private int cameraId;
    private int cropWidth;
    private int cropHeight;
    private int cropDepth;

    private FrameCapture videoSource;
    private HandlerThread workerThread = null;
    /**
     * Set by Start and cleared by Stop on the caller's thread; renderFrame checks it so ticking
     * stops once it is null.
     */
    private TickerHandler handler = null;

    private RecordConfig config = null;
    private VideoEncoder encoder = null;

    private class TickerHandler extends Handler {
        /**
         * Tick interval used until startCapture derives it from frameRate.
         */
        private int frameDelayMs = 30;

        TickerHandler(Looper looper) {
            super(looper);
        }

        private void renderFrame() {
            if (handler == null) {
                return;
            }
            // The next tick is queued before drawing, so render and submit time is not added to
            // the interval, and removeMessages keeps at most one tick pending.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, frameDelayMs);

            // Clears the full width by height viewport to transparent black before the source
            // draws.
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            videoSource.render();

            encoder.submitFrame();
        }

        private void startCapture() {
            Logger2.info(tag, "[VideoTicker] Thread Start， Start Video Capture And Encode");
            try {
                videoSource.bindHandler(this);
                videoSource.start();

                int ret = encoder.start(width, height, frameRate, bitRate, iFrameInterval, timestamp);
                // On a negative encoder result the source stays started, but setup and the first
                // tick are skipped, so no frames flow until Stop.
                if (ret < 0) {
                    Logger2.error(tag, "[VideoTicker] Video Encoder Start Failed!!!");
                    return;
                }

                videoSource.setup(this, originX, originY, width, height);

                // For example, 30 fps gives 33 ms through integer division. A frameRate of 0
                // throws ArithmeticException, which is caught below, so ticking never starts.
                frameDelayMs = 1000 / frameRate;

                handler.obtainMessage(1).sendToTarget();
            } catch (Throwable e) {
                Logger2.error(tag, "Video Capture Start Fail " + e.toString());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startCapture();
                    break;
                case 1:
                    renderFrame();
                    break;
                case 2:
                    // Pending ticks are dropped first, so no renderFrame runs after the source and
                    // encoder stop.
                    removeCallbacksAndMessages(null);
                    videoSource.stop();
                    encoder.stop();
                    // quitSafely lets the looper finish and the thread end, which is what the join
                    // in Stop waits for.
                    workerThread.quitSafely();
                    Logger2.info(tag, "[VideoTicker] Thread Quit, Stop Video Capture And Encode");
                    break;
                case 3:
                    // Falls through to default, which only breaks.
                    encoder.requestKeyFrame();
                default:
                    break;
            }
        }
    }

    public VideoTicker() {
        workerThread = null;
        handler = null;
        config = null;
        encoder = null;
    }

    public int ForceIDR() {
        if (handler != null) {
            // Before Start the request is dropped; otherwise it runs on the worker thread after
            // messages already queued.
            handler.obtainMessage(3).sendToTarget();
        }
        return 0;
    }

    public int Init(RecordConfig config, int videoSource,
                    int x, int y, int width, int height, int framerate, int bitRate,
                    int iFrameInterval,
                    long timestamp,
                    int cameraId,
                    int cropWidth,
                    int cropHeight,
                    int cropDepth) {
        try {
            // 存储配置信息
            this.config = config;
            // These fields must be set before createVideoSource, which reads cameraId and the crop
            // sizes from them rather than from its arguments.
            this.originX = x;
            this.originY = y;
            this.width = width;
            this.height = height;
            this.frameRate = framerate;
            this.bitRate = bitRate;
            this.iFrameInterval = iFrameInterval;
            this.timestamp = timestamp;
            this.cameraId = cameraId;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            this.cropDepth = cropDepth;

            // 创建视频源
            this.videoSource = createVideoSource(config, videoSource, x, y);

            // 创建编码器
            this.encoder = VideoEncoderFactory.create(this.config);
            return 0;
        } catch (CaptureException e) {
            Logger2.error(tag, "VideoTicker Init Error " + e.toString());
            // A CaptureException returns its own code. Anything else, including an unknown source
            // number, returns -1.
            return e.getCode();
        } catch (Throwable t) {
            Logger2.error(tag, "VideoTicker Init Error " + t.toString());
            return -1;
        }
    }

    public int Start() {

        // Stopping first ensures only one worker thread and handler exist when Start is called
        // again.
        Stop();

        Logger2.info(tag, "[VideoTicker] Req Start");

        this.workerThread = new HandlerThread("VideoTicker");
        this.workerThread.start();

        this.handler = new TickerHandler(this.workerThread.getLooper());

        handler.obtainMessage(0).sendToTarget();
        return 0;
    }

    public int Stop() {
        Logger2.info(tag, "[VideoTicker] Req Stop");
        if (handler != null) {
            handler.obtainMessage(2).sendToTarget();
            try {
                // Waits at most 3 seconds. Either way the handler reference is dropped, and a
                // thread still running is left to finish on its own.
                workerThread.join(3000);
                Logger2.info(tag, "[VideoTicker] Stop Success");
            } catch (InterruptedException ex) {
                Logger2.error(tag, " Video Ticker Stop Exception " + ex.toString());
            }
            handler = null;
        }
        return 0;
    }

    private FrameCapture createVideoSource(RecordConfig config, int videoSource, int x, int y) throws Exception {
        FrameCapture videoSourcePointer;
        try {
            // 1 builds a GameTextureCapture from cameraId and the crop sizes, 2 a ScreenCapture at
            // x, y, and 3 a VulkanCapture from the crop sizes.
            switch (videoSource) {
                case 1:
                    videoSourcePointer = new GameTextureCapture(config, cameraId, cropWidth,
                            cropHeight, cropDepth);
                    break;
                case 2:
                    videoSourcePointer = new ScreenCapture(config, x, y);
                    break;
                case 3:
                    videoSourcePointer = new VulkanCapture(config, cropWidth, cropHeight, cropDepth);
                    break;
                default:
                    throw new Exception("Invalid Video Capture");
            }
            return videoSourcePointer;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }
}
