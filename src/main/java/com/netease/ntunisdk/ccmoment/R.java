package com.netease.ntunisdk.ccmoment;

public final class R {

	private R() {
	}
}
