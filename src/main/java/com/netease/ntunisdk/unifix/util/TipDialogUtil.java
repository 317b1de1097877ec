/*
 * Shows a two-button tip dialog in one of two ways: as a JSON request sent through SdkMgr's extend
 * function when SoFixSupport reports UiKit support, or otherwise as a local Alerter2. show stores
 * the texts in pendingContent and registers this object with the shared UiKitCallbackDispatcher
 * before sending, so that the reply reaches onCallback. A reply that reports a refused or absent
 * display falls back to showDefault, using those stored texts. When the user answers, onCallback
 * unregisters this object and passes the checkbox state and the chosen button to the caller's
 * listeners. The showing and usingDefault flags record which path is live.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.listener.CheckBoxListener;
import com.netease.ntunisdk.unifix.view.Alerter2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a tip dialog through the UiKit channel when SoFixSupport reports it, otherwise through a
 * local Alerter2. Showing through the UiKit registers it with the shared UiKitCallbackDispatcher,
 * which keeps it until one of the removal paths in onCallback runs.
 */
public final class TipDialogUtil implements UiKitCallbackDispatcher.UiKitCallback {
    private final String TAG = "TipDialogUtil";
    private DialogInterface.OnClickListener negativeListener;
    /**
     * True once a dialog is known to be on screen, either set by showDefault or by a UiKit
     * showStatus reply. It is cleared on dismissal or when the user answers.
     */
    private boolean showing = false;
    private DialogInterface.OnClickListener positiveListener;
    private Context context;
    /**
     * Holds the JSON sent to the UiKit. showUiKit only sends while this is empty, and nothing
     * resets it, so an instance sends at most one UiKit request.
     */
    private String payloadJson;
    private Alerter2 defaultDialog;
    /**
     * Set by showDefault so that dismiss knows to close the Alerter2 rather than the UiKit dialog.
     */
    private boolean usingDefault = false;
    private CheckBoxListener checkBoxListener;
    /**
     * Copy of the texts given to show, kept for the fallback paths that call showDefault after the
     * UiKit request fails or is refused.
     */
    private TipDialogContent pendingContent;

    public TipDialogUtil(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        bindListeners(context, positiveListener, negativeListener);
    }

    public TipDialogUtil(Context context, CheckBoxListener checkBoxListener, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.checkBoxListener = checkBoxListener;
        bindListeners(context, positiveListener, negativeListener);
    }

    /**
     * Closes whichever dialog path is live, then clears showing even if nothing was shown.
     */
    private void dismiss() {
        Logger2.logDebug(TAG, "dismiss");
        if (showing) {
            if (usingDefault) {
                dismissDefault();
            } else {
                dismissUiKit();
            }
        }
        showing = false;
    }

