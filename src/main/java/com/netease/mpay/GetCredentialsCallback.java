package com.netease.mpay;

import java.util.Map;

/** Result of a third-party credentials request: the credentials' fields, or why there are none. */
public interface GetCredentialsCallback {
    void onSuccess(Map params);

    void onFail(GetCredentialsErrCode code);
}
