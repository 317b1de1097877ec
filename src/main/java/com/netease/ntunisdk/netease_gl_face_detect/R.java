package com.netease.ntunisdk.netease_gl_face_detect;

public final class R {

    private R() {
    }

}
