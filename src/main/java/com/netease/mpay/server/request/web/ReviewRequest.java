/*
 * Targets a fixed review path and returns null from buildParams, so it builds no form pairs.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class ReviewRequest extends DeviceBaseRequest {

    public ReviewRequest( ){
        super("/api/other/review");
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        return null;
    }
}
