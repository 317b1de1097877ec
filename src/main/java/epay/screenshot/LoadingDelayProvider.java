package epay.screenshot;

import android.app.Activity;

/**
 * How long a request's loading waits before it shows: a loading shows at once.
 */
public class LoadingDelayProvider {
    private static final LoadingDelayProvider INSTANCE = new LoadingDelayProvider();

    public static LoadingDelayProvider getInstance() {
        return INSTANCE;
    }

    public long getDelayMillis(Activity activity, String url) {
        return 0;
    }
}
