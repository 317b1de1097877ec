/*
 * Static helpers that turn a MediaCodec.CodecException into text, either its message or its full
 * toString form.
 */
package capture;

import android.media.MediaCodec;

public final class ExceptionMessages {

    public static String message(MediaCodec.CodecException e) {
        return e.getMessage();
    }

    public static String description(MediaCodec.CodecException e) {
        return e.toString();
    }
}
