package com.netease.mpay.server.request;

public class LoginConfigRequest {
}
