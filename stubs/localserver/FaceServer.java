/*
 * Stand-in for the face servers, which the code names by placeholder hosts: the certification service of the face
 * SDK (/v1/certification/sdk/slim/..., every request signed as com.netease.nep.Tools signs it) with the NOS object
 * store that it reads the uploads from (/nos/{bucket}/{object}), the game server's face token service
 * (/api/users/face_recognition/get_ds_token) and the game account server's login check (/gas3/uni_sauth) and name
 * and id match (/gas3/realname_match, AES-encrypted; a name matches an id number whose check digit is right), both
 * signed with the game's log key. It
 * answers over HTTPS on 127.0.0.1 with the certificate in localhost.p12, which it also makes the trusted one of
 * HttpsURLConnection. The face SDK is pointed at it through its business domain, the NOS uploader through
 * WanAccelerator.uploadServer, the channel through Consts.SERVER_URL and the property UNISDK_JF_GAS3_URL.
 */
package localserver;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks a face certification end to end, through state that the handlers share and that must be
 * built up in order. A face token from issueToken or faceToken links the person, and each
 * certification call must carry a valid SHA-256 signature and a known Cer-Token. A sample order:
 * nos/awarded registers upload keys; nos then appends each chunk only at the exact current offset
 * until a chunk sets complete=true; bio-detect/check passes only when the video is complete and
 * the zipped face_infos.json lists at least one lighting frame, and then records the video and
 * face-info pair. face-validate accepts only a recorded pair, and only then adds the token to
 * verified. The login check and the name match instead check an HMAC-SHA256 signature under the
 * game key, and the name match uses AES-CBC with the IV as the first 16 bytes of the payload.
 */
