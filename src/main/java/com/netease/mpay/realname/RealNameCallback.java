/*
 * Reports real-name verification outcomes: success, failed face detection, or an error.
 */
package com.netease.mpay.realname;

public interface RealNameCallback {
    void onSuccess(String token);

    void onDetectFailed(String token, int ret, String ext);

    void onFailure(int err, String desc);
}
