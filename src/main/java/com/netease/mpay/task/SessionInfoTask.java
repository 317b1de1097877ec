/*
 * Requests a ticket for targetProduct with the current account's user id and token. The ticket is
 * cached in the account's extras under "ticket." plus the product and the account is saved before
 * the response is returned. The offline flag, set by enableOffline before the task runs, changes
 * only the failure path.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.UrsTicketByTokenRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Gets a ticket of the logged-in user for another product (the URS product id in actionParam).
 * A ticket is kept with the account; offline, a kept ticket is handed out when the server cannot
 * be reached.
 */
public class SessionInfoTask extends BaseTask {
    private final String targetProduct;
    private boolean offline;

    public SessionInfoTask(Activity activity, String gameId, String targetProduct, TaskCallback callback) {
        super(activity, gameId, null, callback);
        this.targetProduct = targetProduct;
    }

    /**
     * Returns this so it can be chained. It has an effect only if called before the task runs.
     */
    public SessionInfoTask enableOffline() {
        offline = true;
        return this;
    }

    @Override
    protected TokenResp request(TaskContext context) throws ServerException {
        AccountRecord account = context.execution.getAccountStore().getCurrentAccount();
        // With no current account, or an account without a token, the task is rejected with the
        // no-login text before any request is made.
        if (account == null || account.token == null) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__err_no_login));
        }
        // For example, targetProduct "abc" gives the key "ticket.abc", so each product keeps its
        // own cached ticket.
        String key = "ticket." + targetProduct;
        try {
            TokenResp resp = new ServerClient(activity, gameId, productId).execute(
                    new UrsTicketByTokenRequest(context.getProfile().deviceId, account.userId, account.token, targetProduct));
            // Overwrites any older ticket for the same product, then saves the account so the
            // cache outlives this task.
            account.extras.put(key, resp.token);
            context.execution.getAccountStore().saveAccount(account, null, false);
            return resp;
        } catch (ServerException e) {
            // All three conditions must hold: offline is enabled, the error code is exactly -2,
            // and a ticket is cached. Any other failure rethrows the original exception.
            if (offline && -2 == e.getErrorCode() && account.extras.get(key) != null) {
                return new TokenResp((String) account.extras.get(key));
            }
            throw e;
        }
    }
}
