package com.netease.mpay.widget;

/**
 * Hands one result from a worker thread to a waiting thread. waitForResult returns once a result is set, or when the
 * timeout (if one is set) has passed; getResult is then the result, or null.
 */
public class ResultWaiter {
    private final Object lock = new Object();
    private long timeout;
    private boolean done;
    private Object result;

    public ResultWaiter setTimeout(long millis) {
        timeout = millis;
        return this;
    }

    public void setResult(Object value) {
        synchronized (lock) {
            result = value;
            done = true;
            lock.notifyAll();
        }
    }

    public void waitForResult() {
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (lock) {
            while (!done) {
                long left = deadline - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) {
                    return;
                }
                try {
                    lock.wait(timeout > 0 ? left : 0);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }
}
