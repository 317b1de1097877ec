package com.netease.epay.sdk.face.model;

/**
 * The answer of faceDetect_main_config.data: how the face check runs and which provider runs it.
 */
public class FaceMain {
    public String suggestChannel;
    public String livenessSeq;
    public String livenessLevel;
    public String hackThreshold;
    public String detectTimeout;
    public String checkType;
    public AgreementInfo agreementInfo;
    public Boolean faceDegrade;

    public static class AgreementInfo {
        public String title;
        public String url;
    }
}
