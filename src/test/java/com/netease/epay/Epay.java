package com.netease.epay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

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

    /** A new server (as server()) that holds the merchant's order of 6.00 and one card of the user to pay it with. */
    public static EpayServer serverWithOrder(String orderId) throws Exception {
        EpayServer server = server();
        server.orders.put(orderId, "6.00");
        card(server, "qp-1", "CMB", "1234", "13800001234", false);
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

    /**
     * On the card number page the user types the card's number (its first six digits show the bank; none where the
     * page shows its card already) and goes on, and on the card's details page types the phone (null: keeps the one
     * shown) and taps "确定".
     */
    public static void enterCard(FragmentActivity activity, String cardNo, String bankName, String phone) throws InterruptedException {
        View page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        EditText input = (EditText) texts(page).stream().filter(v -> v instanceof EditText).findFirst().get();
        for (char digit : cardNo.toCharArray()) {
            input.append(String.valueOf(digit));
        }
        await(() -> texts(page).stream().anyMatch(v -> v.getText().toString().startsWith(bankName)));
        text(page, "下一步").performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CardBankDetailFragment);
        View details = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        if (phone != null) {
            ((EditText) texts(details).stream().filter(v -> v instanceof EditText).findFirst().get()).setText(phone);
        }
        text(details, "确定").performClick();
    }

    /** The user confirms the identity the SDK offers; the cards load and the confirmation shows, its SMS sent already. */
    public static Fragment confirmIdentity(FragmentActivity activity, EpayServer server, String smsApi) throws Exception {
        Epay.await(() -> activity.getSupportFragmentManager().findFragmentByTag("SyncOwnedCardsAuthDialogFragment") != null);
        Epay.dialog(activity, "SyncOwnedCardsAuthDialogFragment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Epay.await(() -> activity.getSupportFragmentManager().findFragmentByTag("SyncOwnedCardsConfirmDialogFragment") != null);
        Epay.await(() -> !calls(server, smsApi).isEmpty());
        Fragment confirm = activity.getSupportFragmentManager().findFragmentByTag("SyncOwnedCardsConfirmDialogFragment");
        // the SMS's answer arrived: the tip tells where it went
        Epay.await(() -> texts(confirm.requireView()).stream().anyMatch(v -> v.getText().toString().startsWith("验证码已发送至")));
        JSONObject check = server.calls("check_identity_info.htm").get(0);
        assertNotEquals("*三", check.getString("trueName"));
        assertEquals("recommendExistBind", check.getString("cardBindType"));
        assertEquals(1, server.calls("modify_auth_info.htm").size());
        return confirm;
    }

    /** The cashier's page in the activity, once its view is made; null before, and in another activity. */
    public static PayFragment page(Activity activity) {
        Fragment page = activity instanceof PayingActivity
                ? ((PayingActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content) : null;
        return page instanceof PayFragment && page.getView() != null ? (PayFragment) page : null;
    }

    /** At the cashier's password page the user types the password and pays; the server's answer shows and is seen. */
    public static void payWithPassword(PayingActivity activity) throws InterruptedException {
        EditText input = page(activity).requireView().findViewById(com.netease.dhxy.R.id.et_pay_input);
        input.setText("pass1234");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        seeMessage(activity);
    }

    /** The message the SDK shows (the server's answer) is seen: its button closes it. */
    public static void seeMessage(FragmentActivity activity) throws InterruptedException {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("OnlyMessageFragment") != null);
        dialog(activity, "OnlyMessageFragment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The calls to an API so far. */
    public static List<JSONObject> calls(EpayServer server, String api) {
        try {
            return server.calls(api);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void enterCodeAndConfirm(Fragment confirm, String code, String button) {
        ((EditText) Epay.texts(confirm.requireView()).stream().filter(v -> v instanceof EditText).findFirst().get()).setText(code);
        Epay.text(confirm.requireView(), button).performClick();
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

    /** The intent that started a page of the SDK, once it has been started. */
    public static Intent started(Class<?> page) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (page.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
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
