/*
 * Shows patch progress either as a dialog requested through JSON commands sent to
 * `SdkMgr.ntExtendFunc`, or through a weakly held progress bar and text view. `showProgress` picks
 * the path from `SoFixSupport.isUiKitSupported()`. On the dialog path it stores the text and
 * progress in `pendingProgress` and waits for `onCallback`, which sets `useUiKit` from the
 * reported `showStatus`, shows the views if the dialog did not appear, and then calls the
 * `ProgressCallback`. Updates and dismissal route by `useUiKit`, so they follow whatever the last
 * callback reported, while `isShowing` stops `dismissProgress` from acting twice.
 */
package com.netease.ntunisdk.unifix.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.view.UniFixProgressBar;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class PatchProgressHelper implements UiKitCallbackDispatcher.UiKitCallback {

    public int maxProgress = 100;

    public interface ProgressCallback {

        void onComplete();
    }

    /**
     * Both views are held weakly, so `get()` may return null once a view is collected; every show,
     * hide and update path checks for that before touching a view.
     */
    private final WeakReference<UniFixProgressBar> progressBarRef;

    private final WeakReference<TextView> textViewRef;

    /**
     * Changed only in `onCallback`: false until a `showProgressDialog4UniFix` reply reports
     * `showStatus` true, and set back to false by a `dismissProgressDialog4UniFix` reply with
     * `closeStatus` true.
     */
    private boolean useUiKit;

    /**
     * Dialog background used only when `DynamicBgImageUtil` returns an empty image.
     */
    private final String backgroundUrl;
    private final String tag = "PatchShowProgressUtil";
    /**
     * Held weakly, so `onComplete` is silently skipped if the callback object has already been
     * collected.
     */
    private WeakReference<ProgressCallback> callback;
    /**
     * Set by `showProgress` and cleared by `dismissProgress`, so a second dismiss with no show in
     * between does nothing.
     */
    private boolean isShowing = false;
    /**
     * Text and progress from the last dialog-path `showProgress`, read by `onCallback` when it has
     * to fall back to the views.
     */
    private PendingProgress pendingProgress;

    private PatchProgressHelper(UniFixProgressBar bar, TextView textView, String backgroundUrl) {
        this.progressBarRef = new WeakReference<>(bar);
        this.textViewRef = new WeakReference<>(textView);
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * A collected view is passed on as null and skipped by `showViewWithValue`, so the other view
     * can still be shown.
     */
    private void showDefault(String text, int progress) {
        Logger2.logInfo(tag, "showDefault");
        if (progressBarRef != null) {
            showViewWithValue(progressBarRef.get(), progress);
        }
        if (textViewRef != null) {
            showViewWithValue(textViewRef.get(), text);
        }
    }

    private void dismissDefault() {
        Logger2.logInfo(tag, "dismissDefault");
        if (progressBarRef != null) {
            hideView(progressBarRef.get());
        }
        if (textViewRef != null) {
            hideView(textViewRef.get());
        }
    }

    /**
     * `GONE` releases the view's layout space; only a `VISIBLE` view is changed, so an `INVISIBLE`
     * one stays as it is.
     */
    private static void hideView(View view) {
        Logger2.logInfo("PatchShowProgressUtil", "hideView");
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Always makes the view visible, but applies the value only for matching pairs: an `Integer`
     * on a `UniFixProgressBar`, or a non-empty `String` on a `TextView`. For example, (textView,
     * "") shows the view and keeps its old text.
     */
    private static void showViewWithValue(View view, Object value) {
        Logger2.logInfo("PatchShowProgressUtil", "showNumberProgressBarAndText");
        if (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            if (view instanceof UniFixProgressBar && value instanceof Integer) {
                ((UniFixProgressBar) view).setProgress((int) value);
            } else if (view instanceof TextView && value instanceof String) {
                String text = (String) value;
                if (!TextUtils.isEmpty(text)) {
                    ((TextView) view).setText(text);
                }
            }
        }
    }

    /**
     * Writes only while the text view is visible, so text sent before `showDefault` is dropped
     * rather than stored.
     */
    private void updateDefaultContent(String text) {
        Logger2.logInfo(tag, "updateDefaultContent");
        if (textViewRef != null) {
            if (textViewRef.get() != null && textViewRef.get().getVisibility() == View.VISIBLE) {
                textViewRef.get().setText(text);
            }
        }
    }

    /**
     * Like `updateDefaultContent`, a progress value sent while the bar is hidden is dropped.
     */
    private void updateDefaultProgress(int progress) {
        Logger2.logInfo(tag, "updateDefaultProgress");
        if (progressBarRef != null) {
            if (progressBarRef.get() != null && progressBarRef.get().getVisibility() == View.VISIBLE) {
                progressBarRef.get().setProgress(progress);
            }
        }
    }

    /**
     * Sends a `setDialogParameters` command of type `content`; a failure is logged and swallowed,
     * with no fallback to the views.
     */
    private static void updateUiKitContent(String text) {
        Logger2.logInfo("PatchShowProgressUtil", "updateUiKitContent");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "setDialogParameters");
            jsonObject.put("type", "content");
            jsonObject.put("content", text);
            callExtendFunc(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError("PatchShowProgressUtil", "updateUiKitContent " + e.getMessage());
        }
    }

    /**
     * Sends `updateProgress` with the raw value; no clamping to `maxProgress` happens here.
     */
    private static void updateUiKitProgress(int progress) {
        Logger2.logInfo("PatchShowProgressUtil", "updateUiKitProgress");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "updateProgress");
            jsonObject.put("progress", progress);
            callExtendFunc(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError("PatchShowProgressUtil", "updateUiKitProgress " + e.getMessage());
        }
    }

    private static void dismissUiKit() {
        Logger2.logInfo("PatchShowProgressUtil", "dismissUiKit");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "dismissProgressDialog");
            callExtendFunc(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError("PatchShowProgressUtil", "dismissUiKit " + e.getMessage());
        }
    }

    /**
     * Every dialog command goes through this one method as a JSON string.
     */
    private static void callExtendFunc(String jsonStr) {
        Logger2.logInfo("PatchShowProgressUtil", "extendFunc: " + jsonStr);
        SdkMgr.getInst().ntExtendFunc(jsonStr);
    }

    /**
     * Requests a fullscreen, non-cancelable dialog whose `desc` is the text; the progress value is
     * not sent and is used only if building the request throws, in which case the views are shown
     * instead.
     */
    private void showUiKit(String text, int progress) {
        Logger2.logInfo(tag, "showUiKit");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "showProgressDialog");
            jsonObject.put("type", "fullscreen");
            String dynamicBgImage = DynamicBgImageUtil.getDynamicBackgroundPicture();
            Logger2.logDebug(tag, "showUiKit -> dynamicBgImage: " + dynamicBgImage);
            jsonObject.put("isCancelable", false);
            jsonObject.put("backgroundUrl", TextUtils.isEmpty(dynamicBgImage) ? backgroundUrl : dynamicBgImage);
            jsonObject.put("desc", text);
            callExtendFunc(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError(tag, "showProgress " + e.getMessage());
            showDefault(text, progress);
        }
    }

    private static boolean isStreamUrl(String url) {
        return url != null && (url.toLowerCase().startsWith("http")
                || url.toLowerCase().startsWith("rtsp")
                || url.toLowerCase().startsWith("mms"));
    }

    /**
     * Each call replaces the callback and marks the helper as showing. On the dialog path
     * `onComplete` waits for `onCallback`; on the view path it fires at once.
     */
    private void showProgress(String text, int progress, ProgressCallback progressCallback) {
        Logger2.logInfo(tag, "showProgress");
        this.callback = new WeakReference<>(progressCallback);
        isShowing = true;
        if (SoFixSupport.isUiKitSupported()) {
            // Remembered so the default views can be shown if the UiKit dialog does not appear
            pendingProgress = new PendingProgress(text, progress);
            showUiKit(text, progress);
        } else {
            showDefault(text, progress);
            if (this.callback.get() != null) {
                this.callback.get().onComplete();
            }
        }
    }

    /**
     * Routes by `useUiKit` rather than by platform support, so updates sent before the show reply
     * arrives go to the views, which ignore them unless visible.
     */
    private void updateProgress(int progress) {
        Logger2.logInfo(tag, "updateProgress");
        if (useUiKit) {
            updateUiKitProgress(progress);
        } else {
            updateDefaultProgress(progress);
        }
    }

    /**
     * Empty text is ignored on both paths.
     */
    private void updateContent(String text) {
        Logger2.logInfo(tag, "updateContent");
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (useUiKit) {
            updateUiKitContent(text);
        } else {
            updateDefaultContent(text);
        }
    }

    /**
     * `isShowing` is cleared before dismissing, so a dismiss command that fails is not retried by
     * a later call.
     */
    private void dismissProgress() {
        Logger2.logInfo(tag, "dismiss");
        if (!isShowing) {
            return;
        }
        isShowing = false;
        if (useUiKit) {
            dismissUiKit();
        } else {
            dismissDefault();
        }
    }

    @Override
    public void onCallback(JSONObject data) {
        Logger2.logInfo(tag, "s: " + data.toString());
        String methodId = data.optString("methodId");
        switch (methodId) {
            case "showProgressDialog4UniFix":
                JSONObject result = data.optJSONObject("result");
                if (result != null && result.optBoolean("showStatus")) {
                    useUiKit = true;
                }
                break;
            case "dismissProgressDialog4UniFix":
                result = data.optJSONObject("result");
                if (result != null && result.optBoolean("closeStatus")) {
                    useUiKit = false;
                }
                return;
            default:
                break;
        }
        if (!useUiKit) {
            showDefault(pendingProgress.message, pendingProgress.progress);
        }
        if (callback != null && callback.get() != null) {
            callback.get().onComplete();
        }
    }

    /**
     * Snapshot of the text and progress passed to `showProgress`, kept for the view fallback.
     */
    public static final class PendingProgress {

        String message;
        int progress;

        public PendingProgress(String message,int progress){
            this.message = message;
            this.progress = progress;
        }
    }

}
