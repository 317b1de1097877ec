/*
 * Sends the same ticket pair as its parent, but to the storedInfoUrl read from the common config
 * in GlobalConfigStore instead of ticketUrl.
 */
package com.netease.mpay.server.request.web;

import android.app.Activity;

import com.netease.mpay.storage.store.GlobalConfigStore;

public class StoredInfoUrlRequest extends TicketRequest {
    public StoredInfoUrlRequest(String ticket) {
        super(ticket);
    }

    @Override
    public String resolveUrl(Activity activity, String prefix) {
        return new GlobalConfigStore(activity).getCommonConfig().storedInfoUrl;
    }
}
