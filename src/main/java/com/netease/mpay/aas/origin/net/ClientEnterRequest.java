/*
 * Game event request sent with method 1 to /client_enter; body, signing and parsing come from
 * GameEventRequest.
 */
package com.netease.mpay.aas.origin.net;

import com.netease.mpay.aas.origin.GameEvent;

/**
 * POST
 */
public class ClientEnterRequest extends GameEventRequest {


    public ClientEnterRequest(String baseUrl, String appId, GameEvent event) {
        super(baseUrl, appId, 1, "/client_enter", event);
    }



}
