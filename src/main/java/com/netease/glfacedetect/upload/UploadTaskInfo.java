/*
 * Mutable holder for one upload task's token, URL, retry count and numeric state.
 */
package com.netease.glfacedetect.upload;

public class UploadTaskInfo {

    private String token;
    private int retries;
    private String url;
    private int state;

    public String getUrl() {
        return this.url;
    }

    public void setPriority(int priority) {
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRetries() {
        return this.retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setMimeType(String mimeType) {
    }

    public void setFileName(String fileName) {
    }

    /**
     * The upload callbacks set state 1 on success and 2 on failure; 0 means still uploading.
     */
    public boolean isSuccess() {
        return this.state == 1;
    }

    /**
     * A new instance has state 0, so it counts as uploading until setState is called.
     */
    public boolean isUploading() {
        return this.state == 0;
    }
}
