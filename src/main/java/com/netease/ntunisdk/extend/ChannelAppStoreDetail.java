package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Answers "channelAppStoreDetail" {storePackage}: opens the app's page in the given store app (the channel's);
 * result, whether it opened.
 */
public class ChannelAppStoreDetail extends Feature {
    public ChannelAppStoreDetail() {
        super("channelAppStoreDetail");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        Intent detail = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        String store = request.optString("storePackage");
        if (!TextUtils.isEmpty(store)) {
            detail.setPackage(store);
        }
        request.put("result", open(context, detail));
    }
}
