package com.netease.mpay.server.request.login;

public class MigrateTicketRequest {
}
