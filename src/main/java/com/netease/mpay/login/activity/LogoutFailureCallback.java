/*
 * Reports SMS send errors that reach this callback to the process as TaskError.ERR_LOGOUT, using
 * the intent's uid. When ContentViewListener.sendCode builds it, the uid given to the superclass
 * is that same intent uid.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.UsernameIntent;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.task.core.TaskCallback;

class LogoutFailureCallback extends SmsSendTask.SendErrorCallback {
    final ContentViewListener listener;

    LogoutFailureCallback(ContentViewListener listener, String uid) {
        super(uid);
        this.listener = listener;
    }

    @Override
    public void onError(String message) {
        listener.process.handleTaskError(TaskCallback.TaskError.ERR_LOGOUT, message, ((UsernameIntent) listener.process.intentData).uid);
    }
}
