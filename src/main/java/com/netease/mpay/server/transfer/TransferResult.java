/*
 * Outcome of a transfer, created only through Builder because the constructor is private. Type 0
 * is success with data, type 1 is an error with a message, and type 2 is a cancel with neither
 * field set.
 */
package com.netease.mpay.server.transfer;

public class TransferResult {

    private String message;
    private String data;
    private int type;

    private TransferResult(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return type == 0;
    }

    public boolean isError() {
        return 1 == type;
    }

    public boolean isCanceled() {
        return 2 == type;
    }

    /**
     * Builder methods are protected, so only this package and subclasses of Builder can create
     * results, and each call returns a new object.
     */
    public static class Builder {
        protected TransferResult error(String message) {
            TransferResult transferResult = new TransferResult(1);
            transferResult.message = message;
            return transferResult;
        }

        protected TransferResult success(String data) {
            TransferResult transferResult = new TransferResult(0);
            transferResult.data = data;
            return transferResult;
        }

        protected TransferResult cancel() {
            return new TransferResult(2);
        }
    }
}
