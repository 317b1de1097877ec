package com.netease.mobile.link;

/** A request's result: its data, or the error's message and type (1 network, 2 refused, 3 the login not valid). */
public final class ApiResult<T> {
    public boolean success;
    public T data;
    public String error;
    public int errorType;
}
