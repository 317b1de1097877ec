/*
 * Holds one face's action-detection state for upload. The constructor copies the head pose from a
 * FaceStatus and the given landmark and rectangle arrays into Float lists, along with speed, score
 * and status, and toJson writes them out under snake_case keys.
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
public class FaceActionInfo {

    public List<Float> headPose;
    public List<Float> faceLandmarks;
    public List<Float> faceRect;
    public float speed;
    public float faceScore;
    public float faceStatus;


    /**
     * faceStatus must be non-null because its fields are read directly, while a null landmark88 or
     * faceRect array, or a null headpose, leaves the matching list null.
     */
    public FaceActionInfo(FaceStatus faceStatus, float[] landmark88, float[] faceRect) {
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
    }

    public JSONObject toJson() {
        Map map = new HashMap();
        map.put("head_pose", headPose);
        map.put("face_landmarks", faceLandmarks);
        map.put("face_rect", faceRect);
        map.put("speed", speed);
        map.put("face_score", faceScore);
        map.put("face_status", faceStatus);
        // Unlike FaceLightingInfo, face_status is included here.
        return new JSONObject(map);
    }
}
