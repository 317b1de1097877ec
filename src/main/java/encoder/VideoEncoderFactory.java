package encoder;

import com.netease.cc.RecordConfig;
import com.netease.cc.encoder.videoencoder.VideoEncoder;

/**
 * Makes the video encoder for a capture: the H.264 surface encoder.
 */
public class VideoEncoderFactory {

    public static VideoEncoder create(RecordConfig config) {
        return new VideoEncoder(config);
    }
}
