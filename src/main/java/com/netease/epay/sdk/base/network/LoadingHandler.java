/*
 * Shows and hides the network loading fragment (tag "netLoading") for each activity and schedules
 * its dismissal on the main thread. Every scheduled dismissal is a Message whose what is the
 * activity's identity hash code, so one call to removeMessages cancels every pending dismissal for
 * that activity. Showing or reusing a loading always arms a 60 s timeout that dismisses it and
 * reports the event. dismissLoading and dismissLoadingAppend first cancel pending dismissals and
 * then schedule a new one, while dismissRightNow removes the fragment at once.
 */
package com.netease.epay.sdk.base.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;

import epay.screenshot.LoadingDelayProvider;

import java.util.List;

public class LoadingHandler {

    private static LoadingHandler instance;
    /**
     * A dismissal scheduled with exactly this delay is treated as a timeout and reported before
     * the loading is removed.
     */
    public static final int DELAY_MILLIS_MAX = 60000;
    /**
     * Bound to the main looper, so scheduled dismissals run on the UI thread whichever thread
     * schedules them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created singleton guarded by double-checked locking on the class.
     */
    public static LoadingHandler getInstance() {
        if (instance == null) {
            synchronized (LoadingHandler.class) {
                if (instance == null) {
                    instance = new LoadingHandler();
                }
            }
        }

        return instance;
    }

    public void showLoading(FragmentActivity act, String urlIn) {
        // The show delay comes from LoadingDelayProvider for this activity and URL.
        showLoading(urlIn, LoadingDelayProvider.getInstance().getDelayMillis(act, urlIn), act);
    }

    public void showLoading(FragmentActivity act) {
        // No URL and no delay: the loading is requested at once.
        showLoading(null, 0, act);
    }

    public void showLoading(String urlIn, long delayMillis, FragmentActivity act) {
        //没有act or 没有loading管理器则不需要显示loading
        LogUtil.i("LoadingHandler #showLoading url=%s, delayMillis=%s act=%s", urlIn, delayMillis, act);
        // Without an activity or fragment manager no loading is shown and no timeout is armed.
        if (act == null || act.getSupportFragmentManager() == null)
            return;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        //判断有无loading
        boolean isLoading = false;
        // An existing fragment tagged "netLoading" means a loading is already up, for example from
        // an earlier request that has not finished.
        List<Fragment> fragments = act.getSupportFragmentManager().getFragments();
        int i = 0;
        while (fragments != null && i < fragments.size()) {
            if (fragments.get(i) != null && "netLoading".equals(fragments.get(i).getTag())) {
                isLoading = true;
                break;
            }
            i++;
        }
        LogUtil.i("LoadingHandler #showLoading url=%s, isLoading:%s", urlIn, isLoading);
        // Cancelling pending dismissals keeps a running loading up for this request. It also drops
        // the 60 s timeout, which is re-armed here.
        if (isLoading) {
            //如果有Loading,那么我们就把自动消失给先移除了
            handler.removeMessages(getRequestCode(act));
            dismissDelayed(act, DELAY_MILLIS_MAX);
            return;
        }
        // Shown through LogicUtil with the given delay, followed by the 60 s safety timeout.
        LogicUtil.showLoading(urlIn, delayMillis, "netLoading", act);
        dismissDelayed(act, DELAY_MILLIS_MAX);
    }

    /**
     * Returns the first "netLoading" fragment that is a LoadingFragment, or null; act must not be
     * null.
     */
    public LoadingFragment getCurrentLoadingFragment(FragmentActivity act) {
        FragmentManager manager = act.getSupportFragmentManager();
        List<Fragment> fragmentList = manager.getFragments();
        int i = 0;
        while (fragmentList != null && i < fragmentList.size()) {
            Fragment fragment = fragmentList.get(i);
            if (fragment != null && "netLoading".equals(fragment.getTag())) {
                if (fragment instanceof LoadingFragment) {
                    return (LoadingFragment) fragment;
                }
            }
            i++;
        }
        return null;
    }

    /**
     * Cancels the pending timeout and schedules removal after 150 ms; a showLoading within that
     * window cancels this removal and keeps the loading up.
     */
    public void dismissLoading(FragmentActivity act) {
        if (handler != null) {
            //如果不是直接消失，那么把消失时机重新设置
            handler.removeMessages(getRequestCode(act));
        }
        dismissDelayed(act, 150);
    }

    /**
     * Removes the loading at once and cancels any pending dismissals for this activity; nothing
     * happens without an activity or fragment manager.
     */
    public void dismissRightNow(FragmentActivity act) {
        if (act == null || act.getSupportFragmentManager() == null)
            return;
        if (handler != null) {
            handler.removeMessages(getRequestCode(act));
            LogicUtil.dismissLoading("netLoading", act);
        }
    }

    /**
     * Like dismissLoading but with a caller-chosen delay; a delay of DELAY_MILLIS_MAX would also
     * be reported as a timeout.
     */
    public void dismissLoadingAppend(FragmentActivity act, long delayMillis) {
        if (handler != null) {
            //如果不是直接消失，那么把消失时机重新设置
            handler.removeMessages(getRequestCode(act));
        }
        dismissDelayed(act, delayMillis);
    }

    /**
     * The runnable closes over the activity and is removed only by a later removeMessages with the
     * same code or when it runs.
     */
    public void dismissDelayed(final FragmentActivity act, final long delayMillis) {
        //没有act or 没有loading管理器则不需要延期消失loading
        if (act == null || act.getSupportFragmentManager() == null)
            return;
        if (handler != null) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // 超时上报
                    if (delayMillis == DELAY_MILLIS_MAX) {
                        ExceptionUtil.handleException(new Throwable(), "EP01F1_P");
                    }
                    LogicUtil.dismissLoading("netLoading", act);
                }
            };
            // Message.obtain sets the runnable as the message callback, while what carries the
            // activity code that removeMessages matches.
            Message msg = Message.obtain(handler, action);
            msg.what = getRequestCode(act);//有些情况可能需要移除loading
            //开始定时 延后消失
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * The identity hash code separates activities; every null activity shares the fixed code 123.
     */
    private int getRequestCode(Activity act) {
        if (act == null)
            return 123;
        return System.identityHashCode(act);
    }
}
