/*
 * Base for mailbox API requests whose URL is built from the mailbox service address in the stored
 * common config rather than from the server URL passed in.
 */
package com.netease.mpay.server.request.mailbox;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.storage.store.GlobalConfigStore;

public abstract class MailboxRequest extends ApiRequest {
    protected MailboxRequest(int method, String path) {
        super(method, path);
    }

    @Override
    public String resolveUrl(Activity activity, String serverUrl) {
        String cdnUrl = new GlobalConfigStore(activity).getCommonConfig().serviceMailbox;
        // With no configured address, that empty or null value is itself returned as the URL and
        // no path is added.
        if (TextUtils.isEmpty(cdnUrl)) {
            return cdnUrl;
        }

        StringBuilder sb = new StringBuilder(ServerClient.getBaseUrl(cdnUrl));
        sb.append("/api/mailbox");
        // A slash is inserted only when the path lacks one, so "inbox" and "/inbox" both end in
        // "/api/mailbox/inbox".
        if (!TextUtils.isEmpty(path) && !path.startsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        return sb.toString();
    }
}
