/*
 * Drives a sign-then-pay result flow. A controller holds a queue of at most two polling entries, a
 * sign check first and an order check second, and starts them one at a time while a query page is
 * shown. When the sign poller finds the chosen sign method among the signed channels, the
 * controller either moves on to the order check or shows a result page. The order poller shows a
 * success or failure page, and a timeout on either poller shows an unknown result. Every intent
 * read casts to PollingIntentData, so subclasses must supply that type.
 */
package com.netease.mpay.pay.signpay;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PollingIntentData;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.SignedChannelsTask;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayQueryTask;
import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.view.content.ContentSwitcher;
import com.netease.mpay.view.content.signpay.SignQueryContent;
import com.netease.mpay.view.content.signpay.SignResultContent;
import com.netease.mpay.widget.ResultPoller;

import java.util.ArrayList;

public abstract class AbstractSignPayFlow<T extends IntentData> extends SignPayBaseActivity<T> {

    /**
     * An entry is INIT until poll starts it and POLLING while its poller runs. It becomes QUERIED
     * once poll or findEntry has stopped it.
     */
    enum TaskState {
        INIT, POLLING, QUERIED
    }

    /**
     * A SIGN_RESULT entry carries the chosen SignMethod as payload and a PAY_RESULT entry carries
     * the order id String. StatusPageListener and SignRefreshCallback cast the payload according
     * to this type.
     */
    enum TaskType {
        SIGN_RESULT, PAY_RESULT
    }

    static class TaskEntry {
        TaskType type;
        Object payload;
        ResultPoller runner;
        TaskState state;
        TaskEntry(TaskType type, Object taskPayload, ResultPoller taskPoll) {
            this.type = type;
            this.payload = taskPayload;
            this.runner = taskPoll;
            this.state = TaskState.INIT;
        }
    }

    /**
     * Only the controller's constructor fills the queue, and it adds the sign entry before the pay
     * entry. resolveQueryState reads entries by that index order.
     */
    static class TaskQueue {
        ArrayList entries;
        TaskQueue() {
            entries = new ArrayList();
        }

