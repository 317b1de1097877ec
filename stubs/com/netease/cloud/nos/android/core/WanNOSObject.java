/*
 * Stand-in for the NOS upload SDK's (com.netease.cloud.nos.android) description of the object to upload.
 */
package com.netease.cloud.nos.android.core;

import java.util.Map;

public class WanNOSObject {
    String bucket;
    String object;
    String uploadToken;
    String contentType;
    Map<String, String> userMetadata;

    public void setNosBucketName(String bucket) {
        this.bucket = bucket;
    }

    public void setNosObjectName(String object) {
        this.object = object;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setUserMetadata(Map<String, String> userMetadata) {
        this.userMetadata = userMetadata;
    }
}
