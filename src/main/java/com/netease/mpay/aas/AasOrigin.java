/*
 * Declares the anti-addiction operations the SDK drives. They cover setup, role entry and quit,
 * realname status checks and updates, countdown and dialog control, and rendering of tagged text.
 * AasOriginImpl implements it by handing each call to the AntiAddiction engine. Its init stores
 * the activity, app id and client version that roleEnter later relies on, so init has to run
 * before the other calls.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

interface AasOrigin {

    public abstract void init(final Activity activity, final String appId, final String clientVersion, final MpayConfig config);

    /**
     * AasOriginImpl forwards this only when sdkUid equals the uid of the account logged in under
     * the clientVersion that init received.
     */
    public abstract void roleEnter(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String username);

    public abstract void updateAasClientLoginSn(String clientLoginSn);

    public abstract void roleQuit(int quitReason);

    public abstract void setAASStatus(int gameId, int serviceId, boolean bindFlag, String loginChannel, String clientLoginSn, boolean isFullScreen);

    public abstract void checkRealnameStatus(String sdkUid, String loginChannel, String clientLoginSn);

    public abstract void updateRealnameStatus(String sdkUid, String res, String verifyStartDate, boolean isRealName, boolean isAdult, boolean supportFullVerify, boolean supportShortVerify, int verifySource, int seconds);

    public abstract void syncGameRoleStatusOnBind(String appKey, boolean supportChildren, int category, String slotId, String placement, boolean isRealName, int position);

    /**
     * 获取防沉迷剩余时间.
     */
    public abstract String queryAASLeftTime();

    public abstract boolean showAASDialog(String title, String htmlMessage, NtSdkTagParser.OnSpanClickListener spanClickListener, String btnLeft, DialogInterface.OnClickListener leftClickListener, String btnRight, DialogInterface.OnClickListener rightClickListener);

    public abstract void updateAasMainHost(String host);

    public abstract void updateAasCountdownPosition(int xGravity, int yGravity, int x, int y);

    /**
     * Passing true turns the automatic timeout alert off; AasOriginImpl inverts the flag before
     * handing it to the engine.
     */
    public abstract void disableAutoTimeoutAlert(boolean disableAutoTimeoutAlert);


    public abstract void checkRealnameWithSn(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String username);

    public abstract void setUnRealNameText(String icon, String linkText);

    /**
     * Parses the tags in value and renders them into the TextView, colored from the skin of the
     * given activity.
     */
    public abstract void applyNtSdkTags(Activity a, TextView t, String value);

    public abstract void showAasTimeoutAlert();

    public abstract void setLoginChannel(String loginChannel);

}
