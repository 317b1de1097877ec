package epay.screenshot;

/**
 * Gets each measurement of the network performance monitor as text.
 */
public interface NpmDataCallback {
    void onData(String data);
}
