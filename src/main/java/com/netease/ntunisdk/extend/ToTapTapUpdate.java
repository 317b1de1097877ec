package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/** Answers "toTapTapUpdate" {appId}: opens the game's page in the TapTap app to update it; result, whether it opened. */
public class ToTapTapUpdate extends Feature {
    public ToTapTapUpdate() {
        super("toTapTapUpdate");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        request.put("result", open(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("taptap://taptap.com/app?app_id=" + request.getString("appId")))));
    }
}
