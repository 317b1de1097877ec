/*
 * Pay-page activity that locks the screen to portrait, counts its session as valid whenever
 * PackageUtils.isQqFamilyInstalled returns true, and fetches its pay page with PayMethodTask. It
 * passes the payRecord token and the order id; success goes to handlePayPage, and errors go to
 * handleTaskResult.
 */
package com.netease.mpay.pay.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.server.response.PairResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayMethodTask;

public class OrderPayActivity extends ChannelLinkPayActivity {

    public OrderPayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation lock is applied only after the parent setup has run.
        super.onCreate(savedInstanceState);
        //固定竖屏
        ChannelSupport.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    boolean isSessionValid() {
        return PackageUtils.isQqFamilyInstalled(activity);
    }

    @Override
    void loadPayPage() {
        new PayMethodTask(activity, intentData.getGameId(), intentData.getUserType(), payRecord.token,
                ((OrderPayIntent) intentData).orderId, new TaskCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        // A successful response is expected to be a PairResp.
                        onResponse((PairResp) response);
                    }

                    @Override
                    public void onError(TaskError error, String desc) {
                        handleTaskResult(error, desc);
                    }

                    public void onResponse(PairResp resp) {
                        handlePayPage(resp);
                    }
                }).execute();
    }
}
