/*
 * Holds the endpoint prefixes, API paths and JSON field names shared by the face-detect tasks; the
 * field names are used both to build request bodies and to read server responses. SERVER_URL is
 * the one mutable value, and GLFaceTokenTask reads it when it builds its request URL.
 */
package com.netease.ntunisdk.gl_face_detect;

public class Consts {
    public static final String PROD_URL_PREFIX = "https://face-server.example";
    public static final String TEST_URL_PREFIX = "https://face-server-test.example";
    public static final String GL_FACE_DETECT_CAMERA_PERMISSION_DESC = "GL_FACE_DETECT_CAMERA_PERMISSION_DESC";
    public static final String API_GET_DS_TOKEN = "/api/users/face_recognition/get_ds_token";
    public static final String API_REALNAME_MATCH = "realname_match";
    /**
     * Starts at the production prefix. GLFaceTokenTask.checkServerUrl overwrites it with
     * TEST_URL_PREFIX when the configured GAS3 URL contains "test". Because the field is static,
     * the change holds for later requests in the process.
     */
    public static String SERVER_URL = PROD_URL_PREFIX;

    public static final String SCENE = "scene";
    public static final String REALNAME = "realname";
    public static final String ID_CARD = "id_card";
    public static final String ID_NUM = "id_num";
    public static final String GAME_ID = "game_id";
    public static final String LOGIN_CHANNEL = "login_channel";
    public static final String APP_CHANNEL = "app_channel";
    public static final String GAS_ACCESS_TOKEN = "gas_access_token";
    public static final String FACE_TOKEN = "face_token";

    public static final String GAMEID = "gameid";
    public static final String AID = "aid";
    public static final String PLATFORM = "platform";
    public static final String NAME = "name";

    public static final String IS_REALNAME = "is_realname";
    public static final String IS_MATCH_REALNAME = "is_match_realname";

    public static final String CODE = "code";
    public static final String SUBCODE = "subcode";
    public static final String MSG = "msg";
    public static final String ENCRYPT = "encrypt";
    public static final String PAYLOAD = "payload";
    public static final String STATUS = "status";

}
