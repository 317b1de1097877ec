package app.logging;

/**
 * Loads the recorder's native library, which holds the EGL wrapper (NEglCore) and the shared
 * texture. Without it those classes' native calls fail with UnsatisfiedLinkError.
 */
public class SharedTextureLoader {
    private static final String LIBRARY = "ccrecord";

    private static boolean loaded;

    public static synchronized void loadNativeLibrary() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary(LIBRARY);
            loaded = true;
        } catch (Throwable t) {
            Logger2.error("SharedTextureLoader", "load " + LIBRARY + " failed " + t);
        }
    }
}
