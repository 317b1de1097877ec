/*
 * Treats the user's choice to skip the network test as a failure, so it sends an empty message to
 * the error handler.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
    final RealnameResultHandler handler;

    CancelClickListener(RealnameResultHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        handler.adapter.errorCallback.onFailure("");
    }
}
