/*
 * Exposes mpay's YiXinHandlerActivity unchanged under this app's yxapi package.
 */
package com.netease.dhxy.yxapi;

import com.netease.mpay.auth.YiXinHandlerActivity;

public class YXEntryActivity extends YiXinHandlerActivity {

}
