package com.netease.ntunisdk.bind_mobile;

public final class R {

	private R() {
	}
}
