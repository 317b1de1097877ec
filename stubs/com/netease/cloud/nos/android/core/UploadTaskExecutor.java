/*
 * Stand-in for the NOS upload SDK's (com.netease.cloud.nos.android) running upload.
 */
package com.netease.cloud.nos.android.core;

public class UploadTaskExecutor {
    volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }
}
