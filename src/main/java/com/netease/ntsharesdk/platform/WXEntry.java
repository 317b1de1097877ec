package com.netease.ntsharesdk.platform;

import com.netease.mpay.auth.WeixinHandlerActivity;

/**
 * The share SDK's WeChat entry, which the app's wxapi.WXEntryActivity extends. WeChat hands every answer but pay's
 * to that activity; the sign-in answers go to mpay's login, as WeixinHandlerActivity relays them. Nothing in the
 * app shares to WeChat, so no share answer is awaited.
 */
public class WXEntry extends WeixinHandlerActivity {
}
