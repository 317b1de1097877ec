/*
 * Shows fix progress either as a full-screen `Dialog` built by reflection from classes looked up
 * by name, or through a supplied progress bar and text view. `showProgress` tries `showUiKit` when
 * `SoFixSupport` allows it and tells the `FixStartListener` whether the views were used instead.
 * The `dialog` field then acts as the switch: while it is non-null, `updateProgress` and
 * `updateContent` invoke the reflected `update` and `setDescribe` methods, and otherwise they
 * write to the views. `currentProgress` holds the last clamped value, and `addProgress` builds on
 * it.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.unifix.view.UniFixProgressBar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectProgressDialog {

    private static final String TAG = "ReflectUiKitProgress";
    public FixStartListener listener;
    /**
     * Looked up in `showUiKit`; `dismissDialog` invokes it only when both it and `dialog` are
     * non-null.
     */
    public Method callDismissMethod;
    public int maxProgress = 100;
    /**
     * Last value stored by `updateProgress` after clamping to `maxProgress`.
     */
    public int currentProgress = 0;
    private Context context;
    /**
     * Non-null only after `showUiKit` returned true, because its catch block resets the field.
     */
    public Dialog dialog;
    public UniFixProgressBar progressBar;
    public TextView textView;
    /**
     * `updateMethod` and `setDescribeMethod` are looked up by `showUiKit` and used only while
     * `dialog` is non-null.
     */
    private Method updateMethod;
    private Method setDescribeMethod;

    public ReflectProgressDialog(Context context, UniFixProgressBar progressBar, TextView textView) {
        this.context = context;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    private int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Makes the view visible and applies the value only for an `Integer` on a progress bar or a
     * non-empty `String` on a text view; any other pair just shows the view.
     */
    public static void showViewWithValue(View view, Object value) {
        Logger2.logInfo(TAG, "showNumberProgressBarAndText");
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
     * `noDialog` is true when the dialog is unsupported, in which case `showUiKit` is never
     * attempted, or when `showUiKit` returns false. The content string goes to `showUiKit` as its
     * argument and ends up in the dialog data's `describe` field. The listener receives
     * `startFix(true)` when the views were used.
     */
    private void showProgress(String content, FixStartListener fixStartListener) {
        Logger2.logInfo(TAG, "showProgress");
        this.listener = fixStartListener;
        // Falls back to the default views when the UiKit dialog cannot be shown
        boolean noDialog =!(SoFixSupport.isUiKitSupported() && showUiKit(content));
        if (noDialog) {
            showDefault(content);
        }
        if (listener != null) {
            listener.startFix(noDialog);
        } else {
            Logger2.logError(TAG, "showProgressListener is null");
        }
    }


    /**
     * Empty content is ignored. Reflection failures from the dialog are logged and not passed on
     * to the views.
     */
    public void updateContent(String content) {
        Logger2.logInfo(TAG, "updateContent: " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (dialog == null) {
            updateDefaultContent(content);
            return;
        }
        try {
            updateUiKitContent(content);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Logger2.logError(TAG, "updateContent e: " + e.getMessage());
        }
    }

    private void updateDefaultContent(String content) {
        Logger2.logInfo(TAG, "updateDefaultContent");
        if (textView != null && textView.getVisibility() == View.VISIBLE) {
            textView.setText(content);
        }

    }

    /**
     * With a null context this returns quietly without updating anything.
     */
    private void updateUiKitContent(String content) throws IllegalAccessException, InvocationTargetException {
        Logger2.logInfo(TAG, "updateUiKitContent");
        if (context == null) {
            Logger2.logError(TAG, "updateUiKitContent, context is null");
            return;
        }
        setDescribeMethod.invoke(dialog, content);
    }

    private static boolean isStreamUrl(String url) {
        return url != null && (url.toLowerCase().startsWith("http")
                || url.toLowerCase().startsWith("rtsp")
                || url.toLowerCase().startsWith("mms"));
    }

    /**
     * Resets the bar to 0 and shows the text; empty content leaves the view's previous text.
     */
    private void showDefault(String content) {
        Logger2.logInfo(TAG, "showDefault");
        showViewWithValue(progressBar, 0);
        showViewWithValue(textView, content);
    }

    private void updateDefaultProgress(int progress) {
        Logger2.logInfo(TAG, "updateDefaultProgress");
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Adds to the stored value and then clamps through `updateProgress`. For example, 95 plus 10
     * gives 105, which is stored and shown as 100.
     */
    private void addProgress(int progress) {
        currentProgress += progress;
        updateProgress(currentProgress);
    }

    private void updateUiKitProgress(int progress) throws IllegalAccessException, InvocationTargetException {
        Logger2.logInfo(TAG, "updateUiKitProgress");
        if (context == null) {
            return;
        }
        updateMethod.invoke(dialog, progress);
    }

    /**
     * Clamps only from above, so negative values pass through. For example, 150 with `maxProgress`
     * 100 becomes 100 and is stored in `currentProgress` before the display is chosen.
     */
    public void updateProgress(int progress) {
        Logger2.logInfo(TAG, "updateProgress progress: " + progress);
        progress = Math.min(maxProgress, progress);
        currentProgress = progress;
        if (dialog == null) {
            updateDefaultProgress(progress);
            return;
        }
        try {
            updateUiKitProgress(progress);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Logger2.logError(TAG, "updateProgress e: " + e.getMessage());
        }
    }

    /**
     * Loads the dialog and data classes, then fills `picUrl` with the dynamic background image and
     * `describe` with the argument. It then builds the dialog from the context, calls `init`,
     * looks up `update`, `setDescribe` and `callDismiss`, and finally shows it. Any exception,
     * such as a missing class, field or method, resets `dialog` and returns false so the caller
     * falls back to the views.
     */
    public boolean showUiKit(String backgroundUrl) {
        try {
            Class<?> FullProgressDialog = Class.forName("netease.permission.sdk.dialog.progress.FullProgressDialog");
            Class<?> ProgressData = Class.forName("netease.permission.sdk.ProgressData");
            Constructor<?> fullProgressDialogConstructor = FullProgressDialog.getDeclaredConstructor(Context.class);
            Field picUrlField = ProgressData.getDeclaredField("picUrl");
            Field describeField = ProgressData.getDeclaredField("describe");
            picUrlField.setAccessible(true);
            describeField.setAccessible(true);

            Object progressData = ProgressData.newInstance();
            String dynamicBgImage = DynamicBgImageUtil.getDynamicBackgroundPicture();
            Logger2.logDebug(TAG, "showUiKit -> dynamicBgImage: " + dynamicBgImage);
            picUrlField.set(progressData, dynamicBgImage);
            describeField.set(progressData, backgroundUrl);

            // Checked after the class and field lookups, so a null context returns false without
            // creating a dialog.
            if (context == null) {
                return false;
            }
            dialog = (Dialog) fullProgressDialogConstructor.newInstance(context);
            Method setDataMethod = FullProgressDialog.getDeclaredMethod("init", ProgressData);
            setDataMethod.setAccessible(true);
            setDataMethod.invoke(dialog, progressData);
            updateMethod = FullProgressDialog.getDeclaredMethod("update", int.class);
            setDescribeMethod = FullProgressDialog.getDeclaredMethod("setDescribe", String.class);
            callDismissMethod = FullProgressDialog.getDeclaredMethod("callDismiss");
            callDismissMethod.setAccessible(true);
            dialog.show();
            return true;
        } catch (Exception e) {
            dialog = null;
            Logger2.logError(TAG, "showUiKit e: " + e.getMessage());
            return false;
        }
    }

    /**
     * Errors from the invoked method are only printed, and `dialog` is not cleared, so later
     * updates still target it.
     */
    private void dismissDialog() {
        if (dialog != null) {
            if (callDismissMethod != null) {
                try {
                    callDismissMethod.invoke(dialog);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * `isLight` is true when the plain views are used instead of the dialog.
     */
    public interface FixStartListener {
        void startFix(boolean isLight);
    }
}
