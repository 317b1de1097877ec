/*
 * Sends an identity-auth video record result event to DLog with status, type, error code and
 * message fields.
 */
package com.netease.glfacedetect.utils;

import com.netease.glfacedetect.video.utils.DLog;

import java.util.HashMap;
import java.util.Map;

public class IdentityAuthLogger {

    public static void report(String status, String type, String msg, String code) {
        Map<String, String> jsonObject = new HashMap<>();
        jsonObject.put("status", status);
        jsonObject.put("type", type);
        // Parameter order puts msg before code; each lands under its own key.
        jsonObject.put("errorcode", code);
        jsonObject.put("errormsg", msg);
        DLog.postLog("gl_facedetect_result_identity_auth_video_record", jsonObject);
    }
}