public class FaceServer {
    private static final String API = "/v1/certification/sdk/slim/";
    private static final String[] SIGNED_HEADERS = {"Cer-ClientType", "Cer-Device", "Cer-Nonce", "Cer-Token", "Cer-Version"};
    private static final int[][] LIGHTS = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}, {255, 255, 0}, {255, 0, 255}, {0, 255, 255}};

    public final LocalServer server;
    /** The game's log key (JF_LOG_KEY), which signs and encrypts the name and id match. */
    private final String gasKey;
    /** Face token to {realname, id number}. */
    private final Map<String, String[]> people = new ConcurrentHashMap<>();
    /** Face tokens whose face check passed. */
    public final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final Map<String, ByteArrayOutputStream> objects = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final Set<String> completeObjects = ConcurrentHashMap.newKeySet();
    private final Set<String> checkedPairs = ConcurrentHashMap.newKeySet();

    public FaceServer(String gasKey) throws Exception {
        this.gasKey = gasKey;
        server = new LocalServer(LocalServer.localhostSsl());
        server.on(API, this::certification);
        server.on("/nos/", this::nos);
        server.on("/api/users/face_recognition/get_ds_token", this::faceToken);
        server.on("/gas3/realname_match", this::realnameMatch);
        server.on("/gas3/uni_sauth", this::loginCheck);
    }

    public String url() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    /** Issues a face token for a person, as the game server does. */
    public String issueToken(String realname, String idNum) {
        String token = UUID.randomUUID().toString();
        people.put(token, new String[]{realname, idNum});
        return token;
    }

    private LocalServer.Response faceToken(LocalServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        if (body.optString("gas_access_token").isEmpty() || body.optString("realname").isEmpty()) {
            return LocalServer.Response.json(200, "{\"code\":401,\"msg\":\"bad request\"}");
        }
        return LocalServer.Response.json(200, new JSONObject().put("code", 0)
                .put("face_token", issueToken(body.optString("realname"), body.optString("id_num"))).toString());
    }

    /** A channel's login, checked: the game's access token for the channel's user. */
    private LocalServer.Response loginCheck(LocalServer.Request request) throws Exception {
        if (!signed(request)) {
            return LocalServer.Response.json(401, "{\"code\":401,\"subcode\":1}");
        }
        long now = System.currentTimeMillis() / 1000;
        String login = new JSONObject().put("server_time", now)
                .put("access_token", "at-" + new JSONObject(request.text()).getString("sdkuid")).toString();
        String claims = new JSONObject().put("exp", now + 3600).toString();
        return LocalServer.Response.json(200, new JSONObject().put("code", 200).put("unisdk_login_json", base64(login))
                .put("fallback_token", "h." + base64(claims) + ".s").toString());
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private boolean signed(LocalServer.Request request) throws Exception {
        String nonce = request.headers.getFirst("X-Gas-Nonce");
        String source = request.method + request.path + request.text()
                + (nonce == null ? "" : request.headers.getFirst("X-Gas-Timestamp") + nonce);
        return hex(hmac(source)).equals(request.headers.getFirst("X-Client-Sign"));
    }

    private LocalServer.Response realnameMatch(LocalServer.Request request) throws Exception {
        if (!signed(request)) {
            return LocalServer.Response.json(200, "{\"code\":403,\"msg\":\"bad sign\"}");
        }
        byte[] encrypted = Base64.decode(new JSONObject(request.text()).getString("encrypt"), Base64.NO_WRAP);
        JSONObject person = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, Arrays.copyOf(encrypted, 16),
                Arrays.copyOfRange(encrypted, 16, encrypted.length)), StandardCharsets.UTF_8));
        boolean match = !person.optString("name").isEmpty() && idNumberValid(person.optString("id_card"));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] payload = aes(Cipher.ENCRYPT_MODE, iv, new JSONObject().put("code", 200).put("subcode", 1)
                .put("is_match_realname", match).toString().getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + payload.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(payload, 0, all, 16, payload.length);
        return LocalServer.Response.json(200, new JSONObject().put("code", 200)
                .put("payload", Base64.encodeToString(all, Base64.NO_WRAP)).toString());
    }

    /** The check digit of an 18-digit id number (GB 11643). */
    static boolean idNumberValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private byte[] aes(int mode, byte[] iv, byte[] data) throws Exception {
        String key = (gasKey + "00000000000000000000000000000000").substring(0, 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private byte[] hmac(String source) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(gasKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(source.getBytes(StandardCharsets.UTF_8));
    }

    private LocalServer.Response certification(LocalServer.Request request) throws Exception {
        if (!signature(request).equals(request.params.get("signature"))) {
            return LocalServer.Response.json(403, "{}");
        }
        String token = request.headers.getFirst("Cer-Token");
        String[] person = token == null ? null : people.get(token);
        if (person == null) {
            return answer(804, "token invalid", null);
        }
        JSONObject body = new JSONObject(request.text());
        switch (request.path.substring(API.length())) {
            case "real-name/info":
                return answer(200, "", new JSONObject().put("nameMask", "*" + person[0].substring(person[0].length() - 1))
                        .put("idNumMask", person[1].substring(0, 3) + "***********" + person[1].substring(person[1].length() - 4)));
            case "procedure/check":
                return answer(200, "", new JSONObject());
            case "bio-detect/init":
                return answer(200, "", init());
            case "nos/awarded":
                return answer(200, "", awardTokens(body.getJSONArray("tokenRequestList")));
            case "bio-detect/check":
                boolean pass = complete(body.optString("nosBucket"), body.optString("videoNosKey"))
                        && faceFrames(body.optString("nosBucket"), body.optString("faceInfoKey")) > 0;
                if (pass) {
                    checkedPairs.add(body.optString("videoNosKey") + " " + body.optString("faceInfoKey"));
                }
                return answer(200, "", new JSONObject().put("checkResult", pass));
            case "face-recognition/face-validate":
                boolean valid = checkedPairs.contains(body.optString("faceVideoNosKey") + " " + body.optString("faceInfoKey"));
                if (valid) {
                    verified.add(token);
                }
                return answer(200, "", new JSONObject().put("valid", valid).put("msg", valid ? "认证成功" : "认证失败"));
            default:
                return answer(404, "no such api", null);
        }
    }

    /** The signature com.netease.nep.Tools gives the request's URL, body and "Cer-" headers. */
    private String signature(LocalServer.Request request) throws Exception {
        StringBuilder source = new StringBuilder(url() + request.path).append('\n').append(request.text());
        for (String name : SIGNED_HEADERS) {
            String value = request.headers.getFirst(name);
            if (value != null && !value.isEmpty()) {
                source.append('\n').append(name).append('=').append(value);
            }
        }
        return hex(MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A detection session: the light sequence is drawn from the session id. */
    private JSONObject init() throws Exception {
        String session = UUID.randomUUID().toString();
        JSONArray lights = new JSONArray();
        int first = Math.abs(session.hashCode() % LIGHTS.length);
        for (int i = 0; i < 3; i++) {
            int[] rgb = LIGHTS[(first + i) % LIGHTS.length];
            lights.put(new JSONObject().put("r", rgb[0]).put("g", rgb[1]).put("b", rgb[2])
                    .put("step_time", 300).put("time", 500));
        }
        JSONObject action = new JSONObject().put("currentFaceAction", 0).put("sendImageTopK", 2)
                .put("faceActionMaxTime", 30).put("SDKParams", new JSONArray()).put("uploadVideo", true);
        return new JSONObject().put("token", session).put("actionValue", action).put("mask", true).put("rgbGValue", lights);
    }

    private JSONArray awardTokens(JSONArray requests) throws Exception {
        JSONArray tokens = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject wanted = requests.getJSONObject(i);
            String object = UUID.randomUUID() + "." + wanted.optString("suffix", "bin");
            String token = UUID.randomUUID().toString();
            uploadTokens.put("face/" + object, token);
            tokens.put(new JSONObject().put("bucket", "face").put("objectName", object).put("token", token)
                    .put("previewUrl", url() + "/nos/face/" + object).put("expireAt", 3600));
        }
        return tokens;
    }

    private LocalServer.Response nos(LocalServer.Request request) {
        String key = request.path.substring("/nos/".length());
        String token = uploadTokens.get(key);
        if (token == null || !token.equals(request.headers.getFirst("x-nos-token"))) {
            return LocalServer.Response.json(403, "{\"code\":\"InvalidToken\"}");
        }
        ByteArrayOutputStream data = objects.computeIfAbsent(key, k -> new ByteArrayOutputStream());
        synchronized (data) {
            if (Long.parseLong(request.params.getOrDefault("offset", "0")) != data.size()) {
                return LocalServer.Response.json(400, "{\"code\":\"BadOffset\",\"offset\":" + data.size() + "}");
            }
            data.write(request.body, 0, request.body.length);
            if ("true".equals(request.params.get("complete"))) {
                completeObjects.add(key);
            }
            return LocalServer.Response.json(200, "{\"requestID\":\"" + UUID.randomUUID() + "\",\"offset\":" + data.size() + "}");
        }
    }

    private boolean complete(String bucket, String object) {
        return completeObjects.contains(bucket + "/" + object) && objects.get(bucket + "/" + object).size() > 0;
    }

    /** The number of lit face frames the uploaded face data reports. */
    private int faceFrames(String bucket, String object) throws Exception {
        if (!complete(bucket, object)) {
            return 0;
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(objects.get(bucket + "/" + object).toByteArray()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("face_infos.json")) {
                    JSONObject report = new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    JSONObject frames = report.optJSONObject("face_lighting_info_list");
                    return frames == null ? 0 : frames.length();
                }
            }
        }
        return 0;
    }

    private static LocalServer.Response answer(int code, String message, Object result) throws Exception {
        JSONObject answer = new JSONObject().put("code", code).put("errmsg", message);
        if (result != null) {
            answer.put("result", result);
        }
        return LocalServer.Response.json(200, answer.toString());
    }
}