        /**
         * Walks entries in order, marking every entry it passes, the match included, as QUERIED
         * and stopping its poller. It returns the first entry of the given type, and later entries
         * keep their state. For example, with [sign, pay], a lookup of PAY_RESULT stops both
         * pollers. With no match it returns null after stopping all of them.
         */
        TaskEntry findEntry(TaskType type) {
            TaskEntry result = null;
            if (entries != null) {
                for (Object o : entries) {
                    TaskEntry e = (TaskEntry) o;
                    if (e == null) continue;
                    boolean match = (e.type == type);
                    e.state = TaskState.QUERIED;
                    if (e.runner != null) e.runner.stop();
                    if (match) {
                        result = e;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * 根据队列中任务的执行情况判断页面展示状态。
         */
        SignQueryContent.QueryState resolveQueryState() {
            // Index 0 is read as the sign task and index 1 as the pay task. showSignPage polls
            // before calling this, so on the first show sign is POLLING and pay is INIT, giving
            // QUERY_SIGN_THEN_PAY. After a sign success, the next poll starts pay and the result
            // is QUERY_PAY_AFTER_SIGN. A single entry maps by its type, and an empty queue gives
            // null.
            TaskEntry signTask = null, payTask = null;
            if (entries != null && entries.size() > 0) {
                signTask = (TaskEntry) entries.get(0);
            }
            if (entries != null && entries.size() > 1) {
                payTask = (TaskEntry) entries.get(1);
            }
            SignQueryContent.QueryState queryState = null;
            if (signTask != null && payTask != null) {
                if (payTask.state != TaskState.INIT) {
                    queryState = SignQueryContent.QueryState.QUERY_PAY_AFTER_SIGN;
                } else {
                    queryState = SignQueryContent.QueryState.QUERY_SIGN_THEN_PAY;
                }
            } else if (signTask != null) {
                if (signTask.type == TaskType.SIGN_RESULT) {
                    queryState = SignQueryContent.QueryState.QUERY_SIGN_ONLY;
                } else if (signTask.type == TaskType.PAY_RESULT) {
                    queryState = SignQueryContent.QueryState.QUERY_PAY_ONLY;
                }
            }
            return queryState;
        }

        /**
         * onSignResult uses this to decide whether an order check still has to run after the sign
         * check.
         */
        synchronized boolean hasInitEntry() {
            if (entries == null) {
                return false;
            }
            boolean result = false;
            for (Object o : entries) {
                TaskEntry e = (TaskEntry) o;
                if (e == null) continue;
                if (TaskState.INIT == e.state) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Counts a queued order check in any state. StatusPageListener reads it before clearing
         * the queue.
         */
        synchronized boolean hasPayEntry() {
            if (entries == null) {
                return false;
            }
            boolean result = false;
            for (Object o : entries) {
                TaskEntry e = (TaskEntry) o;
                if (e == null) continue;
                if (TaskType.PAY_RESULT == e.type) {
                    result = true;
                    break;
                }
            }
            return result;
        }


        /**
         * After this, poll returns early and resolveQueryState returns null.
         */
        synchronized void clearEntries() {
            if (entries != null) {
                for (Object o : entries) {
                    TaskEntry e = (TaskEntry) o;
                    if (e == null) continue;
                    if (e.runner != null) {
                        e.runner.stop();
                        e.runner = null;
                    }
                }
                entries.clear();
            }
        }

        /**
         * Starts only the first entry still in INIT, with the given timeout, and stops and marks
         * QUERIED every entry before it. If no entry is in INIT, all of them end up stopped. A
         * second call after a sign success therefore stops the sign poller and starts the pay
         * poller.
         */
        synchronized void poll(long interval) {
            if (entries == null || entries.size() == 0) {
                return;
            }
            // 轮询排队的任务
            for (Object o : entries) {
                TaskEntry e = (TaskEntry) o;
                if (e == null) continue;
                if (TaskState.INIT == e.state) {
                    e.state = TaskState.POLLING;
                    e.runner.setTimeout(interval);
                    e.runner.start();
                    break;
                } else {
                    e.state = TaskState.QUERIED;
                    e.runner.stop();
                }
            }
        }
    }

    /**
     * Stays null until obtainController runs; the focus and configuration handlers check for that.
     */
    private SignFlowController controller;


    protected AbstractSignPayFlow(FragmentActivity activity) {
        super(activity);

    }

    /**
     * When focus returns, the current page is re-applied with the current config. This does
     * nothing until showSignPage or showStatus has created a holder.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (hasFocus && controller != null && controller.pageHolder != null) {
            controller.pageHolder.resumePending(activity, ((PollingIntentData)intentData).getMpayConfig());
        }
    }

    /**
     * Builds the controller on the first call only. Later calls ignore their arguments, so the
     * first caller fixes the sign method and order id.
     */
    SignFlowController obtainController(SignMethodsResp.SignMethod signMethod, final String orderId) {
        if (controller == null) {
            controller = new SignFlowController(signMethod, orderId);
        }
        return controller;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (controller != null && controller.pageHolder != null) {
            controller.pageHolder.resumePending(activity, ((PollingIntentData)intentData).getMpayConfig());
        }
    }

    /**
     * Back presses are consumed without acting. Leaving the flow goes through the query page's
     * cancel or back, or through the result page.
     */
    @Override
    public boolean handleBackPressed() {
        return true;
    }

    /**
     * The single page holder shows either the query page or a result page. Switching to the other
     * kind clears the old holder first.
     */
    class SignFlowController {
        // 所属流程，供结果页面及其回调使用
        final AbstractSignPayFlow host = AbstractSignPayFlow.this;
        TaskQueue taskQueue;
        private ContentSwitcher pageHolder;

        /**
         * Queues a sign entry when a sign method is given and a pay entry when the order id is
         * non-empty. With neither, the queue is empty and the query page gets a null state.
         * Pollers get the polling interval here; poll sets their timeout later.
         */
        private SignFlowController(final SignMethodsResp.SignMethod signMethod,
                                    final String orderId) {
            taskQueue = new TaskQueue();
            if (signMethod != null) {
                taskQueue.entries.add(new TaskEntry(TaskType.SIGN_RESULT,
                        signMethod,
                        new ResultPoller(activity, ((PollingIntentData)intentData).pollingInterval) {

                            // Each polled response is cast to ChannelListResponse and judged
                            // against this entry's sign method.
                            @Override
                            public boolean onResult(Object state) {
                                return handleSignResult((ChannelListResponse) state);
                            }

                            public boolean handleSignResult(ChannelListResponse result) {
                                return onSignResult(result, signMethod);
                            }

                            @Override
                            public BaseTask createTask(TaskCallback callback) {
                                return new SignedChannelsTask(activity, ((PollingIntentData)intentData).getGameId(),
                                        ((PollingIntentData)intentData).getUserType(),
                                        false, callback);
                            }

                            // Shows the sign-only unknown result even when an order entry is
                            // queued behind the sign entry. StatusPageListener then reports an
                            // unknown pay result.
                            @Override
                            public void onTimeout() {
                                showStatus(new SignPayStatus(SignResultContent.SignResultState.SIGN_ONLY_UNKNOWN));
                            }
                        }));
            }
            if (!TextUtils.isEmpty(orderId)) {
                taskQueue.entries.add(new TaskEntry(TaskType.PAY_RESULT,
                        orderId,
                        new ResultPoller(activity, ((PollingIntentData)intentData).pollingInterval) {

                            // onPayResult returns false for a null response or a still-pending
                            // order.
                            @Override
                            public boolean onResult(Object state) {
                                return handlePayResult((OrderResponse) state);
                            }

                            public boolean handlePayResult(OrderResponse payResult) {
                                return onPayResult(payResult);
                            }

                            @Override
                            public BaseTask createTask(TaskCallback callback) {
                                return new PayQueryTask(activity, ((PollingIntentData)intentData).getGameId(),
                                        ((PollingIntentData)intentData).getUserType(),
                                        orderId,false, callback);
                            }

                            @Override
                            public void onTimeout() {
                                showStatus(new SignPayStatus(SignResultContent.SignResultState.SIGN_PAY_UNKNOWN));
                            }
                        }));
            }
        }

        /**
         * Each call advances the queue through poll, using the polling timeout, and only then
         * resolves the query state. Resolving first would report the previous stage after a sign
         * success.
         */
        void showSignPage() {
            if (pageHolder != null && !pageHolder.isShowing(SignQueryContent.class)) {
                pageHolder.clear();
                pageHolder = null;
            }
            if (pageHolder == null) {
                pageHolder = new ContentSwitcher() {

                    @Override
                    public void bindContent(BaseContent content, Object data) {
                        bindQueryState((SignQueryContent) content, (SignQueryContent.QueryState) data);
                    }

                    public void bindQueryState(SignQueryContent view, SignQueryContent.QueryState data) {
                        view.showQueryState(data);
                    }

                    @Override
                    public SignQueryContent createContent() {
                        return new SignQueryContent(activity, new ContentListener() {
                            // Clearing the queue stops every poller before the activity finishes
                            // with a cancel intent.
                            private void closeFlow() {
                                if (taskQueue != null) {
                                    taskQueue.clearEntries();
                                }
                                CancelIntent intent = new CancelIntent();
                                intent.finishActivity(activity);
                            }

                            @Override
                            public void onCancel() {
                                closeFlow();
                            }

                            @Override
                            public void onBack() {
                                closeFlow();
                            }
                        });
                    }
                };
            }
            if (taskQueue != null) {
                taskQueue.poll(((PollingIntentData)intentData).pollingTimeout);
                pageHolder.show(activity, ((PollingIntentData)intentData).getMpayConfig(), taskQueue.resolveQueryState());
            }
        }

        /**
         * A holder already showing the result page is reused and shown the new status. Its stored
         * status, which StatusPageListener reads on back or close, stays the one it was created
         * with.
         */
        void showStatus(SignPayStatus status) {
            if (pageHolder != null && !pageHolder.isShowing(SignResultContent.class)) {
                pageHolder.clear();
                pageHolder = null;
            }
            if (pageHolder == null) {
                pageHolder = new StatusPageHolder(this, status);
            }
            pageHolder.show(activity, ((PollingIntentData)intentData).getMpayConfig(), status);
        }

        /**
         * Handled only when the signed-channel list has an item whose id equals the sign method's
         * type. Otherwise, as for a null result, nothing is shown and false is returned.
         */
        final boolean onSignResult(ChannelListResponse result, final SignMethodsResp.SignMethod signMethod) {
            boolean handled = false;
            if (result != null && signMethod != null && result.findItemById(signMethod.type) != null) {
                handled = true;
                if (taskQueue != null && taskQueue.hasInitEntry()) {
                    // 签约成功
                    // 1、有未查询过订单结果的任务，查询订单结果
                    // 2、没有未查询过订单结果的任务，结束流程
                    showSignPage();
                } else {
                    // 页面关闭后，流程正式结束。
                    showStatus(new SignPayStatus(SignResultContent.SignResultState.SIGN_ONLY_SUCCESS));
                }
            }
            return handled;
        }

        /**
         * A failure page carries the order's reason as its message. Any state other than success
         * or failure returns false and leaves the current page in place.
         */
        boolean onPayResult(OrderResponse orderResult) {
            if (orderResult == null) return false;
            boolean handled = true;
            if (orderResult.isSuccess()) {
                showStatus(new SignPayStatus(SignResultContent.SignResultState.SIGN_PAY_SUCCESS));
            } else if (orderResult.isFailed()) {
                showStatus(new SignPayStatus(SignResultContent.SignResultState.SIGN_PAY_FAILURE).withMessage(orderResult.reason));
            } else {
                handled = false;
            }
            return handled;
        }
    }

    public static class SignPayStatus {
        /** 页面状态 */
        SignResultContent.SignResultState status;
        /** 失败状态字符串，成功并不是失败时，不需要设置 */
        String message;

        SignPayStatus(SignResultContent.SignResultState status) {
            this.status = status;
            this.message = null;
        }

        /**
         * Sets the message on this same instance and returns it, so it chains after the
         * constructor.
         */
        SignPayStatus withMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
