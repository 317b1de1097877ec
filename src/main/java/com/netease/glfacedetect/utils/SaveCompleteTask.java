/*
 * Runs on callbackHandler and passes the listener, if set, the isInfoSaved result and the zip
 * path; without a listener nothing is called.
 */
package com.netease.glfacedetect.utils;

class SaveCompleteTask implements Runnable {

    SaveInfoTask saveInfoTask;

    SaveCompleteTask(SaveInfoTask saveInfoTask) {
        this.saveInfoTask = saveInfoTask;
    }

    @Override
    public void run() {
        if (saveInfoTask.helper.resultListener != null) {
            saveInfoTask.helper.resultListener.onFaceResult(saveInfoTask.helper.isInfoSaved(),
                    saveInfoTask.helper.infoZipPath);
        }
    }
}
