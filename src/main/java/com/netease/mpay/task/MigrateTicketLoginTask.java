/*
 * Logs in with a migrate ticket, or a channel with its migrate ticket, set through the chainable
 * setters before the task runs. The constructor reads the Android ID once, and the request sends
 * it alongside the profile's device id. A successful response is persisted as the login. Failures
 * go to the MigrateTicketLoginCallback methods by code only when the callback implements that
 * interface; otherwise the base dispatch handles every result.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import android.provider.Settings;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.MigrateTicketRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.task.core.TaskResult;

public class MigrateTicketLoginTask extends BaseLoginTask {

    public interface MigrateTicketLoginCallback extends LoginResultCallback {
        void onVerifyRequired(ServerException.ChannelMigrateInfo migrateInfo);
        void onMigrateFailed(String msg, String retransmissionId);
    }

    /**
     * A type separate from MigrateLoginTask.MigrateData, with the same fields and validity rule;
     * this is the one handed to MigrateTicketRequest.
     */
    public static class MigrateData {
        public String channel;
        public String migrateTicket;

        public MigrateData(String channel, String migrateTicket) {
            this.channel = channel;
            this.migrateTicket = migrateTicket;
        }

        public static boolean isValid(MigrateData migrateData) {
            return migrateData != null && !TextUtils.isEmpty(migrateData.channel) && !TextUtils.isEmpty(migrateData.migrateTicket);
        }


        @Override
        public String toString() {
            return "MigrateData{" +
                    "channel='" + channel + '\'' +
                    ", migrateTicket='" + migrateTicket + '\'' +
                    '}';
        }
    }

    private String ticket;
    private MigrateData migrateData;
    /**
     * The Android ID string from Settings.Secure, read once in the constructor and passed to the
     * request as is.
     */
    private String deviceId;

    public MigrateTicketLoginTask(Activity activity, String appId, String gameId, LoginOptions options, LoginResultCallback callback) {
        super(activity, appId, gameId, options, true, callback);
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public MigrateTicketLoginTask setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public MigrateTicketLoginTask setMigrateData(MigrateData migrateData) {
        this.migrateData = migrateData;
        return this;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        // Rejection happens only when neither input is usable, so running the task without either
        // setter fails locally with the generic login failure.
        if (TextUtils.isEmpty(ticket) && !MigrateData.isValid(migrateData)) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        return new MigrateTicketRequest(context.profile.deviceId, ticket, migrateData, deviceId);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        persistLoginInfo(context, response, new AccountUtils.LoginInfoBuilder(response), true);
    }

    @Override
    protected void dispatchResult(TaskResult result, LoginResultCallback callback) {
        if (result.success) {
            super.dispatchResult(result, callback);
        } else if (!(callback instanceof MigrateTicketLoginCallback)) {
            super.dispatchResult(result, callback);
        } else {
            MigrateTicketLoginCallback MigrateTicketLoginCallback = (MigrateTicketLoginCallback) callback;
            // Code 1437 with migration info asks for verification; code 1450 reports a failed
            // migration with the result message and the data as retransmission id; anything else,
            // including 1437 without that info, uses the base dispatch.
            if (1437 == result.code &&
                    result.data instanceof ServerException.ChannelMigrateInfo) {
                MigrateTicketLoginCallback.onVerifyRequired((ServerException.ChannelMigrateInfo) result.data);
            } else if (1450 == result.code) {
                MigrateTicketLoginCallback.onMigrateFailed(result.message, (String) result.data);
            } else {
                super.dispatchResult(result, callback);
            }
        }
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

}
