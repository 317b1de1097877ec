/*
 * Runnable run on the UI thread that sets the countdown view's text from the owner's
 * getLeftTimeText.
 */
package com.netease.mpay.aas.origin;

class UpdateTextTask implements Runnable {
    UnadultCountdownTask task;

    UpdateTextTask(UnadultCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.leftTimeView.setText(this.task.owner.getLeftTimeText());
    }
}
