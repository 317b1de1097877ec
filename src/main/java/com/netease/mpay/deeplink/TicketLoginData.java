/*
 * Holds the ticket, source and game data of a ticket login and turns null fields into "", so
 * callers can test them with TextUtils.isEmpty. Only rememberAccount can change after
 * construction.
 */
package com.netease.mpay.deeplink;

import android.text.TextUtils;

/**
 * ticket 登录数据
 */
public class TicketLoginData {

    /**
     * Shared instance with every field empty, so isValidTicket(EMPTY) is false.
     */
    public static final TicketLoginData EMPTY = new TicketLoginData("", "", "");

    public final String ticket;
    public final String source;
    public final String gameData;
    public boolean rememberAccount = false;

    public TicketLoginData(String ticket, String source) {
        this(ticket, source, "");
    }

    /**
     * Game data may be empty; only ticket and source must be non-empty. For example, ("t", null)
     * gets source "" and is invalid.
     */
    public static boolean isValidTicket(TicketLoginData data){
        return data != null
                && !TextUtils.isEmpty(data.ticket)
                && !TextUtils.isEmpty(data.source);
    }

    public TicketLoginData(String ticket, String source, String gameData) {
        this.ticket = ticket == null ? "" : ticket;
        this.source = source == null ? "" : source;
        this.gameData = gameData == null ? "" : gameData;
    }

    @Override
    public String toString() {
        return "TicketLoginData{" +
                "ticket='" + ticket + '\'' +
                ", source='" + source + '\'' +
                ", gameData='" + gameData + '\'' +
                ", isRememberAccount=" + rememberAccount +
                '}';
    }
}
