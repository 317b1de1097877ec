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
     * Expects a JSON array and reads only its first element; empty text, unparsable text, an empty
     * array or a non-object first element all give null.
     */
    public static NosUploadToken fromJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        JSONArray createJsonArray = JsonOrgUtils.createJsonArray(str);
        if (createJsonArray != null && createJsonArray.length() > 0) {
            JSONObject optJSONObject = createJsonArray.optJSONObject(0);
            if (optJSONObject != null) {
                NosUploadToken nosUploadToken = new NosUploadToken();
                // Each field is set only when its key is present, so absent keys leave null; a
                // present value that can't be read as a string also gives null.
                if (optJSONObject.has("bucket")) {
                    nosUploadToken.setBucket(JsonOrgUtils.getString(optJSONObject, "bucket"));
                }
                // The value is read as an int and then widened to long.
                if (optJSONObject.has("expireAt")) {
                    nosUploadToken.setExpireAt((long) JsonOrgUtils.getInt(optJSONObject, "expireAt"));
                }
                if (optJSONObject.has("objectName")) {
                    nosUploadToken.setObjectName(JsonOrgUtils.getString(optJSONObject, "objectName"));
                }
                if (optJSONObject.has("previewUrl")) {
                    nosUploadToken.setPreviewUrl(JsonOrgUtils.getString(optJSONObject, "previewUrl"));
                }
                if (optJSONObject.has("token")) {
                    nosUploadToken.setToken(JsonOrgUtils.getString(optJSONObject, "token"));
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

    public void setBucket(String str) {
        this.bucket = str;
    }

    public void setExpireAt(long j) {
    }

    public void setObjectName(String str) {
        this.objectName = str;
    }

    public void setPreviewUrl(String str) {
        this.previewUrl = str;
    }

    public void setToken(String str) {
        this.token = str;
    }
}
