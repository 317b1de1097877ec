/*
 * Turns an asynchronous step, such as a dialog, a web page or a network poll, into a blocking
 * call. execute hands the data to the subclass's process method, then waits on a ResultWaiter
 * until the subclass calls setResult, and returns that value. Subclasses share the activity,
 * account and session fields set here.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.widget.ResultWaiter;

public abstract class BaseTransfer {

    protected Activity activity;
    protected String account;
    protected String session;
    private ResultWaiter worker;

    protected BaseTransfer(Activity activity, String account, String session) {
        this.activity = activity;
        this.account = account;
        this.session = session;
        worker = new ResultWaiter();
    }

    protected abstract void process(Object data);

    /**
     * Null input throws UnknownServerException before process runs, and a null result throws it
     * after the wait, so a subclass that sets null makes execute fail.
     */
    public Object execute(Object data) throws ServerException.UnknownServerException {
        if (data == null) {
            throw new ServerException.UnknownServerException();
        }
        process(data);
        // blocks until a result has been set
        worker.waitForResult();
        Object result = worker.getResult();
        if (result == null) {
            throw new ServerException.UnknownServerException();
        }

        return result;
    }

    protected void setResult(Object obj) {
        worker.setResult(obj);
    }

    protected Object getResult() {
        return worker.getResult();
    }
}
