/*
 * Loads the two lists a signed-payment screen needs for the stored account: the available sign
 * methods and the existing contracts. executeTask makes two server calls in order,
 * SignMethodsRequest then ContractInfoRequest, and packs both responses into a SignMethodsHolder.
 * The holder's helpers then edit the contract list in place.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.ContractInfoRequest;
import com.netease.mpay.server.request.pay.signpay.SignMethodsRequest;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.StoredAccountTask;
import com.netease.mpay.task.core.TaskCallback;

import java.util.Iterator;

public class SignMethodsTask extends StoredAccountTask {

    public static class SignMethodsHolder {
        public SignMethodsResp signMethodsResp;
        public ChannelListResponse signPayResp;

        /**
         * Removes only the first item whose id equals val; a null response, a null list or no
         * match leaves the list unchanged.
         */
        public void removeItem(int val) {
            if (signPayResp != null && signPayResp.items != null) {
                Iterator<ChannelListResponse.ChannelItem> iter = signPayResp.items.iterator();
                while (iter.hasNext()) {
                    ChannelListResponse.ChannelItem item = iter.next();
                    if (item != null && item.id == val) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that removing from the list inside the loop would cause.
                        iter.remove();
                        break;
                    }
                }
            }
        }

        /**
         * Sets enabled to true on items whose id equals val and to false on every other non-null
         * item; for example, val 3 over ids 1, 3, 5 gives false, true, false.
         */
        public void markSelected(int val) {
            if (signPayResp != null && signPayResp.items != null) {
                for (ChannelListResponse.ChannelItem item : signPayResp.items) {
                    if (item != null) {
                        item.enabled = val == item.id;
                    }
                }
            }
        }
    }

    public SignMethodsTask(Activity activity, String gameId, String private_key, TaskCallback callback) {
        super(activity, gameId, private_key, callback);
        setForeground();
    }

    @Override
    protected SignMethodsHolder executeTask(TaskContext context) throws ServerException {
        SignMethodsHolder holder = new SignMethodsHolder();
        holder.signMethodsResp = new ServerClient(activity, this.gameId, this.productId).execute(
                new SignMethodsRequest(context.getProfile().deviceId, storedAccount.token)
        );

        holder.signPayResp = new ServerClient(activity, this.gameId, this.productId).execute(
                new ContractInfoRequest(context.getProfile().deviceId, storedAccount.userId, storedAccount.token)
        );
        return holder;
    }

}
