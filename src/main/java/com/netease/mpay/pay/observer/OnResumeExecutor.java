/*
 * Runs tasks right away while the activity is resumed and otherwise queues them, in the order
 * posted, until the next ON_RESUME. A lifecycle observer registered in the constructor sets the
 * resumed flag on resume, clears it on pause and drains the queue on resume. ON_DESTROY does
 * nothing, so tasks still queued then are kept and never run.
 */
package com.netease.mpay.pay.observer;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.Logger2;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 用于在OnResume时候执行相应的任务
 */
public class OnResumeExecutor {
    private final FragmentActivity activity;
    private final Queue<Runnable> pendingTasks = new LinkedList<>();
    private boolean resumed = false;

    public OnResumeExecutor(FragmentActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(new LifecycleEventObserver(){
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    handleResume();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    handlePause();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    handleDestroy();
                }
            }

            private void handleResume() {
                Logger2.d("OnResumeObserver onResume");
                // Set before draining, so a task that posts another task during the drain runs
                // that task at once instead of queueing it.
                resumed = true;
                while (!pendingTasks.isEmpty()) {
                    // poll removes each task before it runs, so a task that throws is not run a
                    // second time on a later resume.
                    Runnable runnable = pendingTasks.poll();
                    runNow(runnable);
                }
            }

            private void handlePause() {
                Logger2.d("OnResumeObserver onPause");
                resumed = false;
            }

            private void handleDestroy() {
            }
        });
        // Reads the lifecycle's current state, so an activity that is already resumed at
        // construction runs posted tasks immediately.
        resumed = activity.getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.RESUMED);// 已经 onResume了
    }

    public void postOnResume(Runnable runnable) {
        Logger2.d("OnResumeObserver postOnResume...");
        if (resumed) {
            Logger2.d("OnResumeObserver postOnResume... direct execute");
            runNow(runnable);
        } else {
            // A null runnable is queued too; runNow skips it when the queue drains.
            pendingTasks.add(runnable);
        }
    }

    private void runNow(Runnable runnable) {
        Logger2.d("OnResumeObserver execute... " + runnable);
        if (runnable != null) {
            runnable.run();
        }
    }

}
