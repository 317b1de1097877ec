/*
 * Turns a failed request's exception into a negative result code; OK is kept for any request that
 * got an answer.
 */
package com.netease.ntunisdk.evonet;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/** A request's result: 0 an answer came, below 0 how the connection failed. */
public class Code {
    public static final int OK = 0;
    public static final int CONNECT = -1;
    public static final int UNKNOWN_HOST = -2;
    public static final int TIMEOUT = -3;
    public static final int SSL = -4;
    public static final int IO = -5;
    public static final int OTHER = -99;

    /**
     * The checks run from most specific: SocketTimeoutException, SSLException, ConnectException
     * and UnknownHostException all extend IOException, so testing IOException first would turn
     * them all into IO. Anything that is not an IOException becomes OTHER.
     */
    public static int convertExceptionCode(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return TIMEOUT;
        }
        if (e instanceof SSLException) {
            return SSL;
        }
        if (e instanceof ConnectException) {
            return CONNECT;
        }
        if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        }
        return e instanceof java.io.IOException ? IO : OTHER;
    }
}
