/*
 * Frame source that mirrors the screen through a MediaProjection virtual display into a
 * SurfaceTexture. start creates the SurfaceTexture and display, and setup then dereferences
 * surfaceTexture, so start must run first. onFrameAvailable counts arriving frames on the handler
 * given to setup. Each render attaches the texture to the current GL context, latches the pending
 * frames, draws with the SurfaceTexture's transform and detaches again. stop unregisters the
 * projection callback and releases the display, surface and texture, nulling each one.
 */
package capture;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.netease.cc.RecordConfig;

import errors.CaptureException;
import gl.filter.BaseFilter;
import gl.filter.ExternalTextureRenderer;
import gl.filter.GlUtils;
import gl.filter.TransformConfig;
import app.logging.Logger2;
import lombok.SneakyThrows;

public class ScreenCapture implements FrameCapture,
        SurfaceTexture.OnFrameAvailableListener{
    private final String tag = "ScreenCapture";
    private RecordConfig config = null;
    private SurfaceTexture surfaceTexture;
    private int width;
    private int height;
    private VirtualDisplay virtualDisplay = null;
    private Surface surface = null;
    private int oes_screen_texture_id = -1;
    /**
     * Incremented by onFrameAvailable and drained by render, so it counts frames not yet latched.
     */
    private int pendingFrames = 0;
    private BaseFilter renderer = null;

    private float[] transformMatrix = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    public ScreenCapture(RecordConfig config, int capture_w, int capture_h) {
        this.config = config;
        this.width = capture_w;
        this.height = capture_h;

        TransformConfig.set(0,0,0);
    }

    @Override
    public int setup(Handler encodeHandler,int crop_x, int crop_y, int crop_w, int crop_h) {
        // Frame callbacks are delivered on encodeHandler's thread.
        surfaceTexture.setOnFrameAvailableListener(this,encodeHandler);

        // A separate texture that render repeatedly attaches and detaches.
        oes_screen_texture_id = GlUtils.createTexture();

        // A failed attach is only logged, and setup still goes on to latch and detach.
        try {
            surfaceTexture.attachToGLContext(oes_screen_texture_id);
            Logger2.info(tag, "attachToGLContext success");
        } catch (Exception e) {
            Logger2.error(tag, "attachToGLContext " + e.toString());
        }

        // latch the current frame while the texture is attached
        surfaceTexture.updateTexImage();
        try {
            surfaceTexture.detachFromGLContext();
            Logger2.info(tag, "detachFromGLContext success");
        } catch (Exception e) {
            Logger2.error(tag, "detachFromGLContext " + e.toString());
        }

        renderer = new ExternalTextureRenderer(crop_x,crop_y,crop_w,crop_h,false);
        return 0;
    }

    @SneakyThrows
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int start() {
        try {
            // The texture created here only serves to construct the SurfaceTexture, and setup
            // switches to oes_screen_texture_id.
            surfaceTexture = new SurfaceTexture(GlUtils.createTexture());
            // The buffer size matches the virtual display, so frames arrive at width by height.
            surfaceTexture.setDefaultBufferSize(width,height);
            //创建一个软件定义的屏幕，根据参数，它的宽度、高度、dpi、Format、Surface都可以不一样。
            if (config.getMediaProjection() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surface = new Surface(surfaceTexture);
                // The density is 1, and the display renders straight into the SurfaceTexture's
                // surface.
                virtualDisplay = config.getMediaProjection().createVirtualDisplay(
                        "screen",
                        width,
                        height,
                        1,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        surface,
                        null,
                        null
                );
                virtualDisplay.resize(width,height,1);
            }
        } catch (Throwable t) {
            // Any failure, including one from GlUtils, is reported as CaptureException(-302).
            Logger2.info(tag, "ScreenCapture Start Fail " + t.toString());
            throw new CaptureException(-302);
        }

        Logger2.info(tag, "ScreenCapture Start OK");
        return 0;
    }

    @Override
    public int render() {
        try {
            //此处需要保证GL环境等于线程id 为当前GL环境
            surfaceTexture.attachToGLContext(oes_screen_texture_id);
            // If three frames arrived since the last render, updateTexImage runs three times, so
            // only the newest frame stays latched and the counter returns to 0.
            while (pendingFrames > 0) {
                pendingFrames--;
                surfaceTexture.updateTexImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(tag, "[Error] onFrameAvailable " + e.toString());
        }
        // The matrix is refreshed from the latched frame before each draw, replacing the identity
        // values.
        surfaceTexture.getTransformMatrix(transformMatrix);
        renderer.draw(oes_screen_texture_id,transformMatrix);
        try {
            // Detaching frees the SurfaceTexture so the next render, or setup, can attach it
            // again.
            surfaceTexture.detachFromGLContext();
        } catch (Exception e) {
            Logger2.info(tag, "detachFromGLContext 1 " + e.toString());
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int stop() {
        // The same guard as bindHandler, so unregistering only mirrors an earlier registration.
        if (config.getMediaProjection() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            config.getMediaProjection().unregisterCallback(projectionCallback);
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            Logger2.info(tag, "ScreenCapture Stopped");
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        return 0;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        pendingFrames++;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int bindHandler(Handler encodeHandler) {
        // Projection stop events are then delivered on encodeHandler, and the callback only logs
        // them.
        if (config.getMediaProjection() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            config.getMediaProjection().registerCallback(projectionCallback, encodeHandler);
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            Logger2.info(tag, "projection callback onStop(interrupted by others)");
        }
    };
}
