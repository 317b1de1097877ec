package com.netease.epay.brick.crypto_base;

public final class R {
    private R() {
    }
}
