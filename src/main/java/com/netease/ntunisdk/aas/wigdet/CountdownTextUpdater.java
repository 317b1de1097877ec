/*
 * Runs on the UI thread and sets the task's text view to the dialog's current countdown text.
 */
package com.netease.ntunisdk.aas.wigdet;

/**
 * 倒数文本更新任务
 */
class CountdownTextUpdater implements Runnable {

    final CountdownTask task;

    CountdownTextUpdater(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.textView.setText(task.dialog.getCountdownText());
    }
}
