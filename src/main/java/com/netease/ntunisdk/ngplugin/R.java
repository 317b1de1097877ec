package com.netease.ntunisdk.ngplugin;

public final class R {

    private R() {
    }

}
