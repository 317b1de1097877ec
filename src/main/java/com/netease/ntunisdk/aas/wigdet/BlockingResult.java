package com.netease.ntunisdk.aas.wigdet;

/**
 * One-shot handoff: one thread waits in await while another passes a value through complete.
 */
public class BlockingResult {
    private final Object lock;
    private Object result;
    private int state; /* 0 == state_init, 1 == state_waiting, 2 == state_end, 3 == stat_interrupt*/
    private long timeoutMillis;

    public BlockingResult() {
        this.timeoutMillis = 0L;
        this.state = 0;
        this.result = null;
        this.lock = new Object();
    }

    public BlockingResult setTimeout(long millis) {
        this.timeoutMillis = millis;
        return this;
    }

    public void await() {
        synchronized (this.lock) {
            /* 1. 仅能等待一次 */
            if (0 != this.state) {
                return;
            }
            this.state = 1;

            try {
                // Object.wait(0) waits without limit, so both the default 0 and negative values
                // mean no timeout. A positive timeout can end with state 2 and a null result.
                long deadline = System.currentTimeMillis() + this.timeoutMillis;
                while (1 == this.state) {
                    if (this.timeoutMillis > 0L) {
                        long remaining = deadline - System.currentTimeMillis();
                        if (remaining <= 0L) {
                            break;
                        }
                        this.lock.wait(remaining);
                    } else {
                        this.lock.wait();
                    }
                }

                /* 接收到非中断通知 */
                this.state = 2;
            } catch (InterruptedException e) {
                /* 记录异常堆栈 */
                this.state = 3;
                AasLog.logException(e);
            }
        }
    }

    /**
     * Calling this before await sets state 2, so a later await returns at once without blocking.
     */
    public void complete(Object result) {
        synchronized (this.lock) {
            /* 1. 仅唤醒等待中的结果 */
            boolean isWaiting = (1 == this.state);
            /* 2. 保存结果并标记结束 */
            this.result = result;
            this.state = 2;

            /* 3. 唤醒中结果 */
            if (isWaiting) {
                this.lock.notify();
            }
        }
    }

    public Object getResult() {
        return this.result;
    }
}
