package errors;

/**
 * A capture failure with the code that the recorder reports (-302 screen, -304 texture, ...).
 */
public class CaptureException extends Exception {
    private final int code;

    public CaptureException(int code) {
        super("capture error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
