/*
 * Upload credentials parsed from a server reply: bucket, object name, preview URL and token.
 * fromJson is the factory; the setters it uses are also public, so a token can be filled in by
 * hand.
 */
package com.netease.glfacedetect.upload.nos;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NosUploadToken {
    private String bucket;
    private String objectName;
    private String previewUrl;
    private String token;

    /**
     * Expects a JSON array and reads only its first element, which must be an object; empty text,
     * non-array text, an empty array or a non-object first element all give null.
     */
    public static NosUploadToken fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONArray array = JsonOrgUtils.createJsonArray(json);
        if (array != null && array.length() > 0) {
            JSONObject tokenJson = array.optJSONObject(0);
            if (tokenJson != null) {
                NosUploadToken nosUploadToken = new NosUploadToken();
                // Each field is set only when its key is present; a present value that getString
                // cannot read sets the field to null.
                if (tokenJson.has("bucket")) {
                    nosUploadToken.setBucket(JsonOrgUtils.getString(tokenJson, "bucket"));
                }
                if (tokenJson.has("expireAt")) {
                    // expireAt goes through getInt, which gives 0 when the value cannot be read,
                    // and is then widened to long.
                    nosUploadToken.setExpireAt((long) JsonOrgUtils.getInt(tokenJson, "expireAt"));
                }
                if (tokenJson.has("objectName")) {
                    nosUploadToken.setObjectName(JsonOrgUtils.getString(tokenJson, "objectName"));
                }
                if (tokenJson.has("previewUrl")) {
                    nosUploadToken.setPreviewUrl(JsonOrgUtils.getString(tokenJson, "previewUrl"));
                }
                if (tokenJson.has("token")) {
                    nosUploadToken.setToken(JsonOrgUtils.getString(tokenJson, "token"));
                }
                return nosUploadToken;
            }
        }
        return null;
    }

    public String getBucket() {
        return this.bucket;
    }

    public String getObjectName() {
        return this.objectName;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public String getToken() {
        return this.token;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setExpireAt(long expireAt) {
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
