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
     * State 2 means success and 1 means uploading; any other value is neither.
     */
    public boolean isSuccess() {
        return this.state == 2;
    }

    public boolean isUploading() {
        return this.state == 1;
    }
}
