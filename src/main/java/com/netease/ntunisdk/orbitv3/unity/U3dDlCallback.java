/*
 * Callback contract that receives progress text, and a finish result with its SdkDlBytes payload.
 */
package com.netease.ntunisdk.orbitv3.unity;

public interface U3dDlCallback {
    void onProgress(String progress);
    void onFinish(String result, SdkDlBytes bytes);
}
