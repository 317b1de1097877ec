package com.netease.mpay.server.request.web;

public class DeviceLoginRequest {
}
