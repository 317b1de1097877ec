package com.netease.mpay.server;

public class ServerResponseCode {
}
