package com.netease.epay.sdk.face_base.controller;

import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.face.ui.FaceH5Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The face check through the face provider's H5 page ("face", "faceH5"): it opens FaceH5Activity, and remembers
 * whether the result was fetched.
 */
public class FaceH5Controller extends BaseFaceController {
    public boolean isFaceFetchSuccess;

    public FaceH5Controller(JSONObject json, com.netease.epay.sdk.controller.ControllerCallback callback) throws JSONException {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        context.startActivity(new Intent(context, FaceH5Activity.class));
    }
}
