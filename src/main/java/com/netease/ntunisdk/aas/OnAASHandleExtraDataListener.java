package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

import java.util.Map;

/**
 * Handles the data behind an out-link click: id 1 asks for the url of a scene, id 2 opens a url.
 */
public interface OnAASHandleExtraDataListener {
    void onHandleExtraDataAsync(int id, Map data, NtSdkTagParser.OnHandleExtraDataCallback callback);
}
