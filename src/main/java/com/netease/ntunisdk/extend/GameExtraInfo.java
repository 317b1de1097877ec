package com.netease.ntunisdk.extend;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

import java.util.Iterator;

/** Answers "setGameExtraInfo" {info: {key: value}}: the game's facts become properties that the channels read. */
public class GameExtraInfo extends Feature {
    public GameExtraInfo() {
        super("setGameExtraInfo");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        JSONObject info = request.getJSONObject("info");
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            SdkMgr.getInst().setPropStr(key, info.getString(key));
        }
    }
}
