/*
 * Checks the unifix_extras calls that answer a web page. A WebView SdkBase is added under the
 * ngwebview channel, and it queues every NGWebViewCallbackToWeb call it receives. scene runs the
 * main looper and returns the first queued call for a given scene, dropping the others. The tests
 * cover ufApkInfo's hash, the cooldown before ufSdkInfo, and a ufPatch that downloads a diff,
 * applies it and starts the installer.
 */
package com.netease.ntunisdk.unifix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import localserver.UnifixServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** unifix_extras answers the game's web page through the web view channel's NGWebViewCallbackToWeb. */
@RunWith(RobolectricTestRunner.class)
public class SdkUnifixExtrasTest {
    private UniFixGame game;
    /**
     * WebView.extendFunc fills this queue and scene drains it; being a blocking queue lets scene
     * wait 50 ms per poll.
     */
    private final BlockingQueue<JSONObject> web = new LinkedBlockingQueue<>();

    /** The web view channel, which the app does not hold: it takes what is sent to the page. */
    private class WebView extends SdkBase {
        WebView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void extendFunc(String json) {
            try {
                JSONObject call = new JSONObject(json);
                // Calls with any other methodId are ignored, so only replies meant for the page
                // are queued.
                if ("NGWebViewCallbackToWeb".equals(call.optString("methodId"))) {
                    web.add(call);
                }
            } catch (Exception e) {
                // Unparseable JSON is turned into an AssertionError, which is thrown from
                // extendFunc to whoever called it.
                throw new AssertionError(e);
            }
        }

        /**
         * The remaining SdkBase methods have empty bodies. getChannel gives "ngwebview", the same
         * name the instance is stored under below.
         */
        public void init(OnFinishInitListener listener) { }
        public void login() { }
        public void logout() { }
        public void upLoadUserInfo() { }
        public void openManager() { }
        public void checkOrder(OrderInfo orderInfo) { }
        public String getChannel() { return "ngwebview"; }
        public String getLoginSession() { return ""; }
        public String getLoginUid() { return ""; }
    }

    @Before
    public void start() throws Exception {
        game = new UniFixGame().start();
        ((SdkBase) SdkMgr.getInst()).getSdkInstMap().put("ngwebview", new WebView());
    }

    @After
    public void stop() {
        game.stop();
    }

    private JSONObject scene(String scene) throws InterruptedException {
        // Each round runs pending main looper work, then waits up to 50 ms. Calls for other scenes
        // are dropped for good, and after 10 s with no match the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JSONObject call = web.poll(50, TimeUnit.MILLISECONDS);
            if (call != null && scene.equals(call.optString("scene"))) {
                return call;
            }
        }
        throw new AssertionError("no " + scene);
    }

    @Test
    public void apkInfoAndSdkInfoWithTheCooldown() throws Exception {
        // "md5" selects the hash that is compared below with UnifixServer.md5 over the installed
        // APK's bytes.
        game.call("{\"methodId\":\"ufApkInfo\",\"algorithm\":\"md5\"}");
        JSONObject info = scene("apkInfo");
        File apk = new File(RuntimeEnvironment.getApplication().getPackageResourcePath());
        assertEquals(UnifixServer.md5(Files.readAllBytes(apk.toPath())), info.getString("hash"));
        assertEquals("com.netease.dhxy", info.getString("package"));
        assertEquals(1, info.getInt("versionCode"));
        // A second call within 3 s is dropped.
        game.call("{\"methodId\":\"ufSdkInfo\"}");
        // No web reply within 300 ms shows that the second call, made inside the 3 s window, was
        // dropped.
        assertNull(web.poll(300, TimeUnit.MILLISECONDS));
        // Sleeping 3 s on top of the 300 ms poll puts the next call past the cooldown.
        Thread.sleep(3000);
        game.call("{\"methodId\":\"ufSdkInfo\"}");
        // sdkInfo lists the supported hash algorithms as a JSON array, in this order.
        assertEquals("[\"md5\",\"xxh_64\"]", scene("sdkInfo").getJSONArray("algorithm").toString());
    }

    @Test
    public void patchIsDownloadedAppliedAndInstalled() throws Exception {
        // A package installer on the device.
        Intent view = new Intent(Intent.ACTION_VIEW).setType("application/vnd.android.package-archive");
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(installer, filter);

        byte[] old = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getPackageResourcePath()).toPath());
        // Cloning leaves old unchanged as the diff's source. Flipping the lowest bit of the last
        // byte makes the one-byte change that the patch must reproduce.
        byte[] newApk = old.clone();
        newApk[newApk.length - 1] ^= 1;
        // The diff from old to new is published as web.patch. The call passes its URL, MD5 and
        // size, along with the server as the eventurl.
        byte[] patch = UnifixServer.diff(old, newApk);
        String url = game.server.publishFile("web.patch", patch);
        game.call(new JSONObject().put("methodId", "ufPatch").put("eventurl", game.server.url())
                .put("patch", new JSONObject().put("url", url).put("md5", UnifixServer.md5(patch)).put("size", patch.length))
                .toString());
        // downloadEnd must be seen before patchEnd, because scene discards any scene it passes
        // over while waiting.
        assertEquals(0, scene("downloadEnd").getInt("result"));
        assertEquals(0, scene("patchEnd").getInt("result"));

        // The installer intent is started from the game activity itself, not from a separate
        // screen.
        Intent install = game.startedBy(game.activity);
        assertEquals("com.netease.dhxy.ufjl.fileprovider", install.getData().getAuthority());
        String name = install.getData().getLastPathSegment();
        // The patched APK lies in the app's external files dir ufjl, under the name that the
        // install URI ends with.
        File patched = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("ufjl"), name);
        assertArrayEquals(newApk, Files.readAllBytes(patched.toPath()));
    }
}
