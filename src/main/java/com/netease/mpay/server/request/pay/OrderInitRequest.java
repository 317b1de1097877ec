package com.netease.mpay.server.request.pay;

public class OrderInitRequest {
}
