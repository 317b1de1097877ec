package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The game as it starts: its activity, and the calls that reach its script. */
public class Game {
    public final AppActivity activity;
    private final BlockingQueue<String[]> script = new LinkedBlockingQueue<>();

    /** Starts the game and waits until the UniSDK's init is reported. */
    public Game() throws InterruptedException {
        this(SdkMgr.CHANNELS[0]);
    }

    /**
     * Starts the game as a build whose login channel is the given one in place of the netease channel (a third-party
     * login channel's build: the plug-ins that step aside for the netease channel take their own paths there).
     */
    public Game(String loginChannel) throws InterruptedException {
        // a new app in the same test process: mpay's sessions, its in-memory stores (an earlier app's device, login rules
        // and accounts, of another server) and the skin plug-in's waiting callbacks start empty, as in a new process (an
        // earlier app's callback, whose finish its emptied main looper dropped, would run with this app's and start a
        // session of the old app's), and so do the anti-addiction clients
        com.netease.mpay.AccountSessionManager.clearInstance();
        try {
            java.lang.reflect.Field managers = com.netease.mpay.storage.store.StorageManager2.class.getDeclaredField("managers");
            managers.setAccessible(true);
            ((java.util.Map<?, ?>) managers.get(null)).clear();
            java.lang.reflect.Field callbacks = com.netease.ntunisdk.ngplugin.PluginManager.class.getDeclaredField("skinCallbackList");
            callbacks.setAccessible(true);
            ((java.util.List<?>) callbacks.get(com.netease.ntunisdk.ngplugin.PluginManager.getInstance("Mpay"))).clear();
            // and the login channels' availability (an SDK's app key, which the game sets, counts)
            java.lang.reflect.Field loginChannels = com.netease.mpay.server.response.LoginChannel.class.getDeclaredField("channelCache");
            loginChannels.setAccessible(true);
            loginChannels.set(null, null);
            // the anti-addiction engines, mpay's choice between them, the client's tracker of activities and its toasts'
            // queue (set up once a process, on the main looper that each test empties)
            com.netease.ntunisdk.aas.AntiAddiction.getInstance().onGameQuit();
            com.netease.mpay.aas.origin.AntiAddiction.getInstance().onGameQuit();
            java.lang.reflect.Field proxy = com.netease.mpay.aas.AASProxy.class.getDeclaredField("instance");
            proxy.setAccessible(true);
            proxy.set(null, null);
            com.netease.ntunisdk.aas.wigdet.ActivityTracker.getInstance().reset(null);
            java.lang.reflect.Field toasts = com.netease.ntunisdk.aas.wigdet.toast.ToastManager.class.getDeclaredField("queue");
            toasts.setAccessible(true);
            toasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Cocos2dxHelper.setScriptListener((function, value) -> script.add(new String[]{function, value}));
        String[] channels = SdkMgr.CHANNELS.clone();
        int at = java.util.Arrays.asList(channels).indexOf(loginChannel);
        SdkMgr.CHANNELS[at] = "";
        SdkMgr.CHANNELS[0] = loginChannel;
        try {
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        } finally {
            System.arraycopy(channels, 0, SdkMgr.CHANNELS, 0, channels.length);
        }
        // Second-level channels may call the script while they init, before the login channel's init is reported.
        String[] call;
        do {
            call = script.poll(5, TimeUnit.SECONDS);
            assertNotNull("no onFinishInit", call);
        } while (!"onFinishInit".equals(call[0]));
        assertEquals("0", call[1]);
    }

    public GamerInterface sdk() {
        return SdkMgr.getInst();
    }

    /** The next script call's value, which must be to function, within 5 seconds. */
    public String next(String function) throws InterruptedException {
        String[] call = script.poll(5, TimeUnit.SECONDS);
        assertNotNull("no " + function, call);
        assertEquals(function, call[0]);
        return call[1];
    }

    /**
     * Logs in as the game's login channel does (netease: mpay's login screen, a guest or the saved account, against
     * the stand-in account server); the value of the game's onLoginDone.
     */
    public String login() throws Exception {
        return com.netease.ntunisdk.NeteaseLogin.login(this);
    }

    /**
     * Waits until both anti-addiction clients' network threads have run what they were given, while the test's AAS
     * server still answers: a request that meets a stopped server retries every 10 s on that one thread, and the next
     * test's requests would wait behind it.
     */
    public static void awaitAntiAddictionRequests() throws Exception {
        for (Class<?> client : new Class<?>[]{com.netease.ntunisdk.aas.AntiExecutor.class, com.netease.mpay.aas.origin.AntiExecutor.class}) {
            java.lang.reflect.Field executor = client.getDeclaredField("executor");
            executor.setAccessible(true);
            CountDownLatch ran = new CountDownLatch(1);
            ((java.util.concurrent.Executor) executor.get(null)).execute(ran::countDown);
            ran.await(30, TimeUnit.SECONDS);
        }
    }

    /** The next script call within the time, null for none. */
    public String[] poll(long millis) throws InterruptedException {
        return script.poll(millis, TimeUnit.MILLISECONDS);
    }
}