    private void bindListeners(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.context = context;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    private void dismissUiKit() {
        Logger2.logDebug(TAG, "dismissUikit");
        if (showing) {
            try {
                JSONObject json = new JSONObject();
                json.put("methodId", "dismissTipDialog");
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.logError(TAG, "dismiss " + e.getMessage());
            }
        }
    }

    private void showUiKit(String title, String content, String mainText, String secondaryText, String checkBoxText) {
        Logger2.logDebug(TAG, "showUiKit");
        if (TextUtils.isEmpty(this.payloadJson)) {
            try {
                JSONObject json = new JSONObject();
                json.put("methodId", "showTipDialog");
                json.put("title", title);
                json.put("content", content);
                json.put("mainString", mainText);
                json.put("secondaryString", secondaryText);
                json.put("checkBoxString", checkBoxText);
                // isCancelable is false so the user must pick a button, matching the local
                // Alerter2, which is also not cancelable.
                json.put("isCancelable", false);
                this.payloadJson = json.toString();
                // The payload is cached before sending. The user's answer comes back later through
                // onCallback, not as a return value.
                SdkMgr.getInst().ntExtendFunc(this.payloadJson);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.logError(TAG, "showUiKit " + e.getMessage());
                // A JSON build failure falls back to the local dialog. pendingContent is always
                // set by show before this method runs.
                showDefault(pendingContent.title, pendingContent.content, pendingContent.mainText, pendingContent.secondaryText, pendingContent.checkBoxText);
            }
        }
    }

    private void dismissDefault() {
        Logger2.logDebug(TAG, "dismissDefault");
        // showing is cleared only when an Alerter2 exists; if showDefault never built one, the
        // flag stays as it was.
        if (showing) {
            Alerter2 dialog = defaultDialog;
            if (dialog != null) {
                dialog.dismiss();
                showing = false;
            }
        }
    }

    private void showDefault(String title, String content, String mainText, String secondaryText, String checkBoxText) {
        Logger2.logDebug(TAG, "showDefault");
        // With no context nothing is drawn and showing stays false.
        if (context == null) {
            return;
        }
        usingDefault = true;
        // Without a checkbox listener the shorter Alerter2 overload is used. It passes no checkbox
        // text, so the checkbox stays hidden even when checkBoxText was given.
        if (checkBoxListener == null) {
            Alerter2 dialog = new Alerter2(context);
            // Each call builds a fresh Alerter2 and replaces the reference, because an Alerter2
            // nulls its own dialog once dismissed and cannot be shown again.
            defaultDialog = dialog;
            dialog.show(title, content, mainText, positiveListener, secondaryText, negativeListener);
        } else {
            Alerter2 dialog = new Alerter2(context);
            defaultDialog = dialog;
            dialog.show(title, content, checkBoxText, checkBoxListener, mainText, positiveListener, secondaryText, negativeListener);
        }
        showing = true;
    }

    public final void show(String title, String content, String mainText, String secondaryText, String checkBoxText) {
        Logger2.logDebug(TAG, "show");
        boolean hasUiKit = SoFixSupport.isUiKitSupported();
        Logger2.logDebug(TAG, "hasUiKit: " + hasUiKit);
        // Stored before either branch so that showUiKit's error path and onCallback's fallbacks
        // can reuse the texts.
        pendingContent = new TipDialogContent(title, content, mainText, secondaryText, checkBoxText);
        if (hasUiKit) {
            // Registered before sending so that no reply arriving through the dispatcher is
            // missed.
            UiKitCallbackDispatcher.getInstance().addListener(this);
            showUiKit(title, content, mainText, secondaryText, checkBoxText);
        } else {
            showDefault(title, content, mainText, secondaryText, checkBoxText);
        }
    }

    @Override
    public final void onCallback(JSONObject json) {
        Logger2.logDebug(TAG, "s: " + json.toString());
        // Only replies with this methodId are handled, and every other dispatcher message is
        // ignored. optString returns "" when methodId is missing, so equals cannot throw.
        if (json.optString("methodId").equals("showTipDialog4UniFix")) {
            JSONObject result = json.optJSONObject("result");
            if (result != null) {
                // There are three reply shapes. A status key means the user pressed a button. No
                // status with showStatus true means the UiKit is displaying the dialog. Anything
                // else, such as showStatus false or missing, means the UiKit did not show it.
                if (result.has("status")) {
                    // removeListener only queues the removal, so unregistering from inside the
                    // dispatcher's loop is allowed.
                    UiKitCallbackDispatcher.getInstance().removeListener(this);
                    showing = false;
                    if (checkBoxListener != null) {
                        // isCheck defaults to false when the reply omits it. The checkbox state is
                        // reported before the button callback runs.
                        checkBoxListener.onClick(result.optBoolean("isCheck"));
                    }
                    boolean status = result.optBoolean("status");
                    Logger2.logDebug(TAG, "status: " + status);
                    if (status) {
                        if (positiveListener != null) {
                            // The dialog argument is null because no DialogInterface exists on
                            // this path, so listeners must not rely on it.
                            positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                        }
                        Logger2.logDebug(TAG, "ClickMain");
                        return;
                    }
                    if (negativeListener != null) {
                        negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    }
                    Logger2.logDebug(TAG, "ClickSecondary");
                } else if (result.optBoolean("showStatus")) {
                    showing = true;
                } else {
                    UiKitCallbackDispatcher.getInstance().removeListener(this);
                    Logger2.logDebug(TAG, "showStatus is false, show default");
                    showDefault(pendingContent.title, pendingContent.content, pendingContent.mainText, pendingContent.secondaryText, pendingContent.checkBoxText);
                }
            } else {
                UiKitCallbackDispatcher.getInstance().removeListener(this);
                Logger2.logDebug(TAG, "result is null, show default");
                showDefault(pendingContent.title, pendingContent.content, pendingContent.mainText, pendingContent.secondaryText, pendingContent.checkBoxText);
            }
        }
    }

    /**
     * Plain holder of the five texts passed to show. Its fields are package-private and are read
     * directly.
     */
    public static final class TipDialogContent {
        String checkBoxText;
        String content;
        String mainText;
        String secondaryText;
        String title;

        public TipDialogContent(String title, String content, String mainText, String secondaryText, String checkBoxText) {
            this.title = title;
            this.content = content;
            this.mainText = mainText;
            this.secondaryText = secondaryText;
            this.checkBoxText = checkBoxText;
        }
    }
}
