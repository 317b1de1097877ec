/*
 * Requests NOS upload tokens from the backend. upload posts a JSON body describing one file, with
 * its size, its content type and a suffix taken from that type. NosTokenCallback passes the parsed
 * reply to the given callback. buildUrl forms the public address of an uploaded object from its
 * bucket and object name.
 */
package com.netease.glfacedetect.upload;

import android.text.TextUtils;

import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLProtoResult;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.JsonOrgUtils;
import com.netease.glfacedetect.upload.nos.NosUploadCallback;
import com.netease.glfacedetect.upload.nos.NosUploadToken;
import com.netease.glfacedetect.upload.nos.NosUploader;
import com.netease.glfacedetect.utils.CacheFileUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NosTokenProvider extends NosUploader {

    private static Map mimeSuffixMap = new MimeSuffixMap();

    /**
     * Checks the override map first, then takes the part after a single slash. For example,
     * video/mp4 gives mp4 and audio/mpeg gives mp3 from the map. A value with no slash, or with
     * two slashes such as a/b/c, gives an empty suffix.
     */
    private String getSuffix(String contentType) {
        try {
            if (TextUtils.isEmpty(contentType)) {
                return "";
            }
            if (mimeSuffixMap.containsKey(contentType)) {
                return (String) mimeSuffixMap.get(contentType);
            }
            String[] content = contentType.split("/");
            if (content == null || content.length != 2) {
                return "";
            }
            return content[1];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String buildUrl(NosUploadToken token) {
        return String.format("https://cdn.example/%s/%s", token.getBucket(), token.getObjectName());
    }

    @Override
    public void upload(UploadInfo info, NosUploadCallback callback) {
        // With no callback no request is made; a null info is reported at once as an UNKNOWN
        // result.
        if (callback == null) {
            return;
        }
        if (info == null) {
            callback.onUploadResult(null, new GLResult(GLProtoResult.UNKNOWN));
            return;
        }

        JSONObject uploadPara = new JSONObject();
        // The file size is sent as a decimal string.
        JsonOrgUtils.putString(uploadPara, "fileSize", CacheFileUtils.getFileSize(info.getFilePath()) + "");
        JsonOrgUtils.putString(uploadPara, "contentType", info.getContentType());
        String suffix = getSuffix(info.getContentType());
        // The suffix key is left out when no suffix could be derived.
        if (!TextUtils.isEmpty(suffix)) {
            JsonOrgUtils.putString(uploadPara, "suffix", suffix);
        }
        JSONArray array = new JSONArray();
        array.put(uploadPara);
        JSONObject para = new JSONObject();
        // The body has the form {tokenRequestList: [one entry], usageType}, so each call requests
        // exactly one token.
        JsonOrgUtils.putObject(para, "tokenRequestList", array);
        JsonOrgUtils.putString(para, "usageType", "FACE_VIDEO_UPLOAD");

        HttpUtils.postHttps(HttpConstant.getUrlNosToken(), para.toString(),
                new NosTokenCallback(this, callback, info));
    }

}
