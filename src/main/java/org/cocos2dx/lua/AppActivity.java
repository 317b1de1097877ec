/*
 * On create it starts the lifecycle tracker and the download manager, then the SDK, and registers
 * listeners that forward each result to the script as a named callback with a string argument.
 * Static methods give the script direct calls into the download manager. Every lifecycle callback
 * is passed on to the SDK. The SDK is created in onCreate, so the other callbacks rely on onCreate
 * having run.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.netease.androidcrashhandler.thirdparty.lifecycle.Lifecycle;
import com.netease.dhxy.R;
import com.netease.dhxysdk.download.DownloadListener;
import com.netease.dhxysdk.download.DownloadManager;
import com.netease.dhxysdk.download.Message;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's launcher activity: starts the engine and the SDKs that the game uses. The UniSDK's channels get the
 * activity's lifecycle, and their results go to the game's script on the GL thread.
 */
public class AppActivity extends Cocos2dxActivity {
    private SdkBase sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lifecycle.getInstence().init(getApplication());
        DownloadManager.getInstance().init(this);
        // the download's messages go to the script, its notification shows the app's icon
        DownloadManager.getInstance().setSmallIcon(R.drawable.icon);
        DownloadManager.getInstance().setDownloadListener(new DownloadListener() {
            @Override
            public void onNotifyScript(CopyOnWriteArrayList<Message> items, boolean isRefreshAll) {
                // The messages part is the list's toString: each Message's own toString,
                // comma-separated inside brackets.
                toScript("onNotifyScript", "{\"refreshAll\":" + isRefreshAll + ",\"messages\":" + items + "}");
            }

            @Override
            public void onNotifySystem(String json) {
                toScript("onNotifySystem", json);
            }
        });
        SdkMgr.init(this);
        // The manager's instance is cast to SdkBase, whose listener setters and lifecycle hooks
        // the rest of the class uses.
        sdk = (SdkBase) SdkMgr.getInst();
        sdk.setLoginListener(code -> toScript("onLoginDone", String.valueOf(code)));
        sdk.setShareListener(success -> toScript("onShareFinished", String.valueOf(success)));
        sdk.setExtendFuncListener(json -> toScript("onExtendFuncCall", json));
        // All listeners are registered before handleOnCreate and ntInit, so they are in place when
        // init starts.
        sdk.handleOnCreate(savedInstanceState);
        sdk.ntInit(code -> toScript("onFinishInit", String.valueOf(code)));
    }

    private void toScript(final String function, final String value) {
        // Both arguments are strings, so codes and flags are turned into text before this call.
        // The native callback is queued on the GL thread instead of being called from the
        // listener's thread.
        runOnGLThread(() -> Cocos2dxHelper.nativeScriptCallback(function, value));
    }

    // the script's calls to the resource download, static as its other calls into Java
    public static void startDownloadService() {
        DownloadManager.getInstance().startService();
    }

    public static void startDownload(String json) {
        DownloadManager.getInstance().startDownload(json);
    }

    public static void stopDownload() {
        DownloadManager.getInstance().stopDownload();
    }

    public static void executeDownloadFunction(String json) {
        DownloadManager.getInstance().executeFunction(json);
    }

    public static void removeDownloadMessage(String messageUnique) {
        DownloadManager.getInstance().removeMessage(messageUnique);
    }

    public static void stopDownloadService() {
        DownloadManager.getInstance().stopService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.handleOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.handleOnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.handleOnResume();
    }

    @Override
    protected void onPause() {
        // On the way down, the SDK is told before the activity's own pause, stop and destroy run.
        // This is the reverse of start, restart and resume, where super comes first.
        sdk.handleOnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.handleOnStop();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.handleOnNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdk.handleOnWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded to the SDK, whichever component started the activity.
        sdk.handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        sdk.handleOnExit();
        super.onDestroy();
    }
}
