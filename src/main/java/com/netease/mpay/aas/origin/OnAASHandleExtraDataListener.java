package com.netease.mpay.aas.origin;

import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

import java.util.Map;

/**
 * Handles the extra data of an out-link tag: id 1 asks for a url for a scene, id 2 opens a url.
 */
public interface OnAASHandleExtraDataListener {
    void onHandleExtraDataAsync(int id, Map data, NtSdkTagParser.OnHandleExtraDataCallback callback);
}
