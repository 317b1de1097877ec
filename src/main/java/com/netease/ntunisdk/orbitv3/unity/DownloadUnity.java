/*
 * Connects a Unity game to the downloader. initDL reads UnityPlayer.currentActivity by reflection
 * to initialise DownloadManager, then builds the one internal callback that forwards events to the
 * U3dDlCallback set through setU3dDlCallback. extendFuncDL hands its parameter string to
 * DownloadManager.process with that internal callback, so initDL has to run first. Events arriving
 * while no U3dDlCallback is set are dropped.
 */
package com.netease.ntunisdk.orbitv3.unity;

import android.content.Context;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;

import org.json.JSONObject;

public class DownloadUnity {
    private static Class<?> UnityPlayerClass = null;

    /**
     * Looks the class up once and caches it for later calls.
     */
    private static Class<?> getUnityPlayerClass() throws ClassNotFoundException {
        if (UnityPlayerClass == null) {
            UnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        }
        return UnityPlayerClass;
    }

    private static U3dDlCallback sPassedCallback;
    private static DownloadJobCallback sInternalCallback;

    public static void initDL() {
        try {
            // If reflection fails, the error is only printed and DownloadManager is not
            // initialised, but the callback below is still built.
            setContext((Context) getUnityPlayerClass().getField("currentActivity").get(null));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        sInternalCallback = new DownloadJobCallback() {
            @Override
            public void onProgress(JSONObject info) {
                if (sPassedCallback != null) {
                    sPassedCallback.onProgress(info.toString());
                }
            }

            @Override
            public void onFinish(JSONObject info) {
                if (sPassedCallback != null) {
                    // Passes the file bytes only when the result holds a byte array; otherwise the
                    // wrapper gets null.
                    Object rawFileBytes = info.opt("filebytes");
                    byte[] fileByte = null;
                    if (rawFileBytes instanceof byte[]) {
                        fileByte = (byte[]) rawFileBytes;
                    }
                    sPassedCallback.onFinish(info.toString(), new SdkDlBytes(fileByte));
                }
            }
        };

    }

    public static void setContext(Context ctx) {
        DownloadManager.init(ctx);
    }

    public static String getOrbitSessionId() {
        return DownloadManager.getCurrentSessionId();
    }
    public static String getDownloadSDKVersion() {
        return "3.8.3";
    }

    public static void setU3dDlCallback(U3dDlCallback cb) {
        sPassedCallback = cb;
    }

    public static void extendFuncDL(String params) {
        DownloadManager.process(params, sInternalCallback);
    }
}
