package com.netease.mpay.server.response;

/** The server's answer of the epay bind card parameters (EpayBindCardRequest), which PayDetailTask reads as its EpayBindCardResp. */
public class EpayBindCardParams extends EpayBindCardResp {
}
