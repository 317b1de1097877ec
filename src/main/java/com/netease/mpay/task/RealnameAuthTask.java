/*
 * Submits real-name details for the logged-in user through the Alipay-based verification request
 * and returns the server's real-name info. The details are name, ID number, province and city. The
 * constructor stores them, and request reads the user id from the context at run time.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.realname.VerifyRealnameByAlipayRequest;
import com.netease.mpay.server.response.RealnameInfoResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class RealnameAuthTask extends BaseTask {
    private final String realname;
    private final String idNumber;
    private final String province;
    private final String city;

    public RealnameAuthTask(Activity activity, String gameId, String channel,
                            String realname, String idNumber, String province, String city,
                            TaskCallback callback) {
        super(activity, gameId, channel, callback);
        this.realname = realname;
        this.idNumber = idNumber;
        this.province = province;
        this.city = city;
    }

    @Override
    protected RealnameInfoResponse request(TaskContext context) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);
        // The cast expects the client to return a RealnameInfoResponse for this request type.
        return (RealnameInfoResponse) sc.execute(new VerifyRealnameByAlipayRequest(context.getLoginInfo().userId, realname, idNumber, province, city));
    }
}
