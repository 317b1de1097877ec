/*
 * Builds the queue request, whose parameters carry the group id and, once setKey supplies one, a
 * key. resolveUrl takes the host prefix from the caller's baseUrl or, when none is given, from
 * ServerAddress. setKey must run before the request is sent for the key and host override to take
 * effect.
 */
package com.netease.mpay.server.request.queue;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.ServerAddress;
import com.netease.mpay.server.request.ApiRequest;

import java.util.ArrayList;

import com.netease.mpay.widget.net.NameValuePair;

public class QueueRequest extends ApiRequest {
    private String groupId;
    private String key;
    private String baseUrl;

    public QueueRequest(String groupId) {
        super(0, "/queue");
        this.groupId = groupId;
        this.key = null;
        // 指定baseUrl时，ServerAddress的地址就不生效
        this.baseUrl = null;
    }

    /**
     * Sets both values together, so passing a null or empty baseUrl here puts the request back on
     * the ServerAddress prefix.
     */
    public void setKey(String key, String baseUrl) {
        this.key = key;
        this.baseUrl = baseUrl;
    }

    /**
     * The activity and baseAddress arguments are ignored. For example, a baseUrl of "" still falls
     * back to getQueuePrefix(), and the inherited path "/queue" is appended.
     */
    @Override
    public String resolveUrl(Activity activity, String baseAddress) {
        // 未指定baseUrl时使用ServerAddress的地址
        return (TextUtils.isEmpty(baseUrl) ? ServerAddress.getQueuePrefix() : baseUrl) + path;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("group", groupId));
        // A null or empty key is left out entirely rather than sent blank.
        if (!TextUtils.isEmpty(this.key)) {
            params.add(new NameValuePair("key", key));
        }
        return params;
    }
}
