/*
 * Builds the report call for one order's payment result: the constructor puts the game and order
 * into the path, and buildParams sends the user, pay token, status, reason and extra. It declares
 * no parseResponse of its own.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Reports how a channel payment ended on the device (status and reason). */
public class PayReportRequest extends ApiRequest {
    private final String gameId;
    private final String userId;
    private final String orderId;
    private final String payToken;
    private final int status;
    private final String reason;
    private final String extra;

    public PayReportRequest(String gameId, String userId, String payToken, String orderId, int status, String reason, String extra) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/report");
        this.gameId = gameId;
        this.userId = userId;
        this.orderId = orderId;
        this.payToken = payToken;
        this.status = status;
        this.reason = reason;
        this.extra = extra;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("token", payToken));
        // status is an int and goes as its decimal text, so 2 becomes "2"; reason and extra are
        // passed on exactly as given.
        params.add(new NameValuePair("status", String.valueOf(status)));
        params.add(new NameValuePair("reason", reason));
        params.add(new NameValuePair("extra", extra));
        return params;
    }
}
