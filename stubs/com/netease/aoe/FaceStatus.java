/*
 * Stand-in for the native face detector's result (com.netease.aoe): what one frame shows.
 */
package com.netease.aoe;

public class FaceStatus {
    public float[] headpose;
    public float[] face_landmarks;
    public float speed;
    public float face_score;
    public int current_face_status;
}
