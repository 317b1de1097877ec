/*
 * Carries one authorization outcome from a callback activity back to the requester and signs OAuth
 * state values. broadcastFinish sends the result code and content as a local broadcast on the
 * given action and finishes the activity, and getResult reads them back from the received intent.
 * The static taskId is recorded by setTaskId before a request. When the reply arrives in another
 * task, broadcastFinish uses it to relaunch the pull activity with the stored intentData.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ViewUtils;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthResultBroadcaster {

    private int resultCode;
    private String content;
    private static int taskId;
    private static IntentData intentData;

    AuthResultBroadcaster(int resultCode, String content) {
        this.resultCode = resultCode;
        this.content = content;
    }

    public static void setTaskId(Activity activity) {
        taskId = activity != null ? activity.getTaskId() : 0;
    }

    public static void setIntentData(IntentData data) {
        intentData = data;
    }

    public static void reset() {
        taskId = 0;
        intentData = null;
    }

    void broadcastFinish(Activity activity, String receiver) {
        if (!ViewUtils.isActivityDestroyed(activity)) {
            Logger2.d("broadcastFinish : " + receiver);
            Intent intent = new Intent();
            intent.putExtra("result", resultCode);
            intent.putExtra("content", content);
            intent.setAction(receiver);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            // the result arrived in another task than the request was sent from
            int curTaskId = activity.getTaskId();
            // The comparison runs only when setTaskId recorded a nonzero task; a request from task
            // 12 answered in task 15 relaunches, while a recorded 0 never does.
            if (taskId != 0 && taskId != curTaskId) {
                Logger2.d(String.format(Locale.CHINA, "send request in task %d, receive result in task %d", taskId, curTaskId));
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.OAuthPullSelfActivity, intentData, null, null);
            }

            // Cleared after every delivered result so a later reply cannot relaunch again; on the
            // destroyed-activity path below nothing is sent and taskId stays set.
            taskId = 0;
            activity.finish();
        } else {
            Logger2.d("broadcastFinish abort, activity is finished");
        }
    }

    public static class AuthException extends Exception {

        private String message;

        public AuthException(String msg) {
            message = msg;
        }

        public String getErrorMessage() {
            return message;
        }
    }

    /**
     * A missing result extra defaults to 1, so only an explicit 0 returns the content; codes 1, 2
     * and 3 alike throw with the content as the error message.
     */
    public static String getResult(Intent intent) throws AuthException {
        final int result = intent.getIntExtra("result", 1);
        if (0 == result) {
            return intent.getStringExtra("content");
        } else {
            throw new AuthException(intent.getStringExtra("content"));
        }
    }

    public static class StateValidator {
        private final String packageName;
        /**
         * At 1,000,005,000,000 ms the window index is 100000 after integer division; one window
         * spans about 2.8 hours.
         */
        private final static Long timeWindow = 10000000L;     // length of one state window in milliseconds
        private static byte[] key;

        /**
         * The random key lives only in this static field, so states signed before a process
         * restart no longer validate; synchronized so concurrent first calls share one key.
         */
        private static synchronized byte[] getKey() {
            if (key == null) {
                key = new byte[32];
                new SecureRandom().nextBytes(key);
            }
            return key;
        }

        public StateValidator(Context context) {
            packageName = context.getPackageName();
        }

        public String currentState() {
            Long t = new Date().getTime() / timeWindow;
            return sign(String.valueOf(t));
        }

        // states of the current and the previous window are accepted
        public boolean isValid(String state) {
            if (state == null) {
                return false;
            }
            Long t = new Date().getTime() / timeWindow;
            // With window index 100000 this accepts signatures of 99999 and 100000, so a state
            // issued late in one window still passes just after the boundary.
            String pending = sign(String.valueOf(t - 1));
            String current = sign(String.valueOf(t));
            return state.equals(pending) || state.equals(current);
        }

        private String sign(String subName) {
            // Signs "<package name>.<window index>" with HMAC-SHA256 and Base64-encodes the
            // digest; a security exception is rethrown as an unchecked IllegalStateException.
            String raw = new StringBuilder().append(packageName).append(".").append(subName).toString();
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(getKey(), "HmacSHA256"));
                byte[] data = mac.doFinal(raw.getBytes());
                return Base64Util.encode(data);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
