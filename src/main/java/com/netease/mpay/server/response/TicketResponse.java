package com.netease.mpay.server.response;

/** A ticket the server gave for the account. */
public class TicketResponse extends BaseResponse {
    public String ticket;

    public TicketResponse(String ticket) {
        this.ticket = ticket;
    }
}
