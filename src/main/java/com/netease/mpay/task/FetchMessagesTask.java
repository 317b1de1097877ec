package com.netease.mpay.task;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.mailbox.MailboxRequest;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.MessageRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the messages of the user's mailbox: the history shown on opening the mailbox, or the
 * newest ones prefetched for the user centre's badge.
 */
public class FetchMessagesTask extends BaseTask {

    public enum FetchType {
        FETCH_HISTORY_LOCAL,
        PREFETCH_HISTORY
    }

    private final FetchType type;

    public FetchMessagesTask(Activity activity, String gameId, String userType, FetchType type, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        this.type = type;
    }

    @Override
    protected ArrayList<MessageRecord> request(TaskContext context) throws ServerException {
        final AccountRecord account = context.getLoginInfo();
        final String deviceId = context.getProfile().deviceId;
        return new ServerClient(activity, gameId, productId).execute(new MailboxRequest(0, "messages") {
            @Override
            public ArrayList<NameValuePair> buildParams(Context ctx) {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("device_id", deviceId));
                params.add(new NameValuePair("user_id", account == null ? null : account.userId));
                params.add(new NameValuePair("token", account == null ? null : account.token));
                params.add(new NameValuePair("prefetch", type == FetchType.PREFETCH_HISTORY ? "1" : "0"));
                return params;
            }

            @Override
            protected ArrayList<MessageRecord> parseResponse(Context ctx, JSONObject json) {
                ArrayList<MessageRecord> messages = new ArrayList<MessageRecord>();
                JSONArray list = getJsonArray(json, "messages");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = getJsonObject(list, i);
                    MessageRecord message = new MessageRecord();
                    message.messageId = getString(item, "id", "");
                    message.title = getString(item, "title", "");
                    message.summary = getString(item, "summary", "");
                    message.imageUrl = getString(item, "image_url", null);
                    message.date = getLong(item, "date");
                    message.readState = getInt(item, "read_state");
                    messages.add(message);
                }
                return messages;
            }
        });
    }
}
