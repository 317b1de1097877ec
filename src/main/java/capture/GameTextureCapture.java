/*
 * Frame source that draws an existing GL texture. The constructor picks the texture id and the
 * flip and rotation, and writes those into the global TransformConfig. setup builds the renderer
 * for the crop rectangle, and each render draws the texture with an identity matrix. stop and
 * bindHandler do nothing.
 */
package capture;

import android.os.Handler;

import com.netease.cc.RecordConfig;

import errors.CaptureException;
import gl.filter.BaseFilter;
import gl.filter.ScreenTextureFilter;
import gl.filter.TransformConfig;
import app.logging.Logger2;
import lombok.SneakyThrows;

import java.util.Locale;

public class GameTextureCapture implements FrameCapture {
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

    public GameTextureCapture(RecordConfig config, int oes_texture_id, int hFlip,int vFlip, int rotation) {
        this.config = config;
        // A config texture id other than -1 takes precedence over the constructor argument.
        this.textureId = this.config.getTextureId()==-1 ? oes_texture_id:this.config.getTextureId();

        Object[] rotations = this.config.getFlipRotation();
        // Entries 0 to 2 replace the flip and rotation arguments. Each must be a boxed Integer, or
        // the cast throws.
        if( rotations != null) {
            hFlip = (int)rotations[0];
            vFlip = (int)rotations[1];
            rotation = (int)rotations[2];
        }
        TransformConfig.set(hFlip, vFlip, rotation);

        String logString = String.format(Locale.US, "GameTextureCapture texId-%d hFlip-%d vFlip-%d Rotation-%d",oes_texture_id, hFlip,vFlip,rotation);
        Logger2.info(tag, logString);
    }

    @Override
    public int setup(Handler encodeHandler, int crop_x, int crop_y, int crop_w, int crop_h) {
        renderer = new ScreenTextureFilter(crop_x,crop_y,crop_w,crop_h);
        return 0;
    }

    @SneakyThrows
    @Override
    public int start() {
        // -1 here means neither the config nor the constructor supplied a texture.
        if (textureId==-1){
            throw new CaptureException(-304);
        }
        Logger2.info(tag, "GameTextureCapture Start OK");
        return 0;
    }

    @Override
    public int render() {
        // renderer is created only in setup, so render before setup throws NullPointerException.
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
