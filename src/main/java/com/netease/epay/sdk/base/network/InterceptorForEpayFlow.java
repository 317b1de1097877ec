package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

/**
 * Sees each parsed answer of the epay flow before its callback, with the parameters it answers; it logs them.
 */
public class InterceptorForEpayFlow {
    public void intercept(String url, String code, String desc, FragmentActivity activity, JSONObject reqData) {
        LogUtil.d("HttpClient", url + " " + reqData + " -> " + code + " " + desc);
    }
}
