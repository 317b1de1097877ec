package com.netease.epay.sdk.base.event;

import android.app.Activity;

/**
 * The end of a page's work, handed to its controller: code, message, the activity and a result object.
 */
public class BaseEvent {
    public String code;
    public String msg;
    public Activity activity;
    public Object obj;

    public BaseEvent(String code, String msg, Activity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
    }
}
