/*
 * Drives three server-call tasks that stop for the user, against a local MpayServer under
 * Robolectric, answering each dialog through Outcome's helpers. Each test points ServerAddress at
 * a server, starts a task with execute(), clicks a dialog button by its id, then runs the main
 * looper until a callback or an Outcome holds a value. The first test switches the API prefix
 * between a socket that does not speak HTTP and the real server. The second sets the queue address
 * through a saved-state Bundle. The third checks that a login for another account is stored only
 * after the user agrees.
 */
package com.netease.mpay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.R;
import com.netease.mpay.SdkStateBundle;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.task.core.TaskCallback;

import localserver.MpayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

/** The steps of a server call that wait for the user: try again, the server's queue, a login of another account. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {
    private static final String USER_TYPE = "netease";
    /**
     * The nano-time suffix gives each test instance a game id that earlier tests in the same JVM
     * did not use.
     */
    private final String GAME = "dhxy" + System.nanoTime();
    private MpayServer server;
    private FragmentActivity activity;

    @Before
    public void start() throws Exception {
        server = new MpayServer();
        // Set before init so that every call goes to the local server; the first test replaces the
        // prefix later and restores it.
        ServerAddress.setApiPrefix(server.url());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MpayApi.getInst().init(activity, GAME, USER_TYPE, new MpayConfig());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The user clicks the button of the dialog the app shows. */
    private static void click(int id) throws InterruptedException {
        // Waits up to 500 looper runs for a showing dialog that holds the id, then clicks after
        // Outcome.click's 1.1 s idle, which keeps the click outside the app's one-second repeat
        // guard.
        Outcome.click(Outcome.dialogWith(id).findViewById(id));
    }

    @Test
    public void aSessionRefreshThatCannotReachTheServerAsksToTryAgain() throws Exception {
        // a port that answers, but not in HTTP
        try (ServerSocket notHttp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Answers each connection with a line that is not an HTTP response; once the
            // try-with-resources closes notHttp, accept throws and the thread returns.
            Thread answers = new Thread(() -> {
                while (true) {
                    try (Socket socket = notHttp.accept(); OutputStream out = socket.getOutputStream()) {
                        out.write("not http\r\n\r\n".getBytes());
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            answers.start();
            ServerAddress.setApiPrefix("http://127.0.0.1:" + notHttp.getLocalPort());
            AtomicReference<Object> refreshed = new AtomicReference<>();
            SessionRefreshTask.SessionRefreshCallback callback = new SessionRefreshTask.SessionRefreshCallback() {
                @Override
                public void onRefreshed(SessionRefreshTask.SessionRefreshResult result) {
                    refreshed.set(result);
                }

                @Override
                public void onRefreshFailed(SessionRefreshTask.ErrorType error, String message, SessionRefreshTask.SessionRefreshResult result) {
                    refreshed.set(error);
                }
            };
            // the refresh the session manager runs in the background (no one waits for it): the user may try again
            new SessionRefreshTask(activity, GAME, null, null, callback, true).execute();
            click(R.id.netease_mpay__alert_negative);
            for (int i = 0; i < 500 && refreshed.get() == null; i++) {
                Outcome.run();
            }
            assertEquals(SessionRefreshTask.ErrorType.ReadServerError, refreshed.getAndSet(null));

            new SessionRefreshTask(activity, GAME, null, null, callback, true).execute();
            // Waiting for the dialog first means the failed call against the non-HTTP port showed
            // it; only then does the prefix move, so the retry reaches MpayServer.
            Outcome.dialogWith(R.id.netease_mpay__alert_positive);
            ServerAddress.setApiPrefix(server.url());
            click(R.id.netease_mpay__alert_positive);
            for (int i = 0; i < 500 && refreshed.get() == null; i++) {
                Outcome.run();
            }
            // A SessionRefreshResult here, rather than an ErrorType, shows that the retry
            // succeeded.
            assertEquals(2, ((SessionRefreshTask.SessionRefreshResult) refreshed.get()).serverUserInfo.entrances.size());
        }
    }

    @Test
    public void aBusyServerQueuesTheLoginUntilItsTurn() throws Exception {
        // the queue's address, as an activity's saved state carries it
        Bundle state = new Bundle();
        // Saving the state and then overwriting "const7" in the Bundle before restoring it points
        // the queue calls at the local server.
        SdkStateBundle.saveState(state);
        state.putString("const7", server.url());
        SdkStateBundle.restoreState(activity, state);

        server.queueAhead = 2;
        Outcome outcome = new Outcome();
        new AccountLoginTask(activity, GAME, USER_TYPE, outcome).execute();
        LoginResp login = outcome.result();
        assertEquals(login.uid, new StorageManager2(activity, GAME).getAccountStore().getCurrentAccount().userId);
        // Counts every /queue request the server saw: three for two players ahead.
        assertEquals(3, server.server.requests().stream().filter(r -> r.path.equals("/queue")).count());

        // the player leaves the queue: the login ends with the server's answer
        server.queueAhead = 1000;
        new AccountLoginTask(activity, GAME, USER_TYPE, outcome).execute();
        Outcome.click(Outcome.dialogWith(R.id.netease_mpay__queue_board_wait_number_item).findViewById(R.id.netease_mpay__alert_positive));
        assertEquals("the server is busy", outcome.await()[1]);
    }

    @Test
    public void aLoginOfAnotherAccountThanTheOneAskedForGoesOnOnlyIfThePlayerAgrees() throws Exception {
        OpenIdLoginTask.OpenIdCredential qq = OpenIdLoginTask.parseCredential(new JSONObject()
                .put("openid", "qq-2").put("access_token", "qq-token").put("expires_in", "600"));
        Outcome outcome = new Outcome();
        // Names an account other than the one the credential logs in, so the task asks the user
        // before going on.
        BaseLoginTask.LoginOptions forAnother = new BaseLoginTask.LoginOptions("another-account", false);
        new OpenIdLoginTask(activity, GAME, USER_TYPE, forAnother, qq, outcome).execute();
        // Refusing ends in ERR_DEFAULT, and no account is saved as the current one.
        click(R.id.netease_mpay__alert_negative);
        assertEquals(TaskCallback.TaskError.ERR_DEFAULT, outcome.await()[0]);
        assertEquals(null, new StorageManager2(activity, GAME).getAccountStore().getCurrentAccount());

        new OpenIdLoginTask(activity, GAME, USER_TYPE, forAnother, qq, outcome).execute();
        // Agreeing completes the login, which is then stored as the current account.
        click(R.id.netease_mpay__alert_positive);
        LoginResp login = outcome.result();
        assertTrue(login.isAnotherAccount("another-account"));
        assertEquals(login.uid, new StorageManager2(activity, GAME).getAccountStore().getCurrentAccount().userId);
    }
}
