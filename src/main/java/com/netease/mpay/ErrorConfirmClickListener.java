/*
 * Confirm button of the session-error dialog. The failure, with the dialog's own message, is
 * reported only once the user taps it.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class ErrorConfirmClickListener implements DialogInterface.OnClickListener{
    final RealnameResultHandler handler;
    final String message;

    ErrorConfirmClickListener(RealnameResultHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    public void onClick(DialogInterface dialog, int which) {
        handler.adapter.errorCallback.onFailure(message);
    }
}
