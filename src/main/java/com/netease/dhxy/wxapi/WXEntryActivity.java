/*
 * Exposes the share SDK's WeChat entry activity unchanged under this app's wxapi package.
 */
package com.netease.dhxy.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

public class WXEntryActivity extends WXEntry {
}
