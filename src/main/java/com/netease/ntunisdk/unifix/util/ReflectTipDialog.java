/*
 * Shows a confirm-or-cancel tip either through a dialog class loaded by name and set up by
 * reflection, or through an `Alerter2` fallback. `show` tries `showUiKitTip` only when
 * `SoFixSupport` allows it, and uses `showDefaultTip` when that is unsupported or returns false.
 * The `TipData` strings are copied into same-named fields of a reflected data object. Button
 * presses come back either through a dynamic proxy, `TipListenerHandler`, installed in a listener
 * holder, or through the `Alerter2` click lambdas, and both end in `TipClickListener.onClick`,
 * with true meaning confirm. `dismiss` closes whichever dialog is showing.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.netease.ntunisdk.unifix.view.Alerter2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ReflectTipDialog {

    private static final String TAG = "ReflectUiKitTip";
    private TipData tipData;
    private Context context;
    private TipClickListener listener;
    /**
     * Set only once the reflected path has constructed its dialog, and reset to null if any later
     * step fails.
     */
    private Dialog dialog;
    /**
     * Created only by `showDefaultTip`.
     */
    private Alerter2 fallbackDialog;

    public ReflectTipDialog(Context context, TipData tipData, TipClickListener tipClickListener) {
        this.context = context;
        this.tipData = tipData;
        this.listener = tipClickListener;
    }

    /**
     * `getDeclaredField` finds only fields declared on `dataClass` itself, not inherited ones. A
     * missing name throws `NoSuchFieldException`, which sends `showUiKitTip` into its fallback.
     */
    private static void setField(Class<?> dataClass, String name, Object instance, Object value) throws IllegalAccessException, NoSuchFieldException {
        Field field = dataClass.getDeclaredField(name);
        field.setAccessible(true);
        field.set(instance, value);
    }

    /**
     * Copies all five `TipData` strings by name; null strings are written as null.
     */
    private void fillTipFields(Object instance, Class<?> dataClass) throws IllegalAccessException, NoSuchFieldException {
        setField(dataClass, "title", instance, tipData.title);
        setField(dataClass, "content", instance, tipData.content);
        setField(dataClass, "mainString", instance, tipData.mainString);
        setField(dataClass, "checkBoxString", instance, tipData.checkBoxString);
        setField(dataClass, "secondaryString", instance, tipData.secondaryString);
    }

    /**
     * A null context or listener returns false before anything is shown. The dialog is shown
     * before `init` fills it, and the click proxy is installed last. An exception at any step
     * dismisses an already visible dialog, clears it and returns false, so `show` falls back to
     * `Alerter2`.
     */
    private boolean showUiKitTip() {
        Logger2.logInfo(TAG, "showUiKitTip");
        try {
            Class<?> tipDialogClass = Class.forName("netease.permission.sdk.dialog.TipDialog");
            Constructor<?> constructor = tipDialogClass.getDeclaredConstructor(Context.class);

            if (context == null || listener == null) {
                return false;
            }
            Class<?> dialogDataClass = Class.forName("netease.permission.sdk.DialogData");
            Object instance = dialogDataClass.newInstance();
            setField(dialogDataClass, "title", instance, tipData.title);
            setField(dialogDataClass, "content", instance, tipData.content);
            setField(dialogDataClass, "mainString", instance, tipData.mainString);
            setField(dialogDataClass, "checkBoxString", instance, tipData.checkBoxString);
            setField(dialogDataClass, "secondaryString", instance, tipData.secondaryString);
            dialog = (Dialog) constructor.newInstance(context);
            dialog.show();
            Method initMethod = tipDialogClass.getDeclaredMethod("init", dialogDataClass);
            initMethod.setAccessible(true);

            initMethod.invoke(dialog, instance);

            // Register a proxy as the SDK's tip dialog listener to forward button clicks
            Class<?> listenerUtilsClass = Class.forName("netease.permission.sdk.dialog.callback.ListenerUtils");
            Method getInstanceMethod = listenerUtilsClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            // `getInstance` is invoked with a null receiver, so it is called as a static method.
            // Setting the field on the returned instance replaces whatever tip listener it held
            // before.
            Object listenerUtilsInstance = getInstanceMethod.invoke(null);
            Field tipDialogListenerField = listenerUtilsClass.getDeclaredField("tipDialogListener");
            tipDialogListenerField.setAccessible(true);
            tipDialogListenerField.set(listenerUtilsInstance,
                    Proxy.newProxyInstance(
                            context.getClassLoader(),
                            new Class<?>[]{Class.forName("netease.permission.sdk.dialog.callback.TipDialogListener")},
                            new TipListenerHandler(listener)
                    ));
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
            Logger2.logError(TAG, "showUiKitTip e: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The dialog arguments are ignored; both click helpers just map to `onClick` with true for
     * confirm and false for cancel.
     */
    private void onConfirmClick(DialogInterface dialogInterface, int which) {
        if (listener != null) {
            listener.onClick(true);
        }
    }

    private void onCancelClick(DialogInterface dialogInterface, int which) {
        if (listener != null) {
            listener.onClick(false);
        }
    }

    /**
     * With a null context nothing is shown. `checkBoxString` is not passed on this path; only the
     * title, content and the two button labels are.
     */
    private void showDefaultTip() {
        if (context == null) {
            return;
        }
        fallbackDialog = new Alerter2(context);
        fallbackDialog.show(tipData.title, tipData.content, tipData.mainString, (dialogInterface, which) -> onConfirmClick(dialogInterface, which),
                tipData.secondaryString, (dialogInterface, which) -> onCancelClick(dialogInterface, which));
    }

    /**
     * The `||` short-circuits, so the reflected dialog is not attempted at all when it is
     * unsupported.
     */
    public void show() {
        Logger2.logInfo(TAG, "show");
        if (!SoFixSupport.isUiKitSupported() || !showUiKitTip()) {
            showDefaultTip();
        }
    }

    /**
     * A showing reflected dialog takes priority; otherwise the fallback is dismissed if it exists.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (fallbackDialog != null) {
            fallbackDialog.dismiss();
        }
    }

    public interface TipClickListener {
        void onClick(boolean isConfirm);
    }

    /**
     * Field names match the reflected data fields that receive them.
     */
    public static final class TipData {
        public String title;
        public String content;
        public String mainString;
        public String checkBoxString;
        public String secondaryString;
    }

    /**
     * Answers calls on the proxied tip listener by method name. `refuse` gives `onClick(false)`,
     * `allow` gives `onClick(true)`, `dismiss` does nothing, and `handleMessage` returns false.
     */
    static final class TipListenerHandler implements InvocationHandler {
        TipClickListener listener;

        public TipListenerHandler(TipClickListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            // Stays -1 for any other method name, which matches no case below and returns null.
            int methodNameIndex = -1;
            switch (methodName) {
                case "refuse":
                    methodNameIndex = 0;
                    break;
                case "allow":
                    methodNameIndex = 1;
                    break;
                case "handleMessage":
                    methodNameIndex = 3;
                    break;
                case "dismiss":
                    methodNameIndex = 2;
                    break;
            }
            switch (methodNameIndex) {
                case 0:
                    if (listener != null) {
                        listener.onClick(false);
                    }
                    break;
                case 1:
                    if (listener != null) {
                        listener.onClick(true);
                    }
                    break;
                case 2:

                    break;
                // The only call answered with a value, a boxed false; every other call returns
                // null.
                case 3:
                    return false;
            }
            return null;
        }
    }
}
