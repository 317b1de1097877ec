package com.netease.mpay.server.response;

public class QrCodeQueryResponse {
}
