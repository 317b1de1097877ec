/*
 * Holds the SDK version string as one compile-time constant.
 */
package com.netease.ntunisdk.aas;

public class ConstTable {
	public static final String SDK_VERSION = "1.11.1";
}
