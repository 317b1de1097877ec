package com.netease.glfacedetect.video;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.netease.glfacedetect.video.cameraview.CameraDevice;
import com.netease.glfacedetect.video.cameraview.CameraException;
import com.netease.glfacedetect.video.cameraview.CameraFrame;
import com.netease.glfacedetect.video.cameraview.CameraListenerAdapter;
import com.netease.glfacedetect.video.cameraview.CameraView;
import com.netease.glfacedetect.video.cameraview.FrameListener;
import com.netease.glfacedetect.video.cameraview.RecordListener;

import java.io.File;

/**
 * Runs the camera on its own thread (the camera thread): the preview on a CameraView while its surface exists, each
 * preview frame to the FrameListener and then the FrameProcessor, and recordings of a given length into an mp4
 * file. The camera draws the preview itself, so no GL texture is made: the frame number stands for the texture.
 * The CameraListenerAdapter's events come on the main thread.
 */
public class VideoRecorder {
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static final CameraFrame DEFAULT_FRAME = new CameraFrame(640, 480);

    private final HandlerThread thread = new HandlerThread("gl-face-detect-camera");
    private final Handler cameraHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraView view;
    private boolean front;
    private CameraFrame wanted;
    private CameraDevice device;
    private int frameNumber;
    private volatile FrameProcessor frameProcessor;
    private volatile FrameListener frameListener;
    private volatile CameraListenerAdapter callback;
    private MediaRecorder recorder;
    private String recordingPath;
    private final Runnable finishRecording = new Runnable() {
        @Override
        public void run() {
            if (endRecording(false)) {
                final CameraDevice finished = device;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCameraOpened(finished);
                        }
                    }
                });
            }
        }
    };

    public VideoRecorder(VideoInitializer initializer) {
        thread.start();
        cameraHandler = new Handler(thread.getLooper());
    }

    /** Shows the preview of the front (or back) camera on the view while its surface exists. */
    public void attachCamera(CameraView cameraView, boolean front, CameraFrame wanted) {
        this.view = cameraView;
        this.front = front;
        this.wanted = wanted != null ? wanted : DEFAULT_FRAME;
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                postToCamera(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                captureFrame();
            }
        });
    }

    public void setFrameProcessor(FrameProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setCallback(CameraListenerAdapter callback) {
        this.callback = callback;
    }

    public void postToCamera(Runnable runnable) {
        cameraHandler.post(runnable);
    }

    /**
     * Records durationMs of the camera into path at the given bit rate; then onCameraOpened tells that the
     * recording is done. A recording that cannot start goes to onCameraFailed and the RecordListener.
     */
    public void startRecording(final String path, final int bitRate, final long durationMs,
                               final RecordListener listener) {
        postToCamera(new Runnable() {
            @Override
            public void run() {
                try {
                    if (device == null) {
                        throw new CameraException(3, new IllegalStateException("camera not open"));
                    }
                    endRecording(true);
                    recordingPath = path;
                    device.camera.unlock();
                    recorder = new MediaRecorder();
                    recorder.setCamera(device.camera);
                    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    recorder.setVideoEncodingBitRate(bitRate);
                    recorder.setVideoSize(device.frame.width, device.frame.height);
                    recorder.setOrientationHint(front ? (360 - device.rotation) % 360 : device.rotation);
                    recorder.setOutputFile(path);
                    recorder.setPreviewDisplay(view.getHolder().getSurface());
                    recorder.prepare();
                    recorder.start();
                    cameraHandler.postDelayed(finishRecording, durationMs);
                } catch (final Exception e) {
                    endRecording(true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCameraFailed(device, e);
                            }
                            listener.onCameraReady();
                        }
                    });
                }
            }
        });
    }

    /** Ends a recording before its time, keeping what was recorded. */
    public void stopRecording() {
        postToCamera(new Runnable() {
            @Override
            public void run() {
                endRecording(false);
            }
        });
    }

    /** Ends a recording and deletes its file. */
    public void cancelRecording() {
        postToCamera(new Runnable() {
            @Override
            public void run() {
                endRecording(true);
            }
        });
    }

    /** Stops the camera (and a recording); it starts again when its surface comes back. */
    public void captureFrame() {
        postToCamera(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
    }

    /** The last step on the camera thread: gives the camera up. */
    public void init() {
        closeCamera();
    }

    /** Ends the camera thread once what was posted to it has run. */
    public void start() {
        thread.quitSafely();
    }

    private void openCamera() {
        if (device != null || view == null) {
            return;
        }
        try {
            device = CameraDevice.open(view, front, wanted, new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    deliver(data);
                }
            });
        } catch (final CameraException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCameraError(e);
                    }
                }
            });
        }
    }

    private void deliver(byte[] data) {
        CameraDevice current = device;
        if (current == null) {
            return;
        }
        FrameListener listener = frameListener;
        if (listener != null) {
            listener.onPreviewFrame(current.frame, data, System.currentTimeMillis());
        }
        FrameProcessor processor = frameProcessor;
        if (processor != null) {
            // The size of the frame as the portrait screen shows it: its height is the camera's width.
            processor.process(++frameNumber, IDENTITY, current.frame.width, current.frame.height);
        }
    }

    private void closeCamera() {
        endRecording(false);
        if (device != null) {
            device.close();
            device = null;
        }
    }

    /** Ends the recording under way, if any, deleting its file when asked; true if one was under way. */
    private boolean endRecording(boolean delete) {
        cameraHandler.removeCallbacks(finishRecording);
        if (recorder == null) {
            return false;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            delete = true;
        }
        recorder.release();
        recorder = null;
        device.camera.lock();
        if (delete) {
            new File(recordingPath).delete();
        }
        return true;
    }
}
