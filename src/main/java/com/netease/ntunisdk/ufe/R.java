package com.netease.ntunisdk.ufe;

public final class R {
    private R () {}
}
