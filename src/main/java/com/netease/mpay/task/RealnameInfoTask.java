/*
 * Updates real-name information by token and routes the reply by result code. setRealname and
 * setIdNumber fill the name and number before execute. request sends them with the device id and
 * the app details given to the constructor. onResult sends codes 1430 and 1450 to the extra
 * methods of RealnameInfoCallback and leaves every other result to the base handling.
 */
package com.netease.mpay.task;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.realname.UpdateRealnameByTokenRequest;
import com.netease.mpay.server.response.RealnameInfoResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class RealnameInfoTask extends BaseTask {

    public RealnameInfoTask(Activity activity, String gameId, String channel, String bundleId, String cpName, String productName, String appChannel, String service, final RealnameInfoCallback callback) {
        super(activity, gameId, channel, callback);
        this.bundleId = bundleId;
        this.cpName = cpName;
        this.productName = productName;
        this.appChannel = appChannel;
        this.service = service;
    }

    /**
     * Returns this so the setters chain. Call them before execute: request reads number and name
     * when it runs and sends null for any left unset.
     */
    public RealnameInfoTask setIdNumber(String number) {
        this.number = number;
        return this;
    }

    public RealnameInfoTask setRealname(String name) {
        this.name = name;
        return this;
    }

    @Override
    protected RealnameInfoResponse request(TaskContext context) throws ServerException {
        // what the page passes: the account's user id and token, the id's region, the mobile and its region code
        UpdateRealnameByTokenRequest request = new UpdateRealnameByTokenRequest(context.getProfile().deviceId,
                bundleId, cpName, name, productName, number, service, appChannel, null);
        ServerClient sc = new ServerClient(activity, gameId, productId);
        return (RealnameInfoResponse) sc.execute(request);
    }

    /**
     * Adds two outcomes beyond success and error: a list of integers and an info string, each
     * delivered with the server message.
     */
    public interface RealnameInfoCallback extends TaskCallback<RealnameInfoResponse> {
        void onListResult(String msg, List<Integer> list);
        void onInfoResult(String msg, String info);
    }

    @Override
    protected void onResult(TaskResult taskResult, TaskCallback finalCallback) {
        // Code 1430 carries a JSONArray in data, which is turned into integers for onListResult.
        // Code 1450 carries a String for onInfoResult. Neither of these branches calls the base
        // onResult.
        if (finalCallback instanceof RealnameInfoCallback && taskResult.code == 1430) {
            JSONArray json = (JSONArray) taskResult.data;
            ArrayList<Integer> list = toIntList(json);
            ((RealnameInfoCallback)finalCallback).onListResult(taskResult.message, list);
        }
        else if (finalCallback instanceof RealnameInfoCallback && taskResult.code == 1450) {
            ((RealnameInfoCallback) finalCallback).onInfoResult(taskResult.message, (String) taskResult.data);
        }
        else {
            // Any other code, or a callback that is not a RealnameInfoCallback, gets the default
            // result handling.
            super.onResult(taskResult, finalCallback);
        }
    }

    /**
     * Reads each entry as a string and parses it as an integer; an entry that fails is skipped
     * silently. For example, ["3","x","5"] gives [3, 5]. A null array yields an empty list.
     */
    private static ArrayList<Integer> toIntList(JSONArray jsonArray) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                String var = jsonArray.getString(i);
                int val = Integer.valueOf(var);
                list.add(val);
            } catch (Exception e) {
            }
        }
        return list;
    }

    private String name;
    private String number;
    private String bundleId;
    private String cpName;
    private String productName;
    private String appChannel;
    private String service;
}
