/*
 * Frame source that draws from a hardware buffer wrapped in a SharedTexture. The constructor
 * writes the flip and rotation, or the config's override, into the global TransformConfig. setup
 * chooses a buffer, binds a new GL texture to it and builds the renderer for the crop rectangle.
 * render draws that texture with an identity matrix. stop and bindHandler do nothing.
 */
package capture;

import android.hardware.HardwareBuffer;
import android.os.Build;
import android.os.Handler;

import com.netease.cc.RecordConfig;
import com.netease.cc.sharedtexture.SharedTexture;

import errors.CaptureException;
import gl.filter.BaseFilter;
import gl.filter.ExternalTextureRenderer;
import gl.filter.GlUtils;
import gl.filter.TransformConfig;
import app.logging.Logger2;
import lombok.SneakyThrows;

import java.util.Locale;

public class VulkanCapture implements FrameCapture {
    private final String tag = "GameTexture";
    private RecordConfig config;
    private float[] transformMatrix = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    private BaseFilter renderer = null;
    private int textureId = -1;
    private SharedTexture sharedTexture = null;

    public VulkanCapture(RecordConfig config, int hFlip,int vFlip, int rotation) {
        this.config = config;
        // Entries 0 to 2 override the arguments and must be boxed Integers.
        Object[] rotations = this.config.getFlipRotation();
        if( rotations != null) {
            hFlip = (int)rotations[0];
            vFlip = (int)rotations[1];
            rotation = (int)rotations[2];
        }
        TransformConfig.set(hFlip, vFlip, rotation);

        Logger2.info(tag, String.format(Locale.US, "VulkanCapture hFlip-%d vFlip-%d Rotation-%d",hFlip,vFlip,rotation));
    }

    @Override
    public int setup(Handler encodeHandler, int crop_x, int crop_y, int crop_w, int crop_h) {
        GlUtils.prepare();
        // The source is tried in this order: the primary provider, then the secondary provider,
        // then the config's buffer. Each is used only on API 26 or later.
        if (config.getPrimaryBufferProvider() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.sharedTexture = new SharedTexture((HardwareBuffer)config.getPrimaryBufferProvider().GetHardwareBuffer());
        } else if (config.getSecondaryBufferProvider() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.sharedTexture = new SharedTexture((HardwareBuffer)config.getSecondaryBufferProvider().GetHardwareBuffer());
        }else if (config.getHardwareBuffer() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.sharedTexture = new SharedTexture(config.getHardwareBuffer());
        }
        // The texture is created after the buffer is chosen, so SharedTexture can bind it to that
        // buffer.
        textureId = GlUtils.createTexture();
        this.sharedTexture.bindTexture(textureId);
        renderer = new ExternalTextureRenderer(crop_x,crop_y,crop_w,crop_h,true);
        return 0;
    }

    /**
     * No hardware buffer from any source, or an API below 26 (O), is reported as
     * CaptureException(-304), since setup would then have no buffer to bind the texture to.
     */
    @SneakyThrows
    @Override
    public int start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (config.getPrimaryBufferProvider() == null
                && config.getSecondaryBufferProvider() == null && config.getHardwareBuffer() == null)) {
            throw new CaptureException(-304);
        }
        return 0;
    }

    @Override
    public int render() {
        // No per-frame latching happens here, so each call draws whatever the bound buffer holds.
        renderer.draw(textureId,transformMatrix);
        return 0;
    }

    @Override
    public int stop() {
        return 0;
    }
    @Override
    public int bindHandler(Handler encodeHandler) {
        return 0;
    }
}
