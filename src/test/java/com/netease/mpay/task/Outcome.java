package com.netease.mpay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.core.TaskCallback;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** What a task reported: the login or result, or the error and its message. The app runs while a test waits. */
class Outcome implements BaseLoginTask.LoginResultCallback, TaskCallback<Object> {
    final AtomicReference<Object[]> value = new AtomicReference<>();

    @Override
    public void onComplete(LoginResp response) {
        value.set(new Object[]{response});
    }

    @Override
    public void onSuccess(Object result) {
        value.set(new Object[]{result});
    }

    @Override
    public void onError(TaskError error, String message) {
        value.set(new Object[]{error, message});
    }

    Object[] await() throws InterruptedException {
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            run();
        }
        assertNotNull("the task reported nothing", value.get());
        return value.getAndSet(null);
    }

    @SuppressWarnings("unchecked")
    <T> T result() throws InterruptedException {
        Object[] got = await();
        assertEquals("failed: " + (got.length > 1 ? got[1] : ""), 1, got.length);
        return (T) got[0];
    }

    /** Runs the main looper and gives the background tasks a moment. */
    static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** The user clicks the view (a moment after the last click: the app ignores a click within a second of another). */
    static void click(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        view.performClick();
    }

    /** The showing dialog, latest first, that holds a view with the id (the app shows it while the test waits). */
    static Dialog dialogWith(int id) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            run();
            java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int d = dialogs.size() - 1; d >= 0; d--) {
                if (dialogs.get(d).isShowing() && dialogs.get(d).findViewById(id) != null) {
                    return dialogs.get(d);
                }
            }
        }
        throw new AssertionError("no dialog");
    }
}
