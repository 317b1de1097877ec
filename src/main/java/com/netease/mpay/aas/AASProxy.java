/*
 * Routes every anti-addiction call from the SDK to one of two AasOrigin implementations behind a
 * process-wide singleton. The constructor picks AntiAddictionSdkImpl when the channel supports it,
 * and otherwise starts on the local AasOriginImpl already rolled back. setAasRollback switches to
 * the local implementation for good. While not rolled back, init, countdown position, main host
 * and the auto-timeout setting are also applied to the local implementation, so it holds the same
 * setup if a rollback happens later.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

public class AASProxy {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built proxy to other
     * threads.
     */
    private static volatile AASProxy instance;

    /**
     * The implementation every forwarding call uses; it only ever changes from the SDK one to
     * localImpl.
     */
    private volatile AasOrigin activeImpl;
    private final AasOrigin localImpl;

    /**
     * True when localImpl is active; methods that copy settings to localImpl read it so they do
     * not apply them twice.
     */
    private volatile boolean rolledBack;

    private AASProxy() {
        localImpl = new AasOriginImpl();
        rolledBack = false;

        if (ChannelSupport.hasAntiAddiction()) {
            activeImpl = new AntiAddictionSdkImpl();
        } else {
            rolledBack = true;
            activeImpl = localImpl;
        }
    }

    /**
     * Double-checked locking: only the first caller builds the proxy, under the class lock.
     */
    public static AASProxy getInstance() {
        if (instance == null) {
            synchronized (AASProxy.class) {
                if (instance == null) {
                    instance = new AASProxy();
                }
            }
        }
        return instance;
    }

    /**
     * The local implementation is always set up; the SDK one is set up as well only when the
     * channel provides anti-addiction support.
     */
    public static void onApplicationCreate(Application application) {
        if (ChannelSupport.hasAntiAddiction()) {
            AntiAddictionSdkImpl.onApplicationCreate(application);
        }
        AasOriginImpl.onApplicationCreate(application);
    }

    public void roleEnter(String clientLoginSn, int aid, final String sdkUid, final String roleId,
                          final int hostId, final String platform, final String username) {
        Logger2.log("AASProxy: roleEnter");

        activeImpl.roleEnter(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
    }

    public void updateAasClientLoginSn(String aasClientLoginAreaSn) {
        Logger2.log("AASProxy: updateAasClientLoginSn");

        activeImpl.updateAasClientLoginSn(aasClientLoginAreaSn);
    }

    public void initMpayAAS(Activity activity, String gameId, String userType, MpayConfig config) {
        Logger2.log("AASProxy: initMpayAAS");

        // Reads activeImpl once into a local, so the comparison and the init calls use the same
        // instance even if setAasRollback runs at the same time.
        AasOrigin impl = activeImpl;
        impl.init(activity, gameId, userType, config);
        // When the SDK implementation is active, the local one is initialised too, so it is ready
        // if setAasRollback is called later.
        if (impl != localImpl) {
            localImpl.init(activity, gameId, userType, config);
        }
    }

    public synchronized void showAasTimeoutAlert() {
        Logger2.log("AASProxy: showAasTimeoutAlert");

        activeImpl.showAasTimeoutAlert();
    }

    public void roleQuit(final int type) {
        Logger2.log("AASProxy: roleQuit");

        activeImpl.roleQuit(type);
    }

    public void setLoginChannel(String channel) {
        Logger2.log("AASProxy: setLoginChannel");

        activeImpl.setLoginChannel(channel);
    }

    public void setAASStatus(int guestStatus, int guestAge, boolean phoneBound, String gameId,
                             String userType, boolean logoutAfterChapter) {
        Logger2.log("AASProxy: setAASStatus");

        activeImpl.setAASStatus(guestStatus, guestAge, phoneBound, gameId, userType,
                logoutAfterChapter);
    }

    /**
     * 回滚到原本的实现
     */
    public void setAasRollback() {
        Logger2.log("AASProxy: setAasRollback");

        // The flag is set before the switch; nothing shown sets it back, so a rollback lasts for
        // the rest of the process.
        rolledBack = true;
        activeImpl = localImpl;
    }

    public void checkRealnameStatus(final String method, final String phoneNumber, String gameId) {
        Logger2.log("AASProxy: checkRealnameStatus");

        activeImpl.checkRealnameStatus(method, phoneNumber, gameId);
    }

    public void updateRealnameStatus(final String realnameLogin, final String realnameAuth,
                                     final String realnameBind, final boolean bRealnameLogin,
                                     final boolean bRealnameAuth, final boolean bRealnameBind,
                                     boolean bBindPhoneNumber, final int bindPhoneAge, int realnameAge) {
        Logger2.log("AASProxy: updateRealnameStatus");

        activeImpl.updateRealnameStatus(realnameLogin, realnameAuth, realnameBind, bRealnameLogin,
                bRealnameAuth, bRealnameBind, bBindPhoneNumber, bindPhoneAge, realnameAge);
    }

    public void syncGameRoleStatusOnBind(String gameId, boolean isMatrix, int guestStatus,
                                         String realnameAuth, String realnameBind, boolean realnameAuthAf,
                                         int realNameBindAf) {
        Logger2.log("AASProxy: syncGameRoleStatusOnBind");

        activeImpl.syncGameRoleStatusOnBind(gameId, isMatrix, guestStatus, realnameAuth, realnameBind,
                realnameAuthAf, realNameBindAf);
    }

    public String queryAASLeftTime() {
        Logger2.log("AASProxy: queryAASLeftTime");

        return activeImpl.queryAASLeftTime();
    }

    public boolean showAASDialog(String dialogTitle, String dialogMessage, NtSdkTagParser.OnSpanClickListener listener,
                                 String positiveButton, DialogInterface.OnClickListener onPositiveClick,
                                 String negativeButton, DialogInterface.OnClickListener onNegativeClick) {
        Logger2.log("AASProxy: showAASDialog");

        return activeImpl.showAASDialog(dialogTitle, dialogMessage, listener, positiveButton, onPositiveClick,
                negativeButton, onNegativeClick);
    }

    public void checkRealnameWithSn(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId, String platform,
                                    String username) {
        Logger2.log("AASProxy: checkRealnameWithSn");

        activeImpl.checkRealnameWithSn(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
    }

    public void setUnRealnameText(String uNRealnameChooseText, String uNRealnameChooseParseTag) {
        Logger2.log("AASProxy: setUnRealnameText");

        activeImpl.setUnRealNameText(uNRealnameChooseText, uNRealnameChooseParseTag);
    }

    /**
     * Tag rendering is delegated to applyNtSdkTags of the active implementation.
     */
    public void setNtSdkStringWithReplaceH22(Activity activity, TextView tv, String text) {
        Logger2.log("AASProxy: setNtSdkStringWithReplaceH22");

        activeImpl.applyNtSdkTags(activity, tv, text);
    }

    public void updateAasCountdownPosition(int xGravity, int yGravity, int x, int y) {
        Logger2.log("AASProxy: updateAasCountdownPosition");

        // Applied to both implementations while not rolled back; after a rollback activeImpl is
        // localImpl, so one call is enough.
        activeImpl.updateAasCountdownPosition(xGravity, yGravity, x, y);
        if (!rolledBack) {
            localImpl.updateAasCountdownPosition(xGravity, yGravity, x, y);
        }
    }

    public void updateAasMainHost(String host) {
        Logger2.log("AASProxy: updateAasMainHost");

        activeImpl.updateAasMainHost(host);
        if (!rolledBack) {
            localImpl.updateAasMainHost(host);
        }
    }

    public void disableAutoTimeoutAlert(boolean disable) {
        Logger2.log("AASProxy: disableAutoTimeoutAlert");

        activeImpl.disableAutoTimeoutAlert(disable);
        if (!rolledBack) {
            localImpl.disableAutoTimeoutAlert(disable);
        }
    }

    /**
     * Also true from the start when the channel has no anti-addiction support.
     */
    public boolean isAasRollback() {
        return rolledBack;
    }

}
