/*
 * Exposes mpay's Weixin handler activity unchanged under this app's wxapi package.
 */
package com.netease.dhxy.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

public class WXPayEntryActivity extends WeixinHandlerActivity {
}
