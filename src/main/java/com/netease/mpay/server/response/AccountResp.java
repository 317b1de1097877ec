package com.netease.mpay.server.response;

/** The account's details the server gives for a stored account: its security state. */
public class AccountResp extends SecurityStateResponse {
}
