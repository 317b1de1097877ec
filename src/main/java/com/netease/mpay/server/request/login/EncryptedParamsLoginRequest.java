/*
 * Base for login requests whose fields are sent as one encrypted value. addParams gathers the bind
 * info and the fields from the subclass's putExtraFields into a JSON object, encrypts its text
 * with the stored key via AesUtil, Base64-encodes the result and adds it as the single "params"
 * pair.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要加密参数的登录请求基类
 */
abstract public class EncryptedParamsLoginRequest extends LoginRequest {
    /**
     * 加密密钥
     */
    byte[] cipherKey;

    protected EncryptedParamsLoginRequest(String pathUrl, String loginTicket, byte[] key) {
        super(pathUrl, loginTicket);
        this.cipherKey = key;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        JSONObject json = new JSONObject();

        // A JSONException is only logged, so encryption still goes ahead with whatever fields were
        // put before the failure.
        try {

            // Bind fields are included only when bindInfo is set.
            if (bindInfo != null) {
                json.put("bind_user_id", bindInfo.bindUserId);
                json.put("bind_token", bindInfo.bindToken);
            }

            putExtraFields(json);
        } catch (JSONException e) {
            Logger2.logException(e);
        }

        byte[] srcBytes = json.toString().getBytes();
        byte[] cipherBytes = AesUtil.encrypt(srcBytes, this.cipherKey);

        String base64 = Base64Util.encode(cipherBytes);
        params.add(new NameValuePair("params", base64));
    }

    /**
     * Subclass overrides this method to put extra fields in json object.
     */
    abstract void putExtraFields(JSONObject json) throws JSONException;

}
