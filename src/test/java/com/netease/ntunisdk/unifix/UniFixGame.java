package com.netease.ntunisdk.unifix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.content.res.AssetManager;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.Share.ShareFunc;

import localserver.UnifixServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The game with the hot update server stand-in: the app's asset unifix_debug_info (added as an asset overlay, the way
 * a debug build carries it) points the hot update at the server; then the game starts, and its script gets the
 * channels' calls.
 */
class UniFixGame {
    final UnifixServer server;
    AppActivity activity;
    private ActivityController<AppActivity> controller;
    private final BlockingQueue<JSONObject> calls = new LinkedBlockingQueue<>();
    final List<JSONObject> seen = new ArrayList<>();

    UniFixGame() throws Exception {
        // The hot update's settings live as long as the process; an exit ends them for good, as it ends the process.
        Field props = ShareFunc.class.getDeclaredField("propDict");
        props.setAccessible(true);
        props.set(null, new Hashtable<String, String>());
        server = new UnifixServer();
        File overlay = File.createTempFile("unifix_debug", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(overlay))) {
            out.putNextEntry(new ZipEntry("assets/unifix_debug_info"));
            out.write(server.url().getBytes());
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, overlay.getPath());
        Cocos2dxHelper.setScriptListener((function, value) -> {
            if ("onExtendFuncCall".equals(function)) {
                try {
                    calls.add(new JSONObject(value));
                } catch (Exception e) {
                    fail(value);
                }
            }
        });
    }

    UniFixGame start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return this;
    }

    /** The game's ntExtendFunc call. */
    void call(String json) {
        SdkMgr.getInst().ntExtendFunc(json);
    }

    /** The next call to the script with that methodId (others are kept in seen), within 10 s. */
    JSONObject next(String methodId) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JSONObject call = calls.poll(50, TimeUnit.MILLISECONDS);
            if (call != null) {
                seen.add(call);
                if (methodId.equals(call.optString("methodId"))) {
                    return call;
                }
            }
        }
        fail("no " + methodId + " after " + seen);
        return null;
    }

    /** The next activity that the activity starts, within 10 s. */
    Intent startedBy(Activity starter) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(starter).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        fail("nothing started by " + starter);
        return null;
    }

    /** The game ends (its activity and the UniSDK's exit), then the server. */
    void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
