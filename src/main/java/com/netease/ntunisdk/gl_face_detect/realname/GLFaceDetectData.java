package com.netease.ntunisdk.gl_face_detect.realname;

/**
 * The person to check: name, region of the id (e.g. "86") and id number.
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
