package com.netease.mpay;

/** Result of a user-ticket request. */
public interface UserTicketCallback {
    void onSuccess(String ticket);

    void onFailure(int code, String message);
}
