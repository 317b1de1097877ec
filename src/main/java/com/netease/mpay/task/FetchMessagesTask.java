/*
 * Reads the logged-in account's messages from the message box kept in the pref store or from the
 * mailbox endpoint, and returns them as a list of MessageRecord. request() first requires a login.
 * The local branch parses each stored JSON string with toRecord. Every other type makes one server
 * call whose parseResponse both builds the records and copies each raw item into a new box, and
 * that box then replaces the one stored for the user. Because toRecord is the only mapping from a
 * message's JSON to a record, local and remote results have the same shape.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.mailbox.MailboxRequest;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.MessageBox;
import com.netease.mpay.storage.module.MessageRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's mailbox: the messages kept from the last fetch (an empty box is an error, so the page
 * asks the server next), the server's history, the newest ones prefetched for the user centre's
 * badge, or the read states sent back after the mailbox closes. Server answers are kept locally.
 */
public class FetchMessagesTask extends BaseTask {

    /**
     * Only FETCH_HISTORY_LOCAL stays offline. The three other types all call the server and differ
     * only in the request's first argument (UPLOAD_STATE versus the rest) and in the prefetch
     * parameter (PREFETCH_HISTORY).
     */
    public enum FetchType {
        FETCH_HISTORY_LOCAL,
        FETCH_HISTORY_REMOTE,
        PREFETCH_HISTORY,
        UPLOAD_STATE
    }

    private final FetchType type;

    public FetchMessagesTask(Activity activity, String gameId, String userType, FetchType type, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        this.type = type;
    }

    @Override
    protected ArrayList<MessageRecord> request(TaskContext context) throws ServerException {
        final AccountRecord account = context.getLoginInfo();
        // Without an account the task ends with the logout error code, before any storage or
        // network access.
        if (account == null) {
            throw new ServerException(TaskCallback.TaskError.ERR_LOGOUT.code, "no login");
        }
        MessageBox box = context.execution.getPrefStore().getMessageBox(account.userId);
        if (type == FetchType.FETCH_HISTORY_LOCAL) {
            if (box.messages.isEmpty()) {
                throw new ServerException(TaskCallback.TaskError.ERR_DEFAULT.code, "no local messages");
            }
            ArrayList<MessageRecord> messages = new ArrayList<MessageRecord>();
            // An entry that fails to parse is dropped, so the list can be shorter than
            // box.messages, and even empty although the box was not.
            for (String text : box.messages) {
                try {
                    messages.add(toRecord(new JSONObject(text)));
                } catch (JSONException e) {
                    // a damaged entry is skipped
                }
            }
            return messages;
        }
        final String deviceId = context.getProfile().deviceId;
        // Starts empty and is filled only inside parseResponse, so a remote fetch replaces the
        // whole stored box. For example, an answer with no messages leaves an empty box, and the
        // next local fetch then fails.
        final MessageBox fetched = new MessageBox();
        ArrayList<MessageRecord> messages = new ServerClient(activity, gameId, productId).execute(
                new MailboxRequest(type == FetchType.UPLOAD_STATE ? 1 : 0, "messages") {
            @Override
            public ArrayList<NameValuePair> buildParams(Context ctx) {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("device_id", deviceId));
                params.add(new NameValuePair("user_id", account.userId));
                params.add(new NameValuePair("token", account.token));
                // Only PREFETCH_HISTORY sends "1".
                params.add(new NameValuePair("prefetch", type == FetchType.PREFETCH_HISTORY ? "1" : "0"));
                return params;
            }

            @Override
            protected ArrayList<MessageRecord> parseResponse(Context ctx, JSONObject json) {
                ArrayList<MessageRecord> messages = new ArrayList<MessageRecord>();
                JSONArray list = getJsonArray(json, "messages");
                // If the answer has no "messages" array, the null check ends the loop at once and
                // the result is an empty list.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = getJsonObject(list, i);
                    // Keeps the raw JSON text, so that FETCH_HISTORY_LOCAL can later rebuild the
                    // same records through toRecord.
                    fetched.messages.add(item.toString());
                    messages.add(toRecord(item));
                }
                return messages;
            }
        });
        // Reached only when execute returned. If it throws a ServerException, this save is skipped
        // and the previous box stays.
        context.execution.getPrefStore().saveMessageBox(account.userId, fetched);
        return messages;
    }

    /**
     * Missing id, title or summary become "". image_url is null when it is absent or JSON null.
     * date and read_state fall back to 0 when absent.
     */
    private static MessageRecord toRecord(JSONObject item) {
        MessageRecord message = new MessageRecord();
        message.messageId = item.optString("id", "");
        message.title = item.optString("title", "");
        message.summary = item.optString("summary", "");
        message.imageUrl = item.isNull("image_url") ? null : item.optString("image_url");
        message.date = item.optLong("date");
        message.readState = item.optInt("read_state");
        return message;
    }
}
