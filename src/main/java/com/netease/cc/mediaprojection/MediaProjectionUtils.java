/*
 * Obtains an Android MediaProjection for screen capture and hands it, with the real screen size,
 * to a caller's callback. RequestMediaProjection either rebuilds a projection from a stored grant
 * intent or launches the system consent screen. The caller must forward its activity result to
 * onActivityResult, which either creates the projection directly or binds and starts
 * ScreenCaptureService, whose projection reaches the callback through startCaptureOnGetProjection.
 * All state is static, so only one request and one callback are active at a time, and each new
 * request replaces the previous callback.
 */
package com.netease.cc.mediaprojection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import app.logging.Logger2;

public class MediaProjectionUtils {
    private static final String TAG = "MpUtils";

    /**
     * When true, a granted consent intent is kept in permissionData for reuse;
     * hasProjectionPermission sets it false for good on Android 14 and later.
     */
    private static boolean newPermissionPolicy = true;

    private static int targetSdkVersion;
    /**
     * Pre-incremented per consent launch, so the first launch uses 10666 and only the result of
     * the latest launch passes the check in onActivityResult.
     */
    private static int requestCode = 10665;
    /**
     * Real display size captured in onActivityResult and reported with every success, including
     * projections rebuilt from a stored grant.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static MediaProjectionManager projectionManager;
    private static MediaProjection mediaProjection;
    /**
     * Copy of the last accepted consent intent; cleared when the user rejects.
     */
    private static Intent permissionData;

    private static boolean serviceBound;
    private static ScreenCaptureService captureService;
    private static ReqMediaProjectionCallback callback;

    /**
     * Requests a MediaProjection, reusing a stored permission grant when possible.
     */
    public static void RequestMediaProjection(Activity activity, ReqMediaProjectionCallback callback) {
        targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;

        MediaProjectionUtils.callback = callback;

        if (MediaProjectionUtils.hasProjectionPermission()) {
            // Any earlier projection is stopped before a new one is created from the stored grant.
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
            try {
                // -1 is Activity.RESULT_OK; a fresh clone is passed so the stored intent is not
                // the object handed to the system.
                mediaProjection = projectionManager.getMediaProjection(-1, (Intent) permissionData.clone());
                if (mediaProjection != null) {
                    MediaProjectionUtils.callback.onSuccess(screenWidth, screenHeight, mediaProjection);
                    return;
                }
                // Falls through and asks the user again
                Logger2.error(TAG, "[Error] can not get projection");
            } catch (Exception e) {
                Logger2.error(TAG, e.toString());
                // A thrown exception reports -307 and ends the request without showing the consent
                // screen again.
                MediaProjectionUtils.callback.onError(-307, e.toString());
                return;
            }
        }

        // Also runs on the first call, which is what gives projectionManager a value before any
        // stored-grant reuse.
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), ++requestCode);
    }

    /**
     * True only below Android 14, with reuse enabled and a grant already stored.
     */
    private static boolean hasProjectionPermission() {
        // From Android 14 on a stored grant cannot be reused
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            newPermissionPolicy = false;
            return false;
        }
        return newPermissionPolicy && permissionData != null;
    }

    public static void enableNewPermissionPolicy(boolean enable) {
        newPermissionPolicy = enable;
    }

    /**
     * Handles the result of the screen capture permission request.
     *
     * @return 0 on success, -3 if the request code does not match, -2 if the user rejected
     */
    public static int onActivityResult(Activity activity, int code, int result, Intent data) {
        Logger2.info(TAG, "onActivityResult. requestCode: " + code + " resultCode: " + result);
        // A result from an older launch, or from another feature of the activity, returns -3 and
        // leaves the callback untouched.
        if (code != MediaProjectionUtils.requestCode) {
            Logger2.error(TAG, "REQUEST CODE NOT EQUAL " + code + " != " + MediaProjectionUtils.requestCode);
            return -3;
        }

        // Any result other than RESULT_OK counts as a rejection: the callback gets -308 and the
        // stored grant is dropped.
        if (result != -1) {
            Logger2.error(TAG, "notify ERROR_PERMISSION_REJECT.");
            MediaProjectionUtils.callback.onError(-308, "ERROR_PERMISSION_REJECT");
            permissionData = null;
            return -2;
        }

        // The stored copy is kept only while reuse is enabled, so after Android 14 disables it
        // nothing is stored.
        if (newPermissionPolicy) {
            permissionData = (Intent) data.clone();
        }

        DisplayMetrics screenSize = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screenSize);
        screenWidth = screenSize.widthPixels;
        screenHeight = screenSize.heightPixels;

        // Apps targeting Android 9 or lower, or devices on Android 8.1 or lower, get the
        // projection here with no service; for example, target 30 on an Android 12 device goes on
        // to the service path.
        if (targetSdkVersion <= Build.VERSION_CODES.P || Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            mediaProjection = projectionManager.getMediaProjection(result, data);
            MediaProjectionUtils.callback.onSuccess(screenWidth, screenHeight, mediaProjection);
            return 0;
        }

        // Newer targets need a foreground service to obtain the projection
        Intent intent = new Intent(activity, ScreenCaptureService.class);
        // The same intent binds and then, with the code and data extras the service reads in
        // onStartCommand, starts it in the foreground; 0 here means only that this was set in
        // motion, as success arrives later through the callback.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        intent.putExtra("code", result);
        intent.putExtra("data", data);
        activity.startForegroundService(intent);

        return 0;
    }

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works because the service returns its own LocalBinder in the same process.
            ScreenCaptureService.LocalBinder binder = (ScreenCaptureService.LocalBinder) service;
            captureService = binder.getService();
            serviceBound = true;

            // The service start and the binding can finish in either order: whichever comes
            // second finds the projection and reports it.
            captureService.setStartListener(new ScreenCaptureService.CaptureStartListener() {
                @Override
                public void onStarted() {
                    Logger2.info(TAG, "onstart cb");
                    startCaptureOnGetProjection();
                }
            });

            Logger2.info(TAG, "onServiceConnected " + mediaProjection);
            if (captureService.getProjection() != null) {
                startCaptureOnGetProjection();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.info(TAG, "onServiceDisconnected " + mediaProjection);
            serviceBound = false;
        }
    };


    /**
     * Takes the projection held by the capture service and reports it to the callback.
     */
    public static void startCaptureOnGetProjection() {
        Logger2.info(TAG, "start capture on get projection");
        // Requires captureService to be set by onServiceConnected; the projection replaces the
        // static one and is reported with the size from onActivityResult.
        mediaProjection = captureService.getProjection();
        callback.onSuccess(screenWidth, screenHeight, mediaProjection);
    }

    /**
     * Receives the outcome of a MediaProjection request.
     */
    public interface ReqMediaProjectionCallback {
        void onSuccess(int width, int height, MediaProjection projection);

        void onError(int errorCode, String errorMsg);
    }
}
