/*
 * Posts a ticket to the ticketUrl held in the common config. The path is empty because resolveUrl
 * reads the full URL from a new GlobalConfigStore on each call.
 */
package com.netease.mpay.server.request.web;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class TicketRequest extends DeviceBaseRequest {
    public TicketRequest(String ticket) {
        super("");
        this.ticket = ticket;
    }

    private String ticket;

    public ArrayList<NameValuePair> buildExtraParams(Context context, String prefix, String boundary, String rid) {
        // All four arguments are ignored. The only extra pair is the ticket, while buildParams
        // returns null.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("ticket", ticket));
        return pairs;
    }

    @Override
    public String resolveUrl(Activity activity, String prefix) {
        return new GlobalConfigStore(activity).getCommonConfig().ticketUrl;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        return null;
    }
}
