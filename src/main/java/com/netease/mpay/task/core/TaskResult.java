package com.netease.mpay.task.core;

/**
 * What a task ended with: the hook's response, or the server's error code, message and extra data.
 */
public class TaskResult {
    public boolean success;
    public int code;
    public String message;
    public Object data;

    public TaskResult ofResponse(Object data) {
        this.success = true;
        this.code = 0;
        this.message = null;
        this.data = data;
        return this;
    }

    public TaskResult ofError(int code, String message, Object data) {
        this.success = false;
        this.code = code;
        this.message = message;
        this.data = data;
        return this;
    }
}
