/*
 * Builds the JSON text of one detection report from device and video fields, the optimal frame
 * list, an optional base image and two keyed maps of per-frame action and lighting data. toJson
 * collects all of these into one map, converts each FaceActionInfo and FaceLightingInfo through
 * its own toJson, and returns the serialized string.
 */
package com.netease.glfacedetect.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DetectReport {
    public int os;

    /**
     * Serialized under base_image with its name left out and face_status added.
     */
    public FaceLightingInfo baseImage;
    public String time;
    public int videoHeight;
    public int videoWidth;
    public String osVersion;
    public String version;
    public String machine;
    /**
     * Raw list, placed as it is under optimal_frame_num.
     */
    public List optimalFrameNums;
    /**
     * Keys become the property names inside face_action_info_list, and null keys are dropped.
     */
    public Map<String, FaceActionInfo> faceActionInfoMap;
    public Map<String, FaceLightingInfo> faceLightingInfoMap;



    /**
     * Returns the report as a JSON string, or an empty string if any step outside the per-entry
     * guards throws, so callers get either a whole report or nothing.
     */
    public String toJson() {
        try {
            Map reportMap = new HashMap();
            reportMap.put("time", time);
            reportMap.put("os", os);
            reportMap.put("os_version", osVersion);
            reportMap.put("machine", machine);
            reportMap.put("version", version);
            reportMap.put("video_width", videoWidth);
            reportMap.put("video_height", videoHeight);
            reportMap.put("optimal_frame_num", optimalFrameNums);
            if (baseImage != null) {
                // Clearing name on the object and then removing the key keeps base_image free of a
                // name, and baseImage.name stays null afterwards.
                baseImage.name = null;
                JSONObject json = baseImage.toJson();
                json.remove("name");
                // FaceLightingInfo.toJson does not write face_status, so it is added here from the
                // stored value.
                json.put("face_status", baseImage.faceStatus);
                reportMap.put("base_image", json);
            }
            if (faceActionInfoMap != null) {
                JSONObject faceActionInfoJson = new JSONObject();
                Set<String> keys = faceActionInfoMap.keySet();
                for (String key : keys) {
                    if (key == null) {
                        continue;
                    }
                    // Each entry has its own try, so an entry whose value is null or fails to
                    // convert is printed and skipped while the other entries are kept.
                    try {
                        FaceActionInfo faceActionInfo = faceActionInfoMap.get(key);
                        JSONObject object = faceActionInfo.toJson();
                        if (object != null) {
                            faceActionInfoJson.put(key, object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                reportMap.put("face_action_info_list", faceActionInfoJson);
            }
            if (faceLightingInfoMap != null) {
                JSONObject faceLightingInfoJson = new JSONObject();
                Set<String> keys = faceLightingInfoMap.keySet();
                for (String key : keys) {
                    if (key == null) {
                        continue;
                    }
                    try {
                        FaceLightingInfo faceLightingInfo = faceLightingInfoMap.get(key);
                        JSONObject object = faceLightingInfo.toJson();
                        if (object != null) {
                            faceLightingInfoJson.put(key, object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                reportMap.put("face_lighting_info_list", faceLightingInfoJson);
            }
            return new JSONObject(reportMap).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
