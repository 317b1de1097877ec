/*
 * Holds the action-detection settings parsed from a JSON string: the action code, a time limit,
 * how many images to send, whether to upload video, and a list of numeric SDK parameters that
 * toFloatArray passes on as a primitive array.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectActionParam {
    /**
     * Default for currentFaceAction when parse gets no usable JSON.
     */
    public static int DEFAULT_ACTION = -9999;

    // 面部动作检测的默认动作
    public int currentFaceAction = DEFAULT_ACTION;

    // 本次面部动作检测的最长时间
    public int faceActionMaxTime = 30;
    // 传输的SDK参数
    public List<Float> sdkParams = new ArrayList<>();
    // 选择几张图片进行传输
    public int sendImageTopK = -1;
    // 是否需要上传视频
    public boolean uploadVideo;


    /**
     * The field defaults survive only when info is empty or createJsonObject gives null. Otherwise
     * the three int fields and uploadVideo take whatever the JsonOrgUtils getters return for their
     * keys.
     */
    public static FaceDetectActionParam parse(String info) {
        FaceDetectActionParam param = new FaceDetectActionParam();
        if (!TextUtils.isEmpty(info)) {
            JSONObject json = JsonOrgUtils.createJsonObject(info);
            if (json != null) {
                param.currentFaceAction = JsonOrgUtils.getInt(json, "currentFaceAction");
                param.sendImageTopK = JsonOrgUtils.getInt(json, "sendImageTopK");
                param.faceActionMaxTime = JsonOrgUtils.getInt(json, "faceActionMaxTime");
                JSONArray array = JsonOrgUtils.getJsonArray(json, "SDKParams");
                // A failure inside the loop, such as an element that is not numeric, is printed
                // and ends the loop, and the values already added are kept. uploadVideo is still
                // read afterwards. Each double is narrowed to float, so 0.1 becomes 0.1f.
                try {
                    for (int i = 0; i < array.length(); i++) {
                        double value = array.getDouble(i);
                        param.sdkParams.add((float) value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                param.uploadVideo = JsonOrgUtils.getBoolean(json, "uploadVideo");
            }
        }
        return param;
    }

    /**
     * Unboxes sdkParams in order, so [0.5, 2.0] gives {0.5f, 2.0f}, and an empty list gives a
     * zero-length array.
     */
    public float[] toFloatArray() {
        float[] out = new float[sdkParams.size()];
        for (int i = 0; i < sdkParams.size(); i++) {
            out[i] = sdkParams.get(i);
        }
        return out;
    }

    @Override
    public String toString() {
        return "FaceDetectActionParam{" +
                ", currentFaceAction=" + currentFaceAction +
                ", faceActionMaxTime=" + faceActionMaxTime +
                ", sendImageTopK=" + sendImageTopK +
                ", uploadVideo=" + uploadVideo +
                '}';
    }
}
