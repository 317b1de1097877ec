package com.netease.mpay.server.request.tag;

/** Marks a pay call whose path is under the game (/games/{id}/...), like EcardVerifyMarker marks the e-card ones. */
public interface GameScopedRequest {
}
