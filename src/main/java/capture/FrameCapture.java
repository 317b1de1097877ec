/*
 * Common operations for frame sources, each returning an int status code.
 */
package capture;

import android.os.Handler;

public interface FrameCapture {
    public int setup(Handler encodeHandler,int crop_x, int crop_y,int crop_w,int crop_h);
    public int start();
    public int render();
    public int stop();
    public int bindHandler(Handler encodeHandler);
}
