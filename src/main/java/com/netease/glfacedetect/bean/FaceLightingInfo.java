/*
 * Records one face sample taken under a colour step for upload. It holds a name, the step's colour
 * as an r, g, b list, a timestamp, and the same geometry, speed and score fields as
 * FaceActionInfo. toJson writes these under snake_case keys but leaves out faceStatus, which
 * DetectReport adds itself for the base image.
 */
package com.netease.glfacedetect.bean;

import com.netease.aoe.FaceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 需要上传的 faceStatus
 */
public class FaceLightingInfo {

    public List<Float> headPose;
    public List<Float> faceLandmarks;
    public List<Float> faceRect;
    public float speed;
    public float faceScore;
    public float faceStatus;
    public long timestamp;
    public List<Integer> rgb;
    public String name;


    /**
     * faceStatus must be non-null. A null landmark88, faceRect or headpose leaves its list null,
     * and a null step leaves rgb null.
     */
    public FaceLightingInfo(String name, ColorStep step, FaceStatus faceStatus, float[] landmark88, float[] faceRect, long timestamp) {
        if (faceStatus.headpose != null) {
            this.headPose = new ArrayList<>(faceStatus.headpose.length);
            for (float fl : faceStatus.headpose) {
                this.headPose.add(fl);
            }
        }
        if (landmark88 != null) {
            this.faceLandmarks = new ArrayList<>(landmark88.length);
            for (float fl : landmark88) {
                this.faceLandmarks.add(fl);
            }
        }
        if (faceRect != null) {
            this.faceRect = new ArrayList<>(faceRect.length);
            for (float fl : faceRect) {
                this.faceRect.add(fl);
            }
        }
        this.speed = faceStatus.speed;
        this.faceScore = faceStatus.face_score;
        this.faceStatus = faceStatus.current_face_status;
        this.name = name;
        if (step != null) {
            // The order is fixed as r, g, b, so a step with r=255, g=0 and b=128 gives [255, 0,
            // 128].
            this.rgb = new ArrayList<>(3);
            this.rgb.add(step.r);
            this.rgb.add(step.g);
            this.rgb.add(step.b);
        }
        this.timestamp = timestamp;
    }

    public JSONObject toJson() {
        Map map = new HashMap();
        map.put("name", name);
        map.put("rgb", rgb);
        map.put("head_pose", headPose);
        map.put("face_landmarks", faceLandmarks);
        map.put("face_rect", faceRect);
        map.put("speed", speed);
        map.put("face_score", faceScore);
        map.put("timestamp", timestamp);
        return new JSONObject(map);
    }
}
