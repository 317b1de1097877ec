package com.netease.ntunisdk.aas.wigdet.toast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Runs on the main looper. what 1 shows the head, 2 ends it, and 3 clears everything.
 */
class ToastQueue extends Handler {
    private final Toast toast;
    private final Queue pending;

    /**
     * Written by callers of scheduleShow and by the main thread.
     */
    private volatile boolean busy;

    ToastQueue(Toast toast) {
        super(Looper.getMainLooper());
        this.toast = toast;
        // Holds at most 5 waiting toasts.
        this.pending = new ArrayBlockingQueue(5);
    }

    void enqueue(ToastContent value) {
        // When full, the oldest entry is dropped to make room.
        if (!pending.offer(value)) {
            /* 如果队列已满，移除队列头的元素后再加入 */
            pending.poll();
            pending.offer(value);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                /* 清除所有等待中动作 */
                busy = false;
                pending.clear();
                toast.cancel();
                break;
            }
            case 2: {
                /* 结束显示一条toast */
                this.pending.poll();
                if (!pending.isEmpty()) {
                    sendEmptyMessage(1);
                } else {
                    /* 没有正在处理的toast */
                    this.busy = false;
                }
                break;
            }
            case 1: {
                /* 显示队列中的Toast */
                ToastContent peek = (ToastContent) pending.peek();
                View view = null;
                try {
                    view = peek.getView();
                } catch (Throwable throwable) {
                    AasLog.logException(throwable);
                }

                if (null != view) {
                    /* 设置显示参数 */
                    final int y = peek.getYOffset();
                    final int x = peek.getXOffset();
                    /* 自定义toast的位置 */
                    int gravity = Gravity.NO_GRAVITY;
                    // Zero offsets select centered placement.
                    if (x == 0 && y == 0) {
                        gravity = Gravity.CENTER;
                    } else if (y == 0) {
                        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    } else if (x == 0) {
                        gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    }
                    this.toast.setGravity(gravity, y, x);
                    this.toast.setView(view);
                    this.toast.show();

                    /* 5300ms后结束当前toast */
                    sendEmptyMessageDelayed(2, 5300L);
                } else {
                    /* 如果获取不到View则不用再后续处理 */
                    this.busy = false;
                }
                break;
            }
        }
    }

    /**
     * busy ensures at most one show cycle is scheduled. The first toast appears after 300 ms.
     */
    void scheduleShow() {
        /* 如果已经安排显示动作且未完成，则不再发送多余的消息 */
        if (!busy) {
            busy = true;
            sendEmptyMessageDelayed(1, 300L);
        }
    }
}
