/*
 * Stand-in for the NOS upload SDK's (com.netease.cloud.nos.android) parameter error.
 */
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
