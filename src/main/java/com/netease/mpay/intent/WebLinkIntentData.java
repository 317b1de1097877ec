/*
 * Bundles what a web-link request needs: a target kind, URL, outgoing value, login URL, module,
 * scene, uid, guest-bind flag and two optional callbacks. Plain values go straight into extras.
 * Each callback is put into a ServiceLocator registry, and only the returned id is written. The
 * Intent constructor looks the callback objects up again by those ids. Fields are set through the
 * constructor and the chainable setters before writeToBundle runs.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.server.transfer.WebLinkTransfer;
import com.netease.mpay.task.ActionType2;

public class WebLinkIntentData extends IntentData {

    /**
     * Receives a result code and a message; it travels by id through logoutCallbacks.
     */
    public interface WebLinkCallback {

        void onResult(int resultCode, String resultMessage);
    }

    public ActionType2.ActionKind webLinkTarget;
    public String url;
    public String outgoing;
    public String loginUrl;
    public String module;
    public String scene;

    public String uid;

    public boolean guestBind;

    public WebLinkTransfer.WebLinkListener verifyCallback;
    public WebLinkCallback logoutCallback;

    public WebLinkIntentData(CommonData commonData, ActionType2.ActionKind webLinkTarget) {
        super(commonData);
        this.webLinkTarget = webLinkTarget;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // The target is stored as its ordinal and left out when null; on reading it is mapped back
        // through ActionKind.fromOrdinal.
        if (null != webLinkTarget) {
            putInt(bundle, IntentKey.WEB_LINK_TARGET, webLinkTarget.ordinal());
        }
        putString(bundle, IntentKey.URL, url);
        putString(bundle, IntentKey.WEB_LINK_OUTGOING, outgoing);
        putString(bundle, IntentKey.WEB_LOGIN_URL, loginUrl);
        putString(bundle, IntentKey.WEB_LINK_MODULE, module);
        putString(bundle, IntentKey.WEB_LINK_SCENE, scene);
        putString(bundle, IntentKey.UID, uid);
        putBoolean(bundle, IntentKey.IS_GUEST_BIND, guestBind);
        // Each call to writeToBundle puts the callback into the registry again and stores the id
        // that put returns.
        if (null != verifyCallback) {
            putLong(bundle, IntentKey.WEB_VERIFY_CALLBACK, ServiceLocator.getInstance().webVerifyCallbacks.put(verifyCallback));
        }
        if (null != logoutCallback) {
            putLong(bundle, IntentKey.ON_LOGOUT_CALLBACK, ServiceLocator.getInstance().logoutCallbacks.put(logoutCallback));
        }
    }

    public WebLinkIntentData(Intent intent) {
        super(intent);
        webLinkTarget = ActionType2.ActionKind.fromOrdinal(getInt(intent, IntentKey.WEB_LINK_TARGET));
        url = getString(intent, IntentKey.URL);
        outgoing = getString(intent, IntentKey.WEB_LINK_OUTGOING);
        module = getString(intent, IntentKey.WEB_LINK_MODULE);
        scene = getString(intent, IntentKey.WEB_LINK_SCENE);
        loginUrl = getString(intent, IntentKey.WEB_LOGIN_URL);
        uid = getString(intent, IntentKey.UID);
        guestBind = getBoolean(intent, IntentKey.IS_GUEST_BIND);
        // Only ids above 0 are looked up; for an id of 0 or below, the callback field stays null.
        long verify_callback_id = getLong(intent, IntentKey.WEB_VERIFY_CALLBACK);
        if (verify_callback_id > 0) {
            verifyCallback = (WebLinkTransfer.WebLinkListener) ServiceLocator.getInstance().webVerifyCallbacks.get(verify_callback_id);
        }

        long logout_callback_id = getLong(intent, IntentKey.ON_LOGOUT_CALLBACK);
        if (logout_callback_id > 0) {
            logoutCallback = (WebLinkCallback) ServiceLocator.getInstance().logoutCallbacks.get(logout_callback_id);
        }
    }

    /**
     * The setters return this so that calls can be chained after the constructor, for example new
     * WebLinkIntentData(data, kind).setUrl(u).setScene(s).
     */
    public WebLinkIntentData setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebLinkIntentData setOutgoing(String outgoing) {
        this.outgoing = outgoing;
        return this;
    }

    public WebLinkIntentData setModule(String module) {
        this.module = module;
        return this;
    }

    public WebLinkIntentData setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public WebLinkIntentData setVerifyCallback(WebLinkTransfer.WebLinkListener verifyCallback) {
        this.verifyCallback = verifyCallback;
        return this;
    }

    public WebLinkIntentData setLogoutCallback(WebLinkCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
        return this;
    }

    /**
     * Sets the three login values together; writeToBundle stores them under WEB_LOGIN_URL, UID and
     * IS_GUEST_BIND.
     */
    public WebLinkIntentData setLoginInfo(String loginUrl, String uid, boolean guestBind) {
        this.loginUrl = loginUrl;
        this.uid = uid;
        this.guestBind = guestBind;
        return this;
    }
}
