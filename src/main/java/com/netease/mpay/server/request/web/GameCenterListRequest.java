/*
 * Requests the game center list from a fixed path. buildParams returns null, so it builds no form
 * pairs.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class GameCenterListRequest extends DeviceBaseRequest {

    public GameCenterListRequest(){
        super("/api/other/gamecenter/list");
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        return null;
    }
}
