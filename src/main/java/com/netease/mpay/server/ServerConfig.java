package com.netease.mpay.server;

public class ServerConfig {
}
