package com.netease.mpay.server.request.tag;

public interface GameScopedRequest {
}
