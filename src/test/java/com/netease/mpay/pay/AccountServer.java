package com.netease.mpay.pay;

import com.netease.mpay.ServerAddress;

import localserver.MpayServer;

/**
 * One stand-in account server for the pay and anti-addiction tests: the SDK keeps the device it registered for the
 * game in memory, so every test of the game talks to the server that knows that device.
 */
public class AccountServer {
    private static MpayServer server;

    public static synchronized MpayServer start() throws Exception {
        if (server == null) {
            server = new MpayServer();
        }
        ServerAddress.setApiPrefix(server.url());
        return server;
    }
}
