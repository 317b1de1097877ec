/*
 * Gathers small steps the SDK's pages share: JSON puts whose failures are only reported, showing
 * fragments and the loading spinner under a tag, encrypting sign fields with the flow's key,
 * checking biometrics, and ending the pay flow. showLoading and dismissLoading work as a pair
 * through the tag they are given.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Helpers the SDK's pages share: JSON puts, showing fragments and the loading, the encrypted sign fields.
 */
public class LogicUtil {
    public static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0103");
        }
    }

    /** A dialog shows over the activity; another fragment takes its content. */
    public static void showFragmentInActivity(Fragment fragment, FragmentActivity activity) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // Fragments are tagged by their class's simple name, so one can later be found by that
        // name.
        String tag = fragment.getClass().getSimpleName();
        // A dialog fragment needs no container and is added; any other fragment replaces the
        // activity's content. Both commit while allowing state loss, so they still run after the
        // state is saved, though the change may be lost if the activity is restored.
        if (fragment instanceof DialogFragment) {
            manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().replace(android.R.id.content, fragment, tag).commitAllowingStateLoss();
        }
    }

    /** Shows the dialog over the ones already shown. */
    public static void showFragmentKeepAll(SdkFragment fragment, String tag, FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    /**
     * The spinner is added under the caller's tag, which dismissLoading needs to find it again; a
     * finishing activity gets nothing.
     */
    public static void showLoading(String url, long delayMillis, String tag, FragmentActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(LoadingFragment.getInstance(delayMillis), tag).commitAllowingStateLoss();
    }

    /**
     * Removes the fragment under the tag, if the manager knows one; nothing otherwise.
     */
    public static void dismissLoading(String tag, FragmentActivity activity) {
        Fragment loading = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (loading != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(loading).commitAllowingStateLoss();
        }
    }

    /** Each sign field is sent encrypted with the flow's key. */
    public static void encryptSignParams(JSONObject json, Map<String, String> signContent) {
        for (Map.Entry<String, String> entry : signContent.entrySet()) {
            // Null values are skipped; each other value goes out encrypted under the current bus's
            // key, or as plain text when encryption fails, as aesEncode returns the text then.
            if (entry.getValue() != null) {
                jsonPut(json, entry.getKey(), DigestUtil.aesEncode(entry.getValue(), BaseData.getBus()));
            }
        }
    }

    public static boolean isSupportFingerPrint(Activity activity) {
        // True only when the system reports that strong biometrics can authenticate now; a missing
        // manager gives false.
        BiometricManager manager = activity.getSystemService(BiometricManager.class);
        return manager != null && manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** Ends the running pay flow as interrupted. */
    public static void finishPay() {
        BaseController controller = ControllerRouter.getController("pay");
        // With no controller under "pay", nothing happens; otherwise the flow receives FC0000 with
        // "支付中断".
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "支付中断", null));
        }
    }
}
