/*
 * Process-wide holder of one pending ticket login, filled by DeeplinkRouter or from the channel
 * ticket cache. Writes go through synchronized updateTicketState, which sets the flag and the data
 * together; reads use the volatile fields without locking.
 */
package com.netease.mpay.deeplink;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.SdkBaseUtils;

/**
 * 待处理的 ticket 登录状态
 */
public final class TicketLoginState {

    private volatile static TicketLoginState instance;

    public static TicketLoginState getInstance() {
        if (instance == null) {
            synchronized (TicketLoginState.class) {
                if (instance == null) {
                    instance = new TicketLoginState();
                }
            }
        }
        return instance;
    }

    private volatile boolean shouldTicketLogin = false;
    private volatile TicketLoginData ticketData = null;

    private TicketLoginState() {
    }

    public TicketLoginData getTicketData() {
        // Returns EMPTY instead of null, so reading a field of the result cannot fail.
        if (ticketData == null) {
            return TicketLoginData.EMPTY;
        }
        return ticketData;
    }

    public boolean hasPendingTicketLogin() {
        // Needs both the flag and a valid ticket. Within this class, only clearTicketLogin sets
        // the flag back to false.
        return shouldTicketLogin && TicketLoginData.isValidTicket(ticketData);
    }

    public synchronized void clearTicketLogin() {
        updateTicketState(false, null);
    }

    public void consumeCachedTicket() {
        TicketLoginData data = SdkBaseUtils.getChannelTicket();
        // The cache is cleared before the null check, so it ends up empty even when it held
        // nothing. An invalid cached ticket is then dropped by setPendingTicket.
        SdkBaseUtils.clearChannelTicket();
        if(data == null){
            return;
        }
        TicketLoginState.getInstance().setPendingTicket(data);
    }

    public synchronized void setPendingTicket(TicketLoginData data) {
        if (!TicketLoginData.isValidTicket(data)) {
            return;
        }
        updateTicketState(true, data);
    }

    private synchronized void updateTicketState(boolean shouldLogin, TicketLoginData ticket) {
        // the ticket itself is a login credential and is kept out of the log
        Logger2.d("MpayRoute: setShouldTicketLogin to : " + shouldLogin + " " + (ticket == null ? null : ticket.source));
        this.shouldTicketLogin = shouldLogin;
        this.ticketData = ticket;
    }
}
