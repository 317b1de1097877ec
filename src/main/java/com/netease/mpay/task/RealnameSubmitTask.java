/*
 * Drives the ticket step of a real-name flow owned by an AbstractLoginStep. The constructor
 * initialises that parent step. request gives the parent the user id and stored account, then asks
 * the server for a ticket using the parent's title, message and type. On failure the parent may
 * handle the error itself; otherwise a dialog lets the user retry with a fresh task or ends the
 * flow through the parent's onFailure.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.realname.RealnameTicketRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.Alerter2;

/**
 * Fetches a real-name ticket for parentTask and passes the returned token to
 * parentTask.detectAge. The base callback is null because all outcomes are routed through the
 * callback built in onResult.
 */
public class RealnameSubmitTask extends BaseTask {

    public RealnameSubmitTask(Activity a, String gameId, String channel, AbstractLoginStep parentTask) {
        super(a, gameId, channel, null);
        this.parentTask = parentTask;
        // init runs here so the parent already holds the activity, game id and channel before
        // request or any callback uses them.
        this.parentTask.init(a, gameId, channel);
    }

    @Override
    protected TokenResp request(TaskContext context) throws ServerException {
        // The account is looked up in the account store by parentTask.title. It is attached before
        // the ticket request so the parent has it in its later steps.
        parentTask.setAccount(context.getLoginInfo().userId, context.execution.getAccountStore().getAccount(parentTask.title));

        ServerClient sc = new ServerClient(activity, gameId, productId);
        RealnameTicketRequest request = new RealnameTicketRequest(
                context.getProfile().deviceId, parentTask.title, parentTask.message, parentTask.getType());
        return (TokenResp) sc.execute(request);
    }

    @Override
    protected void onResult(TaskResult taskResult, TaskCallback finalCallback) {
        super.onResult(taskResult, new TaskCallback() {
            public void onTokenResult(TokenResp resp) {
                parentTask.detectAge(resp.token);
            }

            @Override
            public void onSuccess(Object result) {
                onTokenResult((TokenResp)result);
            }

            @Override
            public void onError(TaskError errId, String errMessage) {
                // When the parent handles the error itself, no dialog is shown. RealnameTask, for
                // example, relaunches the real-name screen on ERR_ROLLBACK_REALNAME.
                if (parentTask.shouldRetry(errId, errMessage)) {
                    return;
                }
                // ERR_RETRY offers retry and cancel. Retry builds a new task with the same parent,
                // passing productId as the channel; cancel ends the flow through onFailure.
                if (TaskError.ERR_RETRY == errId) {
                    new Alerter2(activity).createDialog(
                            errMessage,
                            PluginFacade.getText(activity, R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new RealnameSubmitTask(activity, gameId, productId,
                                            parentTask).execute();
                                }

                            },
                            PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    parentTask.onFailure(errId, errMessage);
                                }
                            }, false);
                }
                else {
                    // Every other error shows the message with only an OK button, which also ends
                    // the flow through onFailure.
                    new Alerter2(activity).showMessage(
                            errMessage,
                            PluginFacade.getText(activity, R.string.netease_mpay__ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    parentTask.onFailure(errId, errMessage);
                                }
                            });
                }
            }
        });
    }

    private AbstractLoginStep parentTask;
}
