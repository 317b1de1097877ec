/*
 * Maps a TransferResult to a Boolean for execute. Success gives true and cancel gives false, while
 * an error asks the user through a retry dialog only when it carries a message.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;
import android.text.TextUtils;

/**
 * 请求失败且有提示信息时，提示用户是否重试；<br>
 * 用户选择重试则反馈true，否则反馈false
 */
public class RetryTransfer extends BaseTransfer {

    public RetryTransfer(Activity activity, String account, String session) {
        super(activity, account, session);
    }

    protected void handleResult(TransferResult result) {
        if (result.isSuccess()) {
            setResult(true);
        } else if (result.isCanceled()) {
            setResult(false);
        } else if (result.isError()) {
            String msg = result.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                // An error with a null or empty message sets false at once, without a dialog.
                activity.runOnUiThread(new ShowRetryRunnable(this, msg));
            } else {
                setResult(false);
            }
        }
    }

    @Override
    protected void process(Object data) {
        handleResult((TransferResult) data);
    }
}
