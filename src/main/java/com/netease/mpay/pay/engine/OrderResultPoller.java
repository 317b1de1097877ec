/*
 * Polls one order's payment status until it settles or polling is stopped. pollOrderResult starts
 * a loop in which continueQuery posts pollOrderResultInternal after the given delay. That step
 * reschedules without querying while the static canStartPolling flag is off or the activity has
 * not stayed resumed for 1 s. Otherwise it runs a PayQueryTask whose PollTaskCallback reports
 * success, failure or logout to the ResultHandler, or schedules the next round. A lifecycle
 * observer keeps the resumed flag, fires a single queryOrderResult 200 ms after each resume, and
 * stops polling on destroy.
 */
package com.netease.mpay.pay.engine;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PaymentIntent;
import com.netease.mpay.pay.activity.BasePayActivity;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayQueryTask;

import java.util.Timer;
import java.util.TimerTask;

public class OrderResultPoller {

    private final FragmentActivity activity;
    final PayActionListener actionListener;
    private final PaymentIntent params;
    /**
     * 在 resume 事件 1s 后仍处于 RESUMED 状态时才设置为 true
     */
    private volatile boolean resumed = false;
    /**
     * 驱动handle是否执行
     */
    private volatile boolean polling     = false;
    /**
     * 取消驱动动作
     */
    private volatile boolean stopRequested  = true;
    /**
     * 是否允许发起订单查询
     */
    private static volatile boolean canStartPolling = false;
    /**
     * 为 true 时 setCanStartPolling 不生效
     */
    private static volatile boolean inDepositStatus = false;
    final ResultHandler resultHandler;

