/*
 * Runs the account tasks directly under Robolectric against a local MpayServer whose URL becomes
 * the API prefix before each test; the server is stopped afterwards. Most tasks report through an
 * Outcome, where result() gives the success and await() gives a failure as an array with the error
 * first and the message second. Other callbacks are polled in bounded loops by idling the main
 * looper or calling Outcome.run. Each test uses its own game id so per-game stores cached in
 * memory do not leak between tests. Where a test must act like a new process, it clears
 * StorageManager2's static managers map or SessionRefreshTask's sRunOnce by reflection. Assertions
 * read both the server's maps and the stored AccountRecord.
 */
package com.netease.mpay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.netease.mobile.link.MobileLinkManager;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.GuestLoginFlow;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.server.response.RealnameInfoResponse;
import com.netease.mpay.server.response.StorageResp;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.MessageRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayQueryTask;
import com.netease.mpay.widget.PermissionUtils;

import localserver.MpayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The account jobs the login and pay pages start, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {
    /**
     * The user type passed to every task and flow in these tests.
     */
    private static final String USER_TYPE = "netease";
    /**
     * The number used for SMS login, for the restored mobile account, and as the number expected
     * to be reported.
     */
    private static final String MOBILE = "13800000000";

    /** A game of its own for each test: the stores keep their modules in memory per game. */
    private final String GAME = "dhxy" + System.nanoTime();
    private MpayServer server;
    private FragmentActivity activity;

    @Before
    public void start() throws Exception {
        server = new MpayServer();
        // The prefix is set before the activity is built, so every task of the test talks to this
        // test's server.
        ServerAddress.setApiPrefix(server.url());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Runs the guest login flow with the permission step skipped and blocks until the flow gives
     * its LoginResp.
     */
    private LoginResp guestLogin() throws InterruptedException {
        Outcome outcome = new Outcome();
        new GuestLoginFlow(activity, GAME, USER_TYPE, null, outcome).skipPermission().start();
        return outcome.result();
    }

    private AccountRecord currentAccount() {
        // A new StorageManager2 is built on each call so values the tasks wrote are read back; the
        // result is null while no account has logged in.
        return new StorageManager2(activity, GAME).getAccountStore().getCurrentAccount();
    }

    @Test
    public void guestLoginRegistersTheDeviceAndKeepsTheAccount() throws Exception {
        LoginResp first = guestLogin();
        MpayServer.User user = server.users.get(first.uid);
        // The server records loginType 2 for a guest; the SMS and created-account tests below
        // expect 7 and 1.
        assertEquals(2, user.loginType);
        assertEquals(1, server.deviceKeys.size());
        AccountRecord stored = currentAccount();
        assertEquals(first.uid, stored.userId);
        assertEquals(user.token, stored.token);

        // the app starts again (a new process: only what the stores wrote stays): the same device logs in as the same
        // guest, with a new token
        java.lang.reflect.Field copies = com.netease.mpay.storage.store.StorageManager2.class.getDeclaredField("managers");
        // Clearing the static managers map drops the per-game copies held in memory, so the next
        // StorageManager2 sees only what was persisted.
        copies.setAccessible(true);
        ((java.util.Map<?, ?>) copies.get(null)).clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The token read after the clear equals the one the server issued, which shows it was
        // written out and not only held in memory.
        assertEquals(user.token, currentAccount().token);
        LoginResp again = guestLogin();
        assertEquals(first.uid, again.uid);
        assertNotEquals(first.token, again.token);
        // A second guest login keeps the uid and gets a new token, and the device key count stays
        // at 1, so no second device was registered.
        assertEquals(1, server.deviceKeys.size());
    }

    @Test
    public void smsLoginWithTheSentCode() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        // Each callback stores either "ok" or the failure message, so the wait loop below ends on
        // any outcome.
        new ActionTask(activity, GAME, USER_TYPE, MOBILE, 1, new ActionTask.Callback2() {
            @Override
            public void onSuccess() {
                sent.set("ok");
            }

            @Override
            public void onFailure(String message) {
                sent.set(message);
            }

            @Override
            public void onFailureWithError(String message, com.netease.mpay.server.ServerException.AccountInfo error) {
                sent.set(message);
            }
        });
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds,
        // until a callback has set a value.
        for (int i = 0; i < 1000 && sent.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ok", sent.get());
        // The server keeps the code it sent for each number; the test reads it from there.
        String code = server.smsCodes.get(MOBILE);

        Outcome wrong = new Outcome();
        // Putting x in front makes the code wrong; the failure's message is checked and no account
        // may be stored.
        new PasswordLoginTask(activity, GAME, USER_TYPE, null, MOBILE, "x" + code, wrong).execute();
        Object[] error = wrong.await();
        assertEquals("wrong SMS code", error[1]);
        assertNull(currentAccount());

        // The code is put back before the right try, so it is in smsCodes whatever the failed try
        // did to the map.
        server.smsCodes.put(MOBILE, code);
        Outcome outcome = new Outcome();
        new PasswordLoginTask(activity, GAME, USER_TYPE, null, MOBILE, code, outcome).execute();
        LoginResp resp = outcome.result();
        // An SMS login gets loginType 7 on the server.
        assertEquals(7, server.users.get(resp.uid).loginType);
        assertEquals(resp.uid, currentAccount().userId);

        // before it pays, the account (a number without a password) sets its password
        new SecurityStateTask(activity, new MpayConfig(), GAME, USER_TYPE, null, currentAccount(), 3).execute();
        // The check has no callback; the loop runs up to 500 times until the check starts an
        // activity, which must be the set-password page.
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Outcome.run();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ActivityLauncher.ActivityType.MobileSetPassActivity, IntentData.getActivityClass(next));
    }

    @Test
    public void aCreatedAccountLogsInWithItsPassword() throws Exception {
        Outcome outcome = new Outcome();
        // as the create-account pages start it: the account name and the password as typed
        new CreateAccountTask(activity, GAME, USER_TYPE, null, "li@163.com", "secret1", outcome).execute();
        LoginResp created = outcome.result();
        // A created account gets loginType 1 on the server.
        assertEquals(1, server.users.get(created.uid).loginType);

        // The same Outcome is reused: a wrong password fails with its message, and then the right
        // one logs in the created uid and stores it as the current account.
        new PasswordLoginTask2(activity, GAME, USER_TYPE, null, "li@163.com", "secret2", null, null, false, outcome).execute();
        assertEquals("wrong account or password", outcome.await()[1]);
        new PasswordLoginTask2(activity, GAME, USER_TYPE, null, "li@163.com", "secret1", null, null, false, outcome).execute();
        assertEquals(created.uid, ((LoginResp) outcome.result()).uid);
        assertEquals(created.uid, currentAccount().userId);
    }

    @Test
    public void tokenLoginEndsWithLogout() throws Exception {
        LoginResp login = guestLogin();
        Outcome outcome = new Outcome();
        // The auto login uses the stored account's token and gets back the guest's uid.
        new AutoLoginTask(activity, GAME, USER_TYPE, currentAccount(), true, outcome, null).execute();
        assertEquals(login.uid, ((LoginResp) outcome.result()).uid);

        AccountRecord account = currentAccount();
        // The loop waits until the server's token for the user is null, which is what the cleanup
        // does to the session.
        new LoginInfoCleanupTask(activity, GAME, USER_TYPE, account, false).execute();
        for (int i = 0; i < 1000 && server.users.get(login.uid).token != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(server.users.get(login.uid).token);

        // The record was read before the cleanup, so its token is the one the server cleared, and
        // the login fails with ERR_LOGOUT.
        new AutoLoginTask(activity, GAME, USER_TYPE, account, true, outcome, null).execute();
        assertEquals(TaskCallback.TaskError.ERR_LOGOUT, outcome.await()[0]);
    }

    @Test
    public void noServerIsANetworkError() throws Exception {
        // With the server stopped before the task runs, the request cannot connect, and the error
        // must report itself as a network error.
        server.stop();
        Outcome outcome = new Outcome();
        new AccountLoginTask(activity, GAME, USER_TYPE, outcome).execute();
        assertTrue(((TaskCallback.TaskError) outcome.await()[0]).isNetworkError());
    }

    @Test
    public void idVerifyNamesTheRejectedField() throws Exception {
        guestLogin();
        AtomicReference<Object> result = new AtomicReference<>();
        IdVerifyTask.IdVerifyCallback callback = new IdVerifyTask.IdVerifyCallback() {
            @Override
            public void onVerified(RealnameInfoResponse resp) {
                result.set(resp);
            }

            @Override
            public void onVerifyFailed(TaskCallback.TaskError error, String message, IdVerifyTask.InvalidField field) {
                result.set(field);
            }
        };
        // An id number of 12345 is refused, and the callback names ID_NUM as the field at fault.
        new IdVerifyTask(activity, GAME, USER_TYPE, "Li Lei", "12345", "CN", null, null, callback).execute();
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getAndSet(null) both reads the field and clears the holder, so the next wait loop starts
        // empty.
        assertEquals(IdVerifyTask.InvalidField.ID_NUM, result.getAndSet(null));

        // An 18-character id is accepted, and the response says needAas is false.
        new IdVerifyTask(activity, GAME, USER_TYPE, "Li Lei", "11010120000101001X", "CN", null, null, callback).execute();
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(((RealnameInfoResponse) result.getAndSet(null)).needAas);

        // the real-name page's update of the logged-in account
        AccountRecord account = currentAccount();
        // Name and id number are given by the setters before execute; success stores the response,
        // and any other callback stores a message, so the casts below fail if it did not succeed.
        new RealnameInfoTask(activity, GAME, USER_TYPE, account.userId, account.token, "CN", null, null, new RealnameInfoTask.RealnameInfoCallback() {
            @Override
            public void onListResult(String msg, List<Integer> list) {
                result.set(msg);
            }

            @Override
            public void onInfoResult(String msg, String info) {
                result.set(msg);
            }

            @Override
            public void onSuccess(RealnameInfoResponse response) {
                result.set(response);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                result.set(message);
            }
        }).setRealname("Han Meimei").setIdNumber("110101199003074514").execute();
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            Outcome.run();
        }
        // The update comes back as an id_card verification, and the server now holds the new name
        // for the user.
        assertEquals("id_card", ((RealnameInfoResponse) result.get()).realnameType);
        assertEquals("Han Meimei", server.users.get(account.userId).realname);
    }

    @Test
    public void anOrderStaysUnpaid() throws Exception {
        guestLogin();
        Outcome outcome = new Outcome();
        // A fresh guest's query for order1 finds it not paid, with the reason unpaid.
        new PayQueryTask(activity, GAME, USER_TYPE, "order1", false, outcome).execute();
        OrderResponse order = outcome.result();
        assertFalse(order.isSuccess());
        assertEquals("unpaid", order.reason);
    }

    /** The game's session with the server: its login rules and common config, as mpay fetches them before a page. */
    private void session() throws InterruptedException {
        // MpayApi is initialised first; then the permission request with no permission items runs
        // the session setup and calls back when it is ready.
        MpayApi.getInst().init(activity, GAME, USER_TYPE, new MpayConfig());
        AtomicReference<Boolean> done = new AtomicReference<>();
        ServiceLocator.getInstance().requestPermissions(activity, GAME, USER_TYPE, new MpayConfig(), () -> done.set(true),
                new PermissionUtils.PermissionItem[0], null, null);
        for (int i = 0; i < 1000 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Waits up to about 10 seconds and fails with this message if the callback never came.
        assertNotNull("the session was not ready", done.get());
    }

    @Test
    public void theSessionKeepsTheLoginRules() throws Exception {
        session();
        // The rules are read back from storage for the game: two entrances, the second of type 7.
        LoginConfigResponse rules = LoginConfigResponse.load(activity, GAME);
        assertEquals(2, rules.entrances.size());
        assertEquals(7, rules.entrances.get(1).type);
    }

    @Test
    public void thirdPartyLoginsKeepTheChannelsAccount() throws Exception {
        Outcome outcome = new Outcome();
        // The QQ credential is parsed from the JSON the channel gives: openid, access_token and
        // expires_in.
        OpenIdLoginTask.OpenIdCredential qq = OpenIdLoginTask.parseCredential(new JSONObject()
                .put("openid", "qq-1").put("access_token", "qq-token").put("expires_in", "600"));
        TapTapLoginTask.TapTapLoginParams tapTap = new TapTapLoginTask.TapTapLoginParams();
        tapTap.openId = "tap-1";
        tapTap.kid = "kid";
        tapTap.macKey = "mac";
        // Only the token, app id and user id are given; the other fields of the access token are
        // null.
        AccessToken facebook = new AccessToken("fb-token", "fb-app", "fb-1", null, null, null, null, null, null, null);
        // each channel's task, as its login page starts it, and the login type the server gives its account
        Object[][] logins = {
                {new OpenIdLoginTask(activity, GAME, USER_TYPE, null, qq, outcome), 10},
                {new TapTapLoginTask(activity, GAME, USER_TYPE, null, tapTap, outcome), 33},
                {new TokenLoginTask(activity, GAME, USER_TYPE, null, "yixin-code", outcome), 19},
                {new TokenLoginTask2(activity, GAME, USER_TYPE, null, "mowang-code", outcome), 23},
                {new ValidatedLoginTask(activity, GAME, USER_TYPE, null, "player#1", outcome).setCode("bn-code"), 18},
                {new WeixinLoginTask(activity, GAME, USER_TYPE, null, "wx-code", "wx-app", outcome), 9},
                {new GoogleLoginTask(activity, GAME, USER_TYPE, null, null, "google-code", outcome), 5},
                {new FacebookLoginTask(activity, GAME, USER_TYPE, null, "fb-1", facebook, outcome), 4},
        };
        // One Outcome serves every login in turn; each login replaces the current account, so the
        // stored loginType and token must match the login just made.
        for (Object[] login : logins) {
            ((BaseLoginTask) login[0]).execute();
            LoginResp resp = outcome.result();
            assertEquals(login[1], server.users.get(resp.uid).loginType);
            assertEquals(login[1], currentAccount().loginType);
            assertEquals(resp.token, currentAccount().token);
        }

        // a channel that handed no credential is refused before the server is asked
        int calls = server.server.requests().size();
        // A null credential fails with ERR_DEFAULT, and the server's request count is unchanged,
        // so no request was sent.
        new OpenIdLoginTask(activity, GAME, USER_TYPE, null, null, outcome).execute();
        assertEquals(TaskCallback.TaskError.ERR_DEFAULT, outcome.await()[0]);
        assertEquals(calls, server.server.requests().size());
    }

    @Test
    public void theUserCentreShowsTheAccountsEntriesAndMessages() throws Exception {
        session();
        LoginResp guest = guestLogin();
        Outcome outcome = new Outcome();
        // the centre's grid, kept for its next opening
        new LoadLinksTask(activity, GAME, USER_TYPE, outcome).execute();
        StorageResp links = outcome.result();
        // The first grid entry is guest_bind, and the pref store keeps two entries under the
        // guest's uid for the next opening.
        assertEquals("guest_bind", links.accountStore.entries.get(0).key);
        assertEquals(2, new StorageManager2(activity, GAME).getPrefStore().getEntries(guest.uid).entries.size());

        // a deposit from the centre first checks the account's security state: a guest goes on, once
        AtomicInteger verified = new AtomicInteger();
        // A guest passes the check: onVerified must fire exactly once.
        new SecurityStateTask(activity, new MpayConfig(), GAME, USER_TYPE, new SecurityStateTask.SecurityCallback() {
            @Override
            public void onVerified() {
                verified.incrementAndGet();
            }

            @Override
            public void onLogout() {
            }
        }, currentAccount(), 13).execute();
        // A fixed 100 rounds with no early exit, so a second onVerified would still be counted.
        for (int i = 0; i < 100; i++) {
            Outcome.run();
        }
        assertEquals(1, verified.get());

        // the mailbox: the newest messages for the badge, kept for the mailbox page, read once it has been seen
        server.messages.put(guest.uid, List.of(new JSONObject().put("id", "m1").put("title", "Welcome").put("date", 1)));
        // PREFETCH_HISTORY gets the message from the server, FETCH_HISTORY_LOCAL reads the stored
        // copy, and UPLOAD_STATE returns it with readState 1.
        new FetchMessagesTask(activity, GAME, USER_TYPE, FetchMessagesTask.FetchType.PREFETCH_HISTORY, outcome).execute();
        assertEquals("Welcome", ((List<MessageRecord>) outcome.result()).get(0).title);
        new FetchMessagesTask(activity, GAME, USER_TYPE, FetchMessagesTask.FetchType.FETCH_HISTORY_LOCAL, outcome).execute();
        assertEquals("m1", ((List<MessageRecord>) outcome.result()).get(0).messageId);
        new FetchMessagesTask(activity, GAME, USER_TYPE, FetchMessagesTask.FetchType.UPLOAD_STATE, outcome).execute();
        assertEquals(1, ((List<MessageRecord>) outcome.result()).get(0).readState);

        // the appeal page of the anti-addiction notice, for this account
        new ThirdPartyLoginTask(activity, GAME, USER_TYPE, "aas", outcome).execute();
        // The token field carries the appeal page URL, built from the server URL, the user_id and
        // scene=aas.
        assertEquals(server.url() + "/pages/appeal?user_id=" + guest.uid + "&scene=aas", ((TokenResp) outcome.result()).token);

        // closing the centre refreshes an unverified account's real-name state (verified meanwhile on the web)
        server.users.get(guest.uid).realnameVerified = true;
        AtomicReference<com.netease.mpay.server.response.AccountInfoResp> status = new AtomicReference<>();
        // The background status check sees the verification made on the server and also updates
        // the stored account's realnameEnabled.
        new RealnameStatusTask(activity, GAME, USER_TYPE, RealnameStatusTask.TaskType.REALNAME_STATUS_IN_BACKGROUND, new RealnameStatusTask.StatusCallback() {
            @Override
            public void onStatusResult(com.netease.mpay.server.response.AccountInfoResp response) {
                status.set(response);
            }

            @Override
            public void onStatusError(TaskCallback.TaskError error, String message) {
            }
        }).execute();
        for (int i = 0; i < 500 && status.get() == null; i++) {
            Outcome.run();
        }
        assertTrue(status.get().verified);
        assertTrue(currentAccount().realnameEnabled);
    }

    @Test
    public void theDevicesAccountsAreBackedUpAndComeBackOnTheFirstOpen() throws Exception {
        // Restoring is switched on at the server before anything runs, so the first session can
        // bring the backup back.
        server.restoreEnabled = true;
        guestLogin();
        // the server holds this device's backup: a guest, a mobile account and a QQ account (which the game does not offer)
        String device = new StorageManager2(activity, GAME).getAccountInfoStore().getAccount().deviceId;
        // The backup is keyed by the stored device id; type 10 is the QQ account that must not
        // come back.
        server.backups.put(device, new JSONObject().put("guest_account", "guest-udid").put("account_list", new JSONArray()
                .put(new JSONObject().put("uid", "mobile-1").put("type", 7).put("clientUsername", MOBILE))
                .put(new JSONObject().put("uid", "qq-1").put("type", 10).put("clientUsername", "qq"))));

        // the app's first open: the backup comes back
        session();
        // Polls until the mobile account appears in the store, up to 500 rounds.
        for (int i = 0; i < 500 && new StorageManager2(activity, GAME).getAccountStore().getAccount("mobile-1") == null; i++) {
            Outcome.run();
        }
        StorageManager2 storage = new StorageManager2(activity, GAME);
        assertEquals(MOBILE, storage.getAccountStore().getAccount("mobile-1").userName);
        assertNull(storage.getAccountStore().getAccount("qq-1"));
        // The guest account's uuid from the backup is restored as well.
        assertEquals("guest-udid", storage.getGuestStore().getUuid());

        // a later start of the app (a new process) backs the accounts up again
        java.lang.reflect.Field once = SessionRefreshTask.class.getDeclaredField("sRunOnce");
        // Resetting sRunOnce lets the session refresh run again as it would in a new process; the
        // backups are cleared so the wait below ends only on a new upload.
        once.setAccessible(true);
        once.set(null, false);
        server.backups.clear();
        session();
        for (int i = 0; i < 500 && !server.backups.containsKey(device); i++) {
            Outcome.run();
        }
        JSONObject backup = server.backups.get(device);
        assertEquals("guest-udid", backup.getString("guest_account"));
        // The new backup keeps the restored guest uuid and lists mobile-1.
        assertTrue(backup.getJSONArray("account_list").toString().contains("\"uid\":\"mobile-1\""));
    }

    @Test
    public void theLinkPartTurnsTheRelatedLoginOnAndOffAndTheNumberIsReported() throws Exception {
        // Seven days is the window within which the device's number is reported only once.
        server.snsapiMobileUploadDays = 7;
        LoginResp guest = guestLogin();
        session();
        // the link part's pages ask mpay's handler: the login guide's switch turns the related login on
        AtomicReference<Object> done = new AtomicReference<>();
        RelatedLoginCallback callback = new RelatedLoginCallback() {
            @Override
            public void onSuccess(Object result) {
                done.set(result);
            }

            @Override
            public void onFailure(int code, String message) {
                done.set(message);
            }
        };
        // true with the source guide_in_login turns the related login on; the server then holds 1
        // for the guest and the stored account's flag is set.
        MobileLinkManager.getInstance().relatedLoginHandler.updateRelatedLoginStatus(true, "guide_in_login", activity, callback);
        for (int i = 0; i < 500 && done.get() == null; i++) {
            Outcome.run();
        }
        assertEquals(1, (int) server.relatedLogin.get(guest.uid));
        assertTrue(currentAccount().relatedLogin);

        // the user centre's switch turns it off once the player confirms
        done.set(null);
        // Turning it off from user_center shows a confirm dialog, and only its positive button
        // lets the change go through.
        MobileLinkManager.getInstance().relatedLoginHandler.updateRelatedLoginStatus(false, "user_center", activity, callback);
        Outcome.click(Outcome.dialogWith(R.id.netease_mpay__alert_positive).findViewById(R.id.netease_mpay__alert_positive));
        for (int i = 0; i < 500 && done.get() == null; i++) {
            Outcome.run();
        }
        assertEquals(0, (int) server.relatedLogin.get(guest.uid));
        assertFalse(currentAccount().relatedLogin);
        // turned on elsewhere (another device): the link part's sync after a phone check brings the account's state
        server.relatedLogin.put(guest.uid, 1);
        // After the server's value is set back to 1 behind the client's back, the sync brings the
        // stored flag back to true.
        MobileLinkManager.getInstance().relatedLoginHandler.syncUserRelatedLoginInfo();
        for (int i = 0; i < 500 && !currentAccount().relatedLogin; i++) {
            Outcome.run();
        }
        assertTrue(currentAccount().relatedLogin);

        // the carrier's number of the device (a prefetch found it) is reported after a login, once within the days
        OnePassLoginMgr.getInstance().setSnsapiMobile(MOBILE);
        new UserInfoRefreshTask(activity, GAME, USER_TYPE).execute();
        StorageManager2 storage = new StorageManager2(activity, GAME);
        // Waits until the stored record has an upload time, the sign that the number was reported.
        for (int i = 0; i < 500 && storage.getPrefStore().getSnsapiMobileRecord().uploadTime == 0; i++) {
            Outcome.run();
        }
        // remove both checks the reported number and empties the slot, so a second report would
        // show up again.
        assertEquals(MOBILE, server.reportedMobiles.remove(guest.uid));
        new UserInfoRefreshTask(activity, GAME, USER_TYPE).execute();
        // A fixed 50 rounds, then no new report may be there: within the seven days the number is
        // reported only once.
        for (int i = 0; i < 50; i++) {
            Outcome.run();
        }
        assertFalse(server.reportedMobiles.containsKey(guest.uid));
    }
}
