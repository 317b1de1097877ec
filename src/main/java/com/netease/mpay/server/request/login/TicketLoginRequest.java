/*
 * Logs in with a ticket and its source, and can ask the server to remember the account. Unlike the
 * other bindable requests, it calls the base constructor that takes the numeric argument and a
 * path, without a user id. The second constructor lets a TicketLoginData object supply the ticket
 * values.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class TicketLoginRequest extends BindableLoginRequest {
    String account;
    String deviceId;
    String ticket;
    String source;
    boolean rememberAccount;

    public TicketLoginRequest(String account, String deviceId, String ticket, String source, boolean rememberAccount) {
        super(1, "/api/users/login/ticket");

        this.account = account;
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.source = source;
        this.rememberAccount = rememberAccount;
    }

    /**
     * Reads ticket, source and rememberAccount straight off the TicketLoginData, so a null data
     * object fails here before the other constructor runs.
     */
    public TicketLoginRequest(String account, String deviceId, TicketLoginData ticketLoginData) {
        this(account, deviceId, ticketLoginData.ticket, ticketLoginData.source, ticketLoginData.rememberAccount);
    }

    @Override
    void addSubclassParams(ArrayList params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("ticket", ticket));
        params.add(new NameValuePair("source", source));
        // The flag is sent as "1" only when it is true. When it is false, the key is left out
        // entirely rather than being sent as "0".
        if (rememberAccount) {
            params.add(new NameValuePair("is_remember_account", "1"));

        }
    }
}
