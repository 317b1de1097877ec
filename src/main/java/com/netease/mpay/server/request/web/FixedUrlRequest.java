/*
 * Wraps a caller-supplied absolute URL as an API request with an empty path and no form pairs.
 */
package com.netease.mpay.server.request.web;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class FixedUrlRequest extends ApiRequest {

    public FixedUrlRequest(String fixedUrl) {
        super(0, "");
        this.fixedUrl = fixedUrl;
    }

    private String fixedUrl;


    @Override
    public String resolveUrl(Activity activity, String prefix) {
        return fixedUrl;
    }
    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        return null;
    }
}