    public OrderResultPoller(FragmentActivity activity,
                             PaymentIntent params,
                             ResultHandler resultHandler,
                             PayActionListener actionListener) {
        this.activity = activity;
        this.params = params;
        this.resultHandler = resultHandler;
        this.actionListener = actionListener;
        // The observer is tied to the activity's lifecycle and owns a single Timer, which the
        // other handlers cancel and replace.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            private Timer timer;

            private boolean isResumed() {
                return activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            }

            private void onResume() {
                Logger2.d("PollOrderResultEngine onResume");
                // Cancelling first means a quick pause and resume never leaves two timers able to
                // set resumed.
                cancelTimer();
                startResumeTimer();

                // The one-off query needs only the lifecycle state to be RESUMED after 200 ms, not
                // the 1 s resumed flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed()) {
                            Logger2.d("PollOrderResultEngine check mIsActivityResumed false, queryOrderResult ignored");
                        } else {
                            queryOrderResult();
                        }
                    }
                }, 200);
            }

            private void onPause() {
                Logger2.d("PollOrderResultEngine onPause");
                // Clearing this at once makes the loop reschedule without querying while the
                // activity is paused.
                resumed = false;
                cancelTimer();
            }

            private void startResumeTimer() {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            Logger2.d("PollOrderResultEngine onResume 1s later check passed");
                            resumed = true;
                        }
                    }
                }, 1000);
            }

            private void onDestroy() {
                Logger2.d("PollOrderResultEngine onDestroy");
                // This also clears canStartPolling for all instances, unless deposit status is
                // set.
                stopPollOrderResult();
            }

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    onResume();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    onPause();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    onDestroy();
                }
            }

            private void cancelTimer() {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    /**
     * 强制停止轮询订单
     */
    public void stopPollOrderResult() {
        Logger2.d("PollOrderResultEngine stopPollOrderResult: " + polling);
        // The loop ends at its next shouldStop check rather than immediately, and a query already
        // running still calls back but is ignored.
        stopRequested = true;
        setCanStartPolling(false);
    }

    public static void setInDepositStatus(boolean inDepositStatus) {
        Logger2.d("PollOrderResultEngine setInDepositStatus " + inDepositStatus);
        OrderResultPoller.inDepositStatus = inDepositStatus;
    }

    public static void setCanStartPolling(boolean canStartPolling) {
        // 处于充值状态时不允许修改值
        if (inDepositStatus) {
            return;
        }
        Logger2.d("PollOrderResultEngine setCanStartPolling " + canStartPolling);
        OrderResultPoller.canStartPolling = canStartPolling;
    }

    /**
     * @param delay 轮询间隔 ms
     */
    public void pollOrderResult(final long delay) {
        Logger2.d("PollOrderResultEngine pollOrderResult: " + polling);
        // Only one loop runs per instance. If this is called after a stop but before a pending
        // check has seen it, polling is still true and the call is ignored.
        if (polling) {
            return;
        }
        // 默认允许驱动hander执行
        stopRequested = false;
        polling = true;
        // The first query runs only after one full delay, not at once.
        continueQuery(delay);
    }

    private void pollOrderResultInternal(final long delay) {
        // The checks run in order: stop, then the global gate, then the 1 s resume check. A closed
        // gate keeps the loop alive by rescheduling every delay.
        if (shouldStop()) {
            return;
        }
        if (!canStartPolling) {
            // 如果不开启轮询，那么就继续，不变为false
            Logger2.d("PollOrderResultEngine pollOrderResultInternal, on CANNOT, only schedule");
            continueQuery(delay);
            return;
        }

        // onResume 大于 1s 设置状态可行
        if (!resumed) {
            // 如果不开启轮询，那么就继续，不变为false
            Logger2.d("PollOrderResultEngine pollOrderResultInternal, on PAUSE, only schedule");
            continueQuery(delay);
            return;
        }

        final PayQueryTask payQueryTask = new PayQueryTask(activity, params.getGameId(), params.getUserType(),
                params.orderId, false, new PollTaskCallback(this, delay));
        if (params.queryEnabled) {
            payQueryTask.withQueryEnabled();
        }
        payQueryTask.execute();
    }

    final boolean shouldStop() {
        if (stopRequested) {
            Logger2.d("PollOrderResultEngine checkShouldStop true, force stop");
            // 重置轮询状态
            polling = false;
            return true;
        }
        return false;
    }

    private void continueQuery(final long delay) {
        if (shouldStop()) {
            Logger2.d("PollOrderResultEngine continueQuery, force stop");
            return;
        }
        // The Handler is created on the calling thread's looper, and the next round runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pollOrderResultInternal(delay);
            }
        }, delay);
    }

    /**
     * 生命周期回调后触发单次订单查询，不循环
     */
    public void queryOrderResult() {
        Logger2.d("PollOrderResultEngine queryOrderResult");
        if (shouldStop()) {
            return;
        }
        // Unlike the loop, this does not check the resumed flag and does not reschedule.
        if (!canStartPolling) {
            // 如果不开启轮询，不变为true
            Logger2.d("PollOrderResultEngine queryOrderResult, on CANNOT, ignore");
            return;
        }
        final PayQueryTask payQueryTask = new PayQueryTask(activity, params.getGameId(), params.getUserType(),
                params.orderId, false, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((OrderResponse) result);
            }

            @Override
            public void onError(TaskCallback.TaskError taskError, String message) {
            }

            public void handleResult(OrderResponse result) {
                if (shouldStop()) {
                    return;
                }

                // Only success is reported; failed or pending orders are left to the loop.
                if (result.isSuccess()) {
                    resultHandler.setResult(result).onResult(0, PaymentResult.SUCCESS, null);
                }
            }
        });
        if (params.queryEnabled) {
            payQueryTask.withQueryEnabled();
        }
        payQueryTask.execute();
    }

    /**
     * The callback holds its poller explicitly, while actionListener is reached through the
     * enclosing instance.
     */
    class PollTaskCallback implements TaskCallback {

        final OrderResultPoller poller;
        final long delay;

        public PollTaskCallback(OrderResultPoller poller, long delay) {
            this.poller = poller;
            this.delay = delay;
        }

        @Override
        public void onSuccess(Object result) {
            handleResult((OrderResponse) result);
        }

        @Override
        public void onError(TaskCallback.TaskError taskError, String message) {
            if (poller.shouldStop()) {
                return;
            }
            // Errors go to the listener as non-cancelable. Error, retry and cancel all reschedule,
            // while logout reports type 3 and does not schedule another round.
            actionListener.onAction(taskError, message, false, new BasePayActivity.ErrorHandler() {
                @Override
                public void onError() {
                    poller.continueQuery(delay);
                }

                @Override
                public void onRetry() {
                    poller.continueQuery(delay);
                }

                @Override
                public void onCancel() {
                    poller.continueQuery(delay);
                }

                @Override
                public void onLogout() {
                    poller.resultHandler.onResult(3, PaymentResult.USER_LOGOUT, message);
                }
            });
        }

        public void handleResult(OrderResponse result) {
            if (poller.shouldStop()) {
                return;
            }

            // Result types are 0 for success with the response attached, 1 for failure with the
            // server's reason, and for anything else the order is still pending, so polling
            // continues.
            if (result.isSuccess()) {
                poller.resultHandler.setResult(result).onResult(0, PaymentResult.SUCCESS, null);
            } else if (result.isFailed()) {
                poller.resultHandler.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, result.reason);
            } else {
                poller.continueQuery(delay);
            }
        }
    }

    public interface PayActionListener {
        /**
         * 处理查询错误，并最终通过 handler 回调
         */
        void onAction(TaskCallback.TaskError error, String message, boolean cancelable,
                      BasePayActivity.ErrorHandler handler);
    }

    /**
     * setResult stores the response before onResult is called so subclasses can read result, and
     * it returns this to allow the chained call. Only the success paths set it.
     */
    public static abstract class ResultHandler {
        protected OrderResponse result;

        protected abstract void onResult(int type, PaymentResult resultCode, String message);

        final ResultHandler setResult(OrderResponse result) {
            this.result = result;
            return this;
        }
    }
}
