/*
 * Posts the game, the account, its token and the game's sign, always these four parameters in this
 * order, and returns the ticket from the answer. The ticket is the only field read, and it is
 * required.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TicketResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for a login ticket of the account, signed by the game. */
public class TicketRequest extends ApiRequest {
    private final String gameId;
    private final String accountId;
    private final String token;
    private final String sign;

    public TicketRequest(String gameId, String accountId, String token, String sign) {
        super(1, "/api/users/ticket");
        this.gameId = gameId;
        this.accountId = accountId;
        this.token = token;
        this.sign = sign;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("account_id", accountId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("sign", sign));
        return params;
    }

    @Override
    protected TicketResponse parseResponse(Context context, JSONObject json) throws JSONException {
        // The throwing getString: an answer with no ticket raises a JSONException, which
        // processResponse turns into an UnknownServerException instead of returning an empty
        // ticket.
        return new TicketResponse(getString(json, "ticket"));
    }
}
