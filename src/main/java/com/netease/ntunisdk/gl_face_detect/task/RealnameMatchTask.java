/*
 * Asks the GAS3 server whether a real name and ID number match. execute encrypts an inner JSON of
 * aid, platform, name, ID and channel with AES, using a key derived from JF_LOG_KEY. It wraps the
 * result with the game id, signs that body and POSTs it through the "PAY" HTTPQueue without
 * retries. The response must have code 200 and an encrypted payload; once decrypted, code 200 with
 * subcode 1 yields is_match_realname. Any other reply reports failure 13, and a signing error
 * reports 9999 without sending. EncryptUtils holds the key derivation and the IV-prefixed AES-CBC
 * format that both directions share.
 */
package com.netease.ntunisdk.gl_face_detect.task;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.gl_face_detect.Consts;
import com.netease.ntunisdk.gl_face_detect.Utils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameMatchTask extends BaseTask<Boolean> {
    public static final String TAG = "RealnameMatchTask: ";
    private String mRealname;
    private String mIdNum;

    public RealnameMatchTask(String realname, String idNum, ServerApiCallback<Boolean> callback) {
        super(callback);
        mRealname = realname;
        mIdNum = idNum;
    }

    @Override
    public void execute() {

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        // The body is built once, and that same string is both set on the item and signed, since
        // the signature covers the exact text sent.
        String body = buildEncryptBody();
        item.setBody(body);

        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String s, String s1) {
                UniSdkUtils.d(TAG, "processResult: " + s);
                try {
                    JSONObject jsonObject = getJsonPayload(s);
                    UniSdkUtils.d(TAG, "getJsonPayload: " + jsonObject);
                    // Null means an empty response or an outer code other than 200. A payload that
                    // fails to decrypt becomes an empty string, which makes JSONObject throw and
                    // also ends in failure 13.
                    if (jsonObject == null) {
                        mCallback.onFailure(13, "server error");
                        return false;
                    }
                    int code = jsonObject.getInt(Consts.CODE);
                    int subcode = jsonObject.getInt(Consts.SUBCODE);
                    if (code == 200 && subcode == 1){
                        // A missing is_match_realname reads as false.
                        boolean isMatch = jsonObject.optBoolean(Consts.IS_MATCH_REALNAME);
                        mCallback.onSuccess(isMatch);
                        return false;
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, e.getMessage());
                }
                mCallback.onFailure(13, "server error");
                return false;
            }
        };

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Gas-Encryption", "aes");

        String logKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        try {
            Utils.addJFGasSign(item, body, headers, logKey);
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onFailure(9999, "addSecureHeader error");
            // Returning here means the item is never queued, so the callback gets only this
            // failure.
            return;
        }

        // Headers are attached only after signing has added its entries to the same map.
        item.setHeaders(headers);

        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private static JSONObject getJsonPayload(String s) throws JSONException {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        JSONObject json = new JSONObject(s);
        int code = json.getInt(Consts.CODE);
        if (code != 200) {
            return null;
        }
        String payload = json.getString(Consts.PAYLOAD);
        String aesKey = EncryptUtils.getAesKey();
        String decrypt = EncryptUtils.aesDecrypt(payload, aesKey);
        return new JSONObject(decrypt);
    }

    private String buildEncryptBody(){
        String body = buildOriginBody();
        String aesKey = EncryptUtils.getAesKey();
        String encrypt = EncryptUtils.aesEncrypt(body, aesKey);
        JSONObject json = new JSONObject();
        try {
            json.put(Consts.GAMEID, SdkMgr.getInst().getPropStr("JF_GAMEID"));
            json.put(Consts.ENCRYPT, encrypt);
        } catch (Exception e){
            e.printStackTrace();
        }
        return json.toString();
    }

    private String buildOriginBody() {
        JSONObject json = new JSONObject();
        try {
            // -1 is sent as aid when USERINFO_AID is unset.
            int aid = SdkMgr.getInst().getPropInt("USERINFO_AID", -1);
            String platform = SdkMgr.getInst().getPlatform();
            json.put(Consts.AID, aid);
            json.put(Consts.PLATFORM, platform);
            json.put(Consts.NAME, mRealname);
            json.put(Consts.ID_CARD, mIdNum);
            json.put(Consts.LOGIN_CHANNEL, SdkMgr.getInst().getChannel());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private String buildUrl() {
        // appendEncodedPath adds realname_match as a segment after any existing path, so a base
        // whose path is /v3 gives /v3/realname_match.
        Uri uri = Uri.parse(SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL"))
                .buildUpon()
                .appendEncodedPath(Consts.API_REALNAME_MATCH)
                .build();
        return uri.toString();
    }

    private static class EncryptUtils {
        public static String getAesKey() {
            String JF_LOG_KEY = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
            return processClientKey(JF_LOG_KEY);
        }

        public static String processClientKey(String clientKey) {
            // Forces the key to exactly 32 characters. A 3-character key gets 29 '0' characters
            // appended, and a 40-character key keeps its first 32. With single-byte characters
            // that makes a 32-byte AES-256 key.
            if (clientKey.length() < 32) {
                StringBuilder sb = new StringBuilder(clientKey);
                while (sb.length() < 32) {
                    sb.append("0");
                }
                clientKey = sb.toString();
            } else if (clientKey.length() > 32) {
                clientKey = clientKey.substring(0, 32);
            }
            return clientKey;
        }

        public static String aesEncrypt(String content, String aesKey) {
            String encryptData = "";
            byte[] newIv = new byte[16];
            try {
                // Each call makes a fresh random 16-byte IV, prepends it to the ciphertext and
                // Base64-encodes the whole without line breaks. For a 20-byte body, PKCS5 padding
                // gives 32 bytes; adding the 16 IV bytes makes 48, which encodes to 64 characters.
                // On any exception the method returns an empty string.
                new SecureRandom().nextBytes(newIv);
                byte[] keyBytes = aesKey.getBytes();
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(newIv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                byte[] tmpData = content.getBytes();
                byte[] encryptedBytes = cipher.doFinal(tmpData);
                byte[] ivAndData = new byte[16 + encryptedBytes.length];
                System.arraycopy(newIv, 0, ivAndData, 0, 16);
                System.arraycopy(encryptedBytes, 0, ivAndData, 16, encryptedBytes.length);
                encryptData = new String(Base64.encode(ivAndData, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return encryptData;
        }

        public static String aesDecrypt(String encryptedText, String aesKey) {
            String decryptData = "";
            try {
                byte[] keyBytes = aesKey.getBytes();
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                byte[] newIv = new byte[16];
                // Whatever IV is used here, decrypting the IV-prefixed input garbles only the
                // first 16 output bytes. In CBC each later block is XORed with the preceding
                // ciphertext block, which here is the real IV, so dropping those 16 bytes leaves
                // the plaintext.
                IvParameterSpec ivSpec = new IvParameterSpec(newIv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                byte[] encryptedBytes = Base64.decode(encryptedText, Base64.NO_WRAP);
                byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
                byte[] raw = Arrays.copyOfRange(decryptedBytes, 16, decryptedBytes.length);
                decryptData = new String(raw);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return decryptData;
        }
    }
}
