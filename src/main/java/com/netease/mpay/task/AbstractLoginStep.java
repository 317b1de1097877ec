/*
 * Holds shared state for one login step: display text and a type given at construction, then the
 * activity, app id and channel from init, and a token with its account from setAccount. Subclasses
 * decide the reported type, whether a failure retries, how age detection runs and how failures are
 * reported.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;

public abstract class AbstractLoginStep {
    String title;
    String message;
    Integer type;
    Activity activity;
    String appId;
    String channel;
    String token;
    AccountRecord account;

    AbstractLoginStep(String title, String message, Integer type) {
        this.title = title;
        this.message = message;
        this.type = type;
    }

    void init(Activity activity, String appId, String channel) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
    }

    void setAccount(String token, AccountRecord accountRecord) {
        this.token = token;
        this.account = accountRecord;
    }

    abstract int getType();
    abstract boolean shouldRetry(TaskCallback.TaskError err, String message);
    abstract void detectAge(String ticket);
    abstract void onFailure(TaskCallback.TaskError err, String message);
}
