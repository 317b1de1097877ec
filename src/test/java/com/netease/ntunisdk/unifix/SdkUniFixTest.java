/*
 * Runs the hot update against the UnifixServer that UniFixGame points the SDK at, reading the
 * script's callbacks through next in arrival order. Each test publishes what the server should
 * offer, if anything, then starts the game and drives it with ntExtendFunc calls. The tests cover
 * the startup check, a forced APK update from download to installer, the free-space refusal, the
 * custom check mode, data cleanup with process exit, and the plain game calls.
 */
package com.netease.ntunisdk.unifix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Environment;
import android.widget.ImageView;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SdkUniFixTest {
    /**
     * A fresh game is made before every test; its constructor also resets the SDK's property table
     * and starts a new server.
     */
    private UniFixGame game;

    @Before
    public void startServer() throws Exception {
        game = new UniFixGame();
    }

    @After
    public void stopServer() {
        game.stop();
    }

    @Test
    public void backgroundCheckAtInitFindsTheAppOnTheBaseVersion() throws Exception {
        // start only builds the AppActivity, and the background check at init then runs without
        // any game call.
        game.start();
        JSONObject patchEvent = game.next("unifixPatchEvent");
        assertEquals(1, patchEvent.getInt("type"));
        assertTrue(patchEvent.getBoolean("result"));
        LocalServer.Request query = null;
        // The last request to the uniconfig path wins, so if the query repeats, its latest body is
        // the one checked.
        for (LocalServer.Request request : game.server.server.requests()) {
            if (request.path.equals("/api/v1/project/dhxy/channel/netease/uniconfig")) {
                query = request;
            }
        }
        // query stays null if no such request was made, and the test then fails on this line.
        JSONObject asked = new JSONObject(query.text());
        assertEquals("com.netease.dhxy", asked.getString("bundle_identifier"));
        // Version code 1 is the app's current version, the same value the publish calls below give
        // as the old version.
        assertEquals(1, asked.getInt("base_version_code"));
        // The update states wait for the game's sdkInitFinish.
        game.call("{\"methodId\":\"sdkInitFinish\"}");
        // The three states must come in this order; next skips callbacks with other methodIds but
        // keeps them in seen.
        assertEquals(ShareCallbackCode.UPDATE_STARTED, game.next("unifix_state_callback").getInt("code"));
        assertEquals(ShareCallbackCode.UPDATE_QUERY_FINISHED, game.next("unifix_state_callback").getInt("code"));
        assertEquals(ShareCallbackCode.UPDATE_FINISHED, game.next("unifix_state_callback").getInt("code"));
    }

    @Test
    public void forcedUpdateIsDownloadedPatchedAndHandedToTheInstaller() throws Exception {
        // The app is signed, the device has room and a package installer.
        Signature signature = new Signature(new byte[]{1, 2, 3, 4});
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        SigningInfo signing = new SigningInfo();
        shadowOf(signing).setSignatures(new Signature[]{signature});
        // This signature is the certificate whose SHA-1 and MD5 are published below, so the
        // server's hashes match the installed app.
        shadowOf(pm).getInternalMutablePackageInfo("com.netease.dhxy").signingInfo = signing;
        // This is the same free space the storage test registers, but here the published sizes are
        // not enlarged, so the update fits.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallActivity");
        shadowOf(pm).addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addDataType("application/vnd.android.package-archive");
        shadowOf(pm).addIntentFilterForActivity(installer, apks);

        File apk = new File(RuntimeEnvironment.getApplication().getPackageResourcePath());
        byte[] newApk = Files.readAllBytes(apk.toPath());
        // Flipping the lowest bit of the last byte gives a new APK that differs by one byte, which
        // the final check compares in full.
        newApk[newApk.length - 1] ^= 1;
        byte[] cert = signature.toByteArray();
        // The arguments are, in order: the old APK, version code 1 and name "1.0", the
        // certificate's SHA-1 and MD5 in lowercase hex, the new bytes, and version code 2 and name
        // "1.1". overlay_installation is then set in the returned config.
        game.server.publish(apk, 1, "1.0", hex(MessageDigest.getInstance("SHA1").digest(cert)),
                hex(MessageDigest.getInstance("MD5").digest(cert)), newApk, 2, "1.1")
                .config.put("overlay_installation", 1);
        game.start();
        game.call("{\"methodId\":\"sdkInitFinish\"}");

        // The forced update opens the update screen, which downloads the diff, patches and checks the new APK.
        assertEquals(0, game.next("queryUpdateApkMatch").getInt("code"));
        Intent screen = game.startedBy(game.activity);
        assertEquals(UniFixPatchActivity.class.getName(), screen.getComponent().getClassName());
        UniFixPatchActivity patching = Robolectric.buildActivity(UniFixPatchActivity.class, screen).setup().get();
        // After setup, the screen must already show an image in unifixImageView.
        assertNotNull(((ImageView) patching.findViewById(id("unifixImageView"))).getDrawable());
        int code;
        // Before UPDATE_SUCCESS_APK, only the started, query finished and updating states are
        // allowed. next fails after 10 s if success never comes.
        while ((code = game.next("unifix_state_callback").getInt("code")) != ShareCallbackCode.UPDATE_SUCCESS_APK) {
            assertTrue(code == ShareCallbackCode.UPDATE_STARTED || code == ShareCallbackCode.UPDATE_QUERY_FINISHED
                    || code == ShareCallbackCode.UPDATING_APK);
        }
        // The install prompt is the latest dialog shown; clicking its positive button must make
        // the patch screen start the installer.
        Dialog installNow = ShadowDialog.getLatestDialog();
        installNow.findViewById(id("unifix__alert_positive")).performClick();

        Intent install = game.startedBy(patching);
        // The install intent carries a content URI under the update's own FileProvider authority.
        assertEquals("com.netease.dhxy.unifix.fileProvider", install.getData().getAuthority());
        // The patched file is named with the new version code 2 and must equal the new APK byte
        // for byte.
        File installed = new File(UniFixUtils.getNewApkDir(patching), "dhxy-2.apk");
        assertArrayEquals(newApk, Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void anUpdateLargerThanTheFreeSpaceIsNotStarted() throws Exception {
        // A diff and a new APK of 1.2 GB each, on a device with about 400 MB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        File apk = new File(RuntimeEnvironment.getApplication().getPackageResourcePath());
        game.server.publish(apk, 1, "1.0", "", "", Files.readAllBytes(apk.toPath()), 2, "1.1")
                .config.put("diff_size", 1200000000).put("new_apk_size", 1200000000);
        game.start();
        game.call("{\"methodId\":\"sdkInitFinish\"}");
        // The refusal arrives as queryUpdateApkMatch's errMsg, before any update screen would
        // open.
        assertEquals("storage_not_enough", game.next("queryUpdateApkMatch").getString("errMsg"));
    }

    private static int id(String name) {
        // getIdentifier looks the name up among ids of the package com.netease.dhxy and returns 0
        // if no such id exists.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.netease.dhxy");
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Formatter prints a negative byte as its unsigned value, so every byte takes exactly
            // two digits: -1 gives "ff" and 10 gives "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void customCheckTellsTheGameThatNothingIsToUpdate() throws Exception {
        game.start();
        // Setting is_unifix_default_update to 0 turns on the custom mode, the only mode in which
        // unifixCheckUpdate is answered without an errMsg, as the last test shows.
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixSetProp\",\"unifix_key\":\"is_unifix_default_update\",\"unifix_val\":0}");
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixCheckUpdate\",\"tag\":\"t1\"}");
        // No release for the app's version: nothing to update.
        JSONObject check = game.next("unifixCheckUpdate");
        // update_type 0 with a download_size of 0 is the answer when the server publishes no
        // release for the app's version.
        assertEquals(0, check.getInt("update_type"));
        assertEquals(0, check.getLong("download_size"));
    }

    @Test
    public void cleanupRemovesTheUpdateDataAndEndsTheProcess() throws Exception {
        game.start();
        File data = new File(RuntimeEnvironment.getApplication().getDir("uf_data", 0), "eb.info");
        Files.write(data.toPath(), "{}".getBytes());
        // An array cell lets the anonymous SecurityManager record the status; -1 means that no
        // exit has happened yet.
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so only exits are intercepted. checkExit records the
        // status and throws, which keeps System.exit from ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"cleanupData\",\"exitAfterCleanup\":true}");
            assertTrue(game.next("cleanupData").getBoolean("result"));
            // The exit can come after the cleanupData callback, so the loop polls every 20 ms for
            // up to 5 s.
            for (long end = System.currentTimeMillis() + 5000; exitStatus[0] < 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
        } finally {
            // The previous manager is restored even when an assert fails, so later tests run
            // without this one.
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        assertFalse(data.exists());
    }

    @Test
    public void gameCallsAreAnswered() throws Exception {
        game.start();
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixVersionInfo\"}");
        JSONObject info = game.next("unifixVersionInfo").getJSONObject("unifix_version_info_json");
        assertEquals(1, info.getInt("base_version_code"));
        // The version info reports the base version code and the level of the hot update code.
        assertEquals("1.5.4", info.getString("unifix_level"));

        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixSetProp\",\"unifix_key\":\"k\",\"unifix_val\":\"v\"}");
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixGetProp\",\"unifix_key\":\"k\",\"unifix_val\":\"\"}");
        assertEquals("v", game.next("unifixGetProp").getString("unifix_val"));

        // survive_time 5000 is accepted, while launch_repeated_crash_max_times 11 is expected to
        // be rejected with "invalid param".
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"setLaunchCrashRollbackConfig\",\"survive_time\":5000}");
        assertTrue(game.next("setLaunchCrashRollbackConfig").getBoolean("result"));
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"setLaunchCrashRollbackConfig\",\"launch_repeated_crash_max_times\":11}");
        assertEquals("invalid param", game.next("setLaunchCrashRollbackConfig").getString("errMsg"));

        // Outside the custom update mode a check is refused.
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixCheckUpdate\"}");
        assertFalse(game.next("unifixCheckUpdate").optString("errMsg").isEmpty());

        // unifixReset must report success even after the properties set above.
        game.call("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixReset\"}");
        assertTrue(game.next("unifixReset").getBoolean("result"));
    }
}
