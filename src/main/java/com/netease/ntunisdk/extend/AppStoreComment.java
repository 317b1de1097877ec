package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/** Answers "appStoreComment": opens the app's page in the app store for a review; result, whether one opened. */
public class AppStoreComment extends Feature {
    public AppStoreComment() {
        super("appStoreComment");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        request.put("result", open(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()))));
    }
}
