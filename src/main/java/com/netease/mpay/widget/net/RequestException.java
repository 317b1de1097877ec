package com.netease.mpay.widget.net;

/**
 * A request that got no response. The code tells why: 1 bad encoding, 2 internal error, 3 network (no connection,
 * timeout, I/O), 4 protocol, 6 SSL, 8 SSL with the device clock six hours or more off, 9 no response, 10 no
 * connection could be opened.
 */
public class RequestException extends Exception {
    /** The kinds of failure that the same request may meet no more when sent again. */
    public static final class ErrorKind {
        private ErrorKind() {
        }

        public static boolean isRetryCode(int code) {
            return code == 3 || code == 10;
        }
    }

    private final int errorCode;

    public RequestException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDetail() {
        return errorCode + ": " + getMessage();
    }

    public boolean isRetryable() {
        return ErrorKind.isRetryCode(errorCode);
    }
}
