/*
 * Carries the session parameters: a token, business and log domains, camera permission text and a
 * debug flag. They are set through chained setters or copied from another instance by from.
 */
package com.netease.glfacedetect.bean;

public class FaceDetectData {

    // 参数
    public String token;
    public String businessDomain;
    public String logDomain;
    public String cameraPermissionDesc;
    // 是否开启调试模式
    public boolean debug;

    /**
     * Each setter returns this so that calls can be chained, as in new
     * FaceDetectData().setToken(t).setDebug(true).
     */
    public FaceDetectData setToken(String token) {
        this.token = token;
        return this;
    }

    public FaceDetectData setBusinessDomain(String businessDomain) {
        this.businessDomain = businessDomain;
        return this;
    }

    public FaceDetectData setLogDomain(String logDomain) {
        this.logDomain = logDomain;
        return this;
    }

    public FaceDetectData setCameraPermissionDesc(String cameraPermissionDesc) {
        this.cameraPermissionDesc = cameraPermissionDesc;
        return this;
    }

    public FaceDetectData setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Copies every field from data, while a null data resets token, both domains and debug
     * instead.
     */
    public void from(FaceDetectData data) {
        if (data == null) {
            token = null;
            businessDomain = null;
            logDomain = null;
            debug = false;
        } else {
            this.token = data.token;
            this.businessDomain = data.businessDomain;
            this.logDomain = data.logDomain;
            this.cameraPermissionDesc = data.cameraPermissionDesc;
            this.debug = data.debug;
        }
    }
}
