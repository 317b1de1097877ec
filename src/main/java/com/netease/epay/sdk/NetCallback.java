package com.netease.epay.sdk;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;

import okhttp3.Request;

/**
 * The callback the SDK's pages give HttpClient: an answer with retcode "000000" goes to success with its result, any
 * other answer or failure first to parseFailureBySelf and, unless that takes it, to onUnhandledFail, which shows
 * the message. The activity is the SDK's current one.
 */
public abstract class NetCallback<T> extends AbsNetCallback<T> {
    public abstract void success(FragmentActivity activity, T response);

    /** True when the callback has handled the failure itself. */
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        if (activity != null) {
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc, null), activity);
        }
    }

    /** Any answer or failure arrived. */
    public void onResponseArrived() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(NewBaseResponse response) {
        onResponseArrived();
        if (response.isSuccess()) {
            success(currentActivity(), (T) response.result);
        } else {
            fail(response);
        }
    }

    @Override
    public void onFailure(String code, String msg, NewBaseResponse response, Exception exception, Request request) {
        onResponseArrived();
        fail(response);
    }

    private void fail(NewBaseResponse response) {
        if (!parseFailureBySelf(response)) {
            onUnhandledFail(currentActivity(), response);
        }
    }

    private static FragmentActivity currentActivity() {
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }
}
