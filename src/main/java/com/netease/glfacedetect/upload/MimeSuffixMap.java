/*
 * Suffix overrides that splitting the MIME type on its slash would not give; audio/mpeg maps to
 * mp3.
 */
package com.netease.glfacedetect.upload;

import java.util.HashMap;

class MimeSuffixMap extends HashMap {

    MimeSuffixMap() {
        put("audio/mpeg", "mp3");
    }

}
