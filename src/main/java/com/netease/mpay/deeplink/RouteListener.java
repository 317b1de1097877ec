/*
 * Receives route events: a reset, a new RouteConfig, a login result or ticket, a blocked login
 * call, or an error.
 */
package com.netease.mpay.deeplink;

public interface RouteListener {
    void onRouteReset();

    void onRouteConfig(RouteConfig config);

    void onResult(TicketLoginData loginData);

    void onTicket(String ticket);

    void onBlockedCall(String methodName, Integer requestCode);

    void onError(String errorMsg);
}
