/*
 * Exercises PluginManagerProxy against a local dynamic-text server and a skin zip whose package is
 * presented as parsed with a known signature. loadSkin is shared by the tests: it registers the
 * parsed package, calls initPlugin with a SkinCheckInfo, waits for the load callback, and reports
 * whether getProxyActivity now returns a ProxyActivity. Proxies are fetched by name, so each test
 * uses its own name, and state loaded under one name stays apart from another.
 */
package com.netease.ntunisdk.ngplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.core.PluginFile;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;
import com.netease.ntunisdk.ngplugin.skin.ProxyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;

/** The plug-in manager: the channel's text server, dynamic texts, and skin packages with their checks. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    /**
     * The parsed package is signed with these bytes. Their lowercase MD5 hex is the signature the
     * check accepts.
     */
    private static final byte[] CERT = {1, 2, 3};

    @Test
    public void dynamicTextsAndCheckedSkins() throws Exception {
        // The reply's app_name text echoes the lang and project parameters, so "dynamic zh_CN
        // proj" shows that both were sent.
        LocalServer server = new LocalServer().on("/dynamic_text", r -> LocalServer.Response.json(200,
                new JSONObject().put("texts", new JSONObject().put("app_name", "dynamic " + r.params.get("lang")
                        + " " + r.params.get("project"))).toString()));
        Game game = new Game();
        game.sdk().setPropStr("DYNAMIC_TEXT_DOMAIN", server.url());
        game.sdk().ntInit(code -> { });
        // After ntInit, the text-server flag holds the DYNAMIC_TEXT_DOMAIN value.
        assertEquals(server.url(), PluginConstant.TEXT_SERVER_FLAG);
        Activity activity = game.activity;
        PluginManagerProxy plugin = PluginManagerProxy.getInstance("Test");
        int appName = activity.getResources().getIdentifier("app_name", "string", activity.getPackageName());

        // without a skin file the app's resources serve; the dynamic texts come from the channel's text server
        plugin.initPlugin(activity, activity.getResources(), null, "", null, null);
        assertEquals("dhxy", plugin.getString(activity, appName));
        CountDownLatch texts = new CountDownLatch(1);
        plugin.registerDynamic(activity, "proj", "1.0", "g1", DynamicTextLanguage.ZH_CN, texts::countDown);
        assertTrue(texts.await(5, TimeUnit.SECONDS));
        // The server is stopped before the text is read, so the text comes from what
        // registerDynamic already fetched.
        server.stop();
        assertEquals("dynamic zh_CN proj", plugin.getString(activity, appName));
        // The game id given to registerDynamic is sent as app_id.
        assertEquals("g1", server.requests().get(0).params.get("app_id"));

        // a skin package that passes the check replaces the resources, and dialogs show on the skinned activity
        File zip = new File(activity.getCacheDir(), "skin.zip");
        Files.copy(getClass().getResourceAsStream("/ngplugin/skin.zip"), zip.toPath());
        assertTrue(loadSkin(plugin, activity, zip, md5(CERT)));
        // getId maps the app's resource id to the skin's id for the same name.
        int skinId = plugin.getId(appName);
        Activity skinned = plugin.getProxyActivity(activity);
        assertTrue(skinned instanceof ProxyActivity);
        assertEquals("com.netease.dhxy.skin", skinned.getResources().getResourcePackageName(skinId));
        // the dynamic texts stand over the skin's too
        assertEquals("dynamic zh_CN proj", skinned.getResources().getString(skinId));
        AlertDialog dialog = new AlertDialog.Builder(skinned).setMessage(skinned.getResources().getString(skinId)).show();
        assertTrue(dialog.isShowing());

        // a package signed by another is refused, and the app's resources serve
        assertFalse(loadSkin(PluginManagerProxy.getInstance("Other"), activity, zip, "00"));

        // the channel switches the text server by the game's host
        game.sdk().ntExtendFunc("{\"methodId\":\"updateConfig\",\"host\":\"api-os.example\"}");
        // Given this host, updateConfig sets the flag to "1".
        assertEquals("1", PluginConstant.TEXT_SERVER_FLAG);
    }

    @Test
    public void aCallbackToldWithoutSkinIsNotToldAgainByALaterLoad() throws Exception {
        Activity activity = new Game().activity;
        PluginManagerProxy plugin = PluginManagerProxy.getInstance("Once");
        AtomicInteger told = new AtomicInteger();
        // With no skin, the callback runs once before initPlugin returns.
        plugin.initPlugin(activity, activity.getResources(), null, "", null, told::incrementAndGet);
        assertEquals(1, told.get());

        File zip = new File(activity.getCacheDir(), "skin.zip");
        Files.copy(getClass().getResourceAsStream("/ngplugin/skin.zip"), zip.toPath());
        assertTrue(loadSkin(plugin, activity, zip, md5(CERT)));
        // The later load reports through its own callback in loadSkin, and the first callback
        // stays at 1.
        assertEquals(1, told.get());
    }

    @Test
    public void aSkinFileWithoutItsPackageFailsWithoutACheck() throws Exception {
        Activity activity = new Game().activity;
        File zip = new File(activity.getCacheDir(), "skin.zip");
        Files.copy(getClass().getResourceAsStream("/ngplugin/skin.zip"), zip.toPath());
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean loaded = new AtomicBoolean(true);
        // No parsed package info is registered for absent.pkg, so the load answers false and no
        // SkinCheckInfo is given.
        new PluginFile("Absent").init(activity, zip.getPath(), "absent.pkg", null, null, (ok, info) -> {
            loaded.set(ok);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(loaded.get());
    }

    @Test
    public void aColourMissingBeforeAnyContextIsNull() {
        // Without any context set, a colour the proxy cannot resolve comes back as null.
        assertNull(PluginManagerProxy.getInstance("Unattached").getColor(0x7f000000));
    }

    /** Loads the skin of the zip, whose package Android would parse as signed by CERT; whether it applies. */
    private static boolean loadSkin(PluginManagerProxy plugin, Activity activity, File zip, String signature)
            throws Exception {
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = "com.netease.dhxy.skin";
        // Version code 600 and name 5.19.0 are set against the 500 and 5.19.0 given to
        // SkinCheckInfo below.
        parsed.versionCode = 600;
        parsed.versionName = "5.19.0";
        parsed.signatures = new Signature[]{new Signature(CERT)};
        // Robolectric does not parse packages: the test gives what Android's parser gives
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(
                new File(activity.getFilesDir(), "ngplugin/skin/test.pkg").getPath(), parsed);
        CountDownLatch loaded = new CountDownLatch(1);
        plugin.initPlugin(activity, activity.getResources(), "test.pkg", zip.getPath(),
                new SkinCheckInfo(500, "5.19.0", new String[]{signature}, true), loaded::countDown);
        // Waits up to 50 rounds of 100 ms, about 5 seconds. Each round runs the main looper's
        // tasks so that a callback queued there can run.
        for (int i = 0; i < 50 && loaded.getCount() > 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, loaded.getCount());
        return plugin.getProxyActivity(activity) instanceof ProxyActivity;
    }

    private static String md5(byte[] cert) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
            // Each digest byte becomes two lowercase hex digits, so a byte 0x0a gives "0a" and the
            // 16-byte MD5 gives 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
