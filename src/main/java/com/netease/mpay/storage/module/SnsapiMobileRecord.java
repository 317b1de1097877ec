package com.netease.mpay.storage.module;

/** When the mobile number was last uploaded for the one-pass login. */
public class SnsapiMobileRecord extends FieldModule {
    public long uploadTime;

    /** Setting 0 never uploads; n uploads again once n days have passed. */
    public boolean needUpload(int setting) {
        return setting > 0 && System.currentTimeMillis() - uploadTime > setting * 24L * 60 * 60 * 1000;
    }

    public void markUploaded() {
        uploadTime = System.currentTimeMillis();
    }
}
