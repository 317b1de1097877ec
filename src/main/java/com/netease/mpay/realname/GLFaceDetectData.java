package com.netease.mpay.realname;

/**
 * The identity a face check is made against: the real name and the id document's region and
 * number.
 */
public class GLFaceDetectData {
    public final String realname;
    public final String idRegion;
    public final String idNum;

    public GLFaceDetectData(String realname, String idRegion, String idNum) {
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }
}
