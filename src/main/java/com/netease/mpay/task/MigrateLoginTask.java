/*
 * Logs in by migrating an account, using either a ticket or a channel with a migrate ticket.
 * createRequest needs at least one of the two, then sends them with the device id, package name,
 * stored udid and the deviceId flag. On success the response type is set to the cloud login type
 * before persisting. Failures are matched by code to the four MigrateLoginCallback methods, and
 * unmatched codes fall back to the base dispatch.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.MigrateLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.task.core.TaskResult;

public class MigrateLoginTask extends BaseLoginTask {

    /**
     * A channel and migrate ticket pair; isValid is true only when the object exists and both
     * strings are non-empty.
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

    public interface MigrateLoginCallback extends LoginResultCallback {
        public void onVerifyRequired(ServerException.ChannelMigrateInfo migrateInfo);
        public void onMigrateFailed(String msg, String retransmissionId);
        public void onTicketExpired(String msg);
        public void onMigrateConflict(String msg, String retransmissionId);
    }

    private String ticket;
    private MigrateData migrateData;
    /**
     * A flag passed to the request unchanged; this class reads it nowhere else.
     */
    private boolean deviceId;

    public MigrateLoginTask(Activity activity, String appId, String gameId, LoginOptions options, String ticket, MigrateData migrateData, boolean deviceId, MigrateLoginCallback callback) {
        super(activity, appId, gameId, options, true, callback);
        this.ticket = ticket;
        this.migrateData = migrateData;
        this.deviceId = deviceId;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        // Rejects only when both inputs are missing: an empty ticket with valid MigrateData, or a
        // ticket with null MigrateData, still goes to the server.
        if (TextUtils.isEmpty(ticket) && !MigrateData.isValid(migrateData)) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        String udid = context.storage.getPrefStore().getUdid(activity);
        return new MigrateLoginRequest(context.profile.deviceId, ticket, migrateData, activity.getPackageName(), udid, deviceId);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        response.type = com.netease.mpay.login.LoginContext.getInstance().getCloudLoginType();
        persistLoginInfo(context, response, new AccountUtils.LoginInfoBuilder(response), true);
    }

    @Override
    protected void dispatchResult(TaskResult result, LoginResultCallback callback) {
        if (result.success) {
            super.dispatchResult(result, callback);
        } else {
            // The cast relies on the callback being the MigrateLoginCallback that the constructor
            // takes.
            MigrateLoginCallback migrateLoginCallback = (MigrateLoginCallback) callback;
            // Code 1340 with a key-value payload reports a failed migration, passing the value as
            // the message and the key as the retransmission id; 1340 without that payload falls
            // through to the base dispatch.
            if (1340 == result.code &&
                    result.data instanceof ServerException.KeyValue) {
                ServerException.KeyValue keyValue = (ServerException.KeyValue) result.data;
                migrateLoginCallback.onMigrateFailed(keyValue.value, keyValue.key);
            } else if (3002 == result.code) {
                // Code 3002 passes the data payload on as the message, cast to String.
                migrateLoginCallback.onTicketExpired((String) result.data);
            } else if (1437 == result.code &&
                    result.data instanceof ServerException.ChannelMigrateInfo) {
                migrateLoginCallback.onVerifyRequired((ServerException.ChannelMigrateInfo)result.data);
            } else if (1450 == result.code) {
                // Code 1450 passes the result message and uses the data as the retransmission id.
                migrateLoginCallback.onMigrateConflict(result.message, (String) result.data);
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
