package com.netease.epay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.SdkConfig;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.EpayServer;

/** The tests' epay server, and a wait that runs the main looper (and its clock) meanwhile. */
public final class Epay {
    private Epay() {
    }

    /** A new stand-in server that the SDK's own setting points at, as the H5 cashier points it. */
    public static EpayServer server() throws Exception {
        EpayServer server = new EpayServer();
        SdkConfig.setEpaySdkUrl(null, server.apiUrl());
        return server;
    }

    /** A card of the user's identity on the server: bank, tail, phone; the first is the default. */
    public static JSONObject card(EpayServer server, String quickPayId, String bankId, String tail, String phone,
                                  boolean signAndPay) throws Exception {
        JSONObject card = new JSONObject().put("quickPayId", quickPayId).put("bankQuickPayId", "bank-" + quickPayId)
                .put("bankId", bankId).put("bankName", bankId + "银行").put("cardNoTail", tail).put("mobilePhone", phone)
                .put("coreAccountId", "core-1").put("signAndPay", signAndPay).put("cardComplete", true)
                .put("sameIdentity", true).put("isDefault", server.cards.length() == 0);
        server.cards.put(card);
        return card;
    }

    /** The dialog of a dialog fragment shown by its tag. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The text views and buttons of a view tree, for finding what a page shows. */
    public static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    public static TextView text(View root, String text) {
        for (TextView view : texts(root)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
