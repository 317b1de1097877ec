/*
 * Small GL helpers shared by the filters: making textures, compiling and linking shader programs,
 * and logging GL errors. Failures are logged and returned as a 0 handle rather than thrown, so
 * callers must check for 0. checkGlError reads one pending error per call, so calling prepare
 * first keeps older errors from being reported under a later step's name.
 */
package gl.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.logging.Logger2;

public class GlUtils {
    private static final String TAG = "GlUtils";

    /**
     * A new external (OES) texture with linear filtering and edges clamped.
     */
    public static int createTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * A new texture of the given target with linear filtering and edges clamped, left bound.
     */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The new texture stays bound to target on the active unit and replaces whatever was bound
        // there.
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // An external texture accepts only clamped edges and non-mipmap filters, so these settings
        // also suit the OES target used by the no-argument overload.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("createTexture");
        return textures[0];
    }

    /**
     * Clears the GL errors left by earlier work, so that checkGlError reports only new ones.
     */
    public static void prepare() {
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            // drained
        }
    }

    /**
     * The linked program, or 0 when a shader does not compile or the program does not link.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            // One shader may have compiled while the other failed. GL ignores the deletion of a 0
            // handle, so both are deleted without checking which one failed.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Attached shaders are only flagged for deletion here and are freed along with the
        // program, so they are not needed after linking.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Logger2.error(TAG, "link program failed " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger2.error(TAG, "compile shader failed " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // Only the first pending error is read. For example, error 1282 is logged as "op:
            // glError 0x502".
            Logger2.error(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
