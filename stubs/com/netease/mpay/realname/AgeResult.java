// Stand-in for the optional real-name SDK (not served; the SDK's own activities are absent, so
// ServiceLocator's probe finds it missing and never builds the API). Called members only.
package com.netease.mpay.realname;

public class AgeResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_NETWORK_ERROR = 2;
    public static final int RESULT_SERVER_ERROR = 3;
    public static final int RESULT_DEVICE_NOT_SUPPORT = 4;

    public int code;
    public String info;
    public String errorMsg;
}
