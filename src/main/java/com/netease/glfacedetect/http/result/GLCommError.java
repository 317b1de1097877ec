/*
 * Exception that tags a communication failure with a Reason and an optional cause kept in its own
 * field; the static factories pick the Reason for each failure kind, and GLProtoResult maps that
 * Reason to a result code.
 */
package com.netease.glfacedetect.http.result;

public class GLCommError extends Exception {
    private final Reason reason;

    /**
     * Failure category; GLProtoResult turns timeout into code 444, network into 400 and every
     * other value into -1.
     */
    public enum Reason {
        unspecific,
        network,
        timeout,
        http,
        json,
        url
    }

    private Throwable throwable;

    public GLCommError() {
        this(Reason.unspecific, null);
    }

    public GLCommError(Reason reason, Throwable throwable) {
        this.reason = reason;
        this.throwable = throwable;
    }

    /**
     * The status code travels only as the message text of the wrapped Throwable, so 404 gives a
     * cause whose message is "404".
     */
    public static GLCommError http_not_ok(int httpCode) {
        return new GLCommError(Reason.http, new Throwable(String.valueOf(httpCode)));
    }

    public static GLCommError json_malformed(Throwable th) {
        return new GLCommError(Reason.json, th);
    }

    public static GLCommError json_root_not_object() {
        return new GLCommError(Reason.json, null);
    }

    public static GLCommError network(Throwable th) {
        return new GLCommError(Reason.network, th);
    }

    public static GLCommError timeout(Throwable th) {
        return new GLCommError(Reason.timeout, th);
    }

    public static GLCommError unspecific() {
        return new GLCommError(Reason.unspecific, null);
    }

    public static GLCommError unspecific(Throwable th) {
        return new GLCommError(Reason.unspecific, th);
    }

    public static GLCommError url_malformed(Throwable th) {
        return new GLCommError(Reason.url, th);
    }

    public final Reason getReason() {
        return this.reason;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }


}
