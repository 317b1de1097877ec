/*
 * Connects UniSDK share requests to the Douyin open SDK. init reads the client key that
 * doSepcialConfigVal copied from config and builds the shared static DouYinOpenApi, and login only
 * stores placeholder uid and session values. share sends image requests to shareImage and video or
 * mini-program requests to videoShare. When the global IS_REQUEST_SHARE_ID is "1", it first asks
 * AuthApi for a share id, attaches a share callback to ListenerManager, and passes the id on as
 * the request state. extendFunc feeds "douyinShareCallback" and "douyinAuthCallback" messages into
 * that same ListenerManager and can also start a Douyin authorization.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.douyinapi.AuthApi;
import com.netease.ntunisdk.douyinapi.Callback;
import com.netease.ntunisdk.douyinapi.ListenerManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抖音分享SDK
 */
public class SdkDouYinShare extends SdkBase {
    private static final String TAG = "SdkDouYinShare";
    private static final String SDK_VERSION = "0.1.9.9(4)";
    /**
     * Static and set only in init. shareImage and videoShare call it without a null check, so they
     * need init to have run first, while hasPlatform treats null as no support.
     */
    public static DouYinOpenApi douyinOpenApi;

    public SdkDouYinShare(Context ctx) {
        super(ctx);
        // 无充值
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // The share feature is turned on only when init runs, not in the constructor.
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");
        // This is the DOUYIN_CLIENT_KEY value, whatever the variable is called; the factory must
        // be configured with it before create is called on the next lines.
        String packageName = getPropStr("DOUYIN_CLIENT_KEY");
        UniSdkUtils.d(TAG, "clientkey:" + packageName);
        DouYinOpenApiFactory.init(new DouYinOpenConfig(packageName));
        douyinOpenApi = DouYinOpenApiFactory.create((Activity) myCtx);
        // listener must not be null; success (0) is reported right away, with no wait for any
        // answer from Douyin.
        listener.finishInit(0);
    }

    @Override
    public void login() {
        // No real account exists: fixed placeholder uid and session are stored and login is
        // reported as successful at once, and the getters below return them once hasLogin holds.
        setPropStr("UIN", "DouYinSharesdkUid");
        setPropStr("SESSION", "DouYinSharesdkSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        // Before login the session is the literal "not_login", while the uid falls back to an
        // empty string.
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        }
        return "";
    }

    @Override
    protected void doSepcialConfigVal(JSONObject json) {
        // Copies two keys from the config JSON into props: the client key that init reads and the
        // app id used for mini-program shares.
        doConfigVal(json, "DOUYIN_CLIENT_KEY");
        doConfigVal(json, "MINI_PROGRAM_APPID");
    }

    @Override
    public void share(final ShareInfo shareInfo) {
        UniSdkUtils.d(TAG, "share...");
        UniSdkUtils.d(TAG, "ShareInfo：" + shareInfo);

        // A null request is reported as a failed share through shareFinished(false).
        if (shareInfo == null) {
            UniSdkUtils.d(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }

        // Read from the global SdkMgr instance, not this channel's props; only the exact string
        // "1" turns on the share-id round trip.
        String isRequestShare = SdkMgr.getInst().getPropStr("IS_REQUEST_SHARE_ID");
        UniSdkUtils.d(TAG, "IS_REQUEST_SHARE_ID : " + isRequestShare);

        // Any type other than image, video or mini program returns without sharing and without
        // calling shareFinished.
        if ("TYPE_IMAGE".equals(shareInfo.getType())) {
            if ("1".equals(isRequestShare)) {
                // AuthApi is given the activity before each getShareId call, and an
                // IGNORE_DOUYIN_AUTH of "1", in any letter case, is passed on as true.
                AuthApi.getInstance().init((Activity) myCtx);
                String ignoreDouyinAuth = SdkMgr.getInst().getPropStr("IGNORE_DOUYIN_AUTH");
                AuthApi.getInstance().getShareId((Activity) myCtx, shareInfo.getExtJson(),
                        "1".equalsIgnoreCase(ignoreDouyinAuth), new Callback<String>() {

                            @Override
                            public void onFinish(String key, final String shareId, int errorCode, String errorMsg) {
                                UniSdkUtils.d(TAG, "getShareId : " + shareId + ", code:" + errorCode + ", message:" + errorMsg);
                                // Attached before the share is launched, so it is in place for the
                                // result that later arrives through extendFunc; it wraps the
                                // original ShareInfo and the share id into an onShareFinished
                                // payload.
                                ListenerManager.getInstance().attachShareCallback(new Callback<String>() {
                                    @Override
                                    public void onFinish(String key, String result, int errorCode, String errorMsg) {

                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("shareInfo", ShareInfo.obj2Json(shareInfo));
                                            jsonObject.put("shareId", shareId);
                                            // A JSON exception here is swallowed, so in that case
                                            // no onShareFinished message is sent.
                                            onExtendFuncCallback("onShareFinished", jsonObject, errorCode, errorMsg);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                shareImage(shareInfo, shareId);
                            }
                        });

            } else {
                shareImage(shareInfo, "");
            }
        } else if ("TYPE_VIDEO".equals(shareInfo.getType()) || "TYPE_MINI_PROGRAM".equals(shareInfo.getType())) {
            // Same share-id flow as the image branch, but it ends in videoShare.
            if ("1".equals(isRequestShare)) {
                AuthApi.getInstance().init((Activity) myCtx);
                String ignoreDouyinAuth = SdkMgr.getInst().getPropStr("IGNORE_DOUYIN_AUTH");
                AuthApi.getInstance().getShareId((Activity) myCtx, shareInfo.getExtJson(),
                        "1".equalsIgnoreCase(ignoreDouyinAuth), new Callback<String>() {

                            @Override
                            public void onFinish(String key, final String shareId, int errorCode, String errorMsg) {
                                UniSdkUtils.d(TAG, "getShareId : " + shareId + ", code:" + errorCode + ", message:" + errorMsg);
                                ListenerManager.getInstance().attachShareCallback(new Callback<String>() {
                                    @Override
                                    public void onFinish(String key, String result, int errorCode, String errorMsg) {

                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("shareInfo", ShareInfo.obj2Json(shareInfo));
                                            jsonObject.put("shareId", shareId);
                                            onExtendFuncCallback("onShareFinished", jsonObject, errorCode, errorMsg);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                videoShare(shareInfo, shareId);
                            }
                        });
            } else {
                videoShare(shareInfo, "");
            }
        }
    }

    /**
     * Builds the reply sent through extendFuncCall from channel, methodId, the optional result,
     * respCode 0 and respMsg "success". respCode stays 0 even when the share failed, so callers
     * must read errorCode and errorMsg for the real outcome; for example, an errorCode of 5 still
     * arrives with respCode 0 and errorCode 5.
     */
    private void onExtendFuncCallback(final String methodId, final JSONObject jsonObject, final int errorCode, final String errorMsg) {
        try {
            JSONObject respBody = new JSONObject();

            respBody.put("channel", getChannel());
            respBody.put("methodId", methodId);
            if (jsonObject != null) {
                respBody.put("result", jsonObject);
            }
            respBody.put("respCode", 0);
            respBody.put("respMsg", "success");

            //补上自定义的错误码/错误文案
            respBody.put("errorCode", errorCode);
            respBody.put("errorMsg", errorMsg);

            String funcCallback = respBody.toString();
            UniSdkUtils.d(TAG, "onExtendFuncCallback:" + funcCallback);
            extendFuncCall(funcCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a Douyin share request for one local image. An empty path fails through
     * shareFinished(false); non-empty text becomes the title, the path becomes a content URI where
     * possible, tags are split on '#', and the share id becomes the state before the request goes
     * to douyinOpenApi.
     */
    private void shareImage(final ShareInfo shareInfo, String shareId) {

        String text = shareInfo.getText();
        String title = shareInfo.getTitle();
        String image = shareInfo.getImage();
        String video = shareInfo.getVideoUrl();
        Bitmap imageurl = shareInfo.getShareThumb();
        String desc = shareInfo.getDesc();
        String url = shareInfo.getLink();
        String tag = shareInfo.getTag();
        String extJson = shareInfo.getExtJson();

        if (TextUtils.isEmpty(image)) {
            UniSdkUtils.d(TAG, "image is null");
            shareFinished(false);
            return;
        }

        if (tag == null) {
            tag = "";
        }
        UniSdkUtils.d(TAG, "tag:" + tag);

        Share.Request request = new Share.Request();

        TitleObject titleObject = new TitleObject();
        // Only non-empty text sets newShare and a ShareParam; otherwise the request carries no
        // title.
        if (!TextUtils.isEmpty(text)) {

            request.newShare = true;
            ShareParam shareParam = new ShareParam();
            request.shareParam = shareParam;

            shareParam.titleObject = titleObject;
            titleObject.title = text;

        }

        ImageObject imageObject = new ImageObject();


        ArrayList<String> images = new ArrayList<>();
        // From API 24 (Android 7.0) on, the path is turned into a content URI; if that throws, the
        // raw path is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 兼容7.0
            try {
                String contentUri = getFileUri(myCtx, image);
                images.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            } catch (Throwable e) {
                // 兼容
                e.printStackTrace();
                images.add(image);
                UniSdkUtils.d(TAG, "use path, image:" + image);
            }
        } else {
            images.add(image);
        }
        imageObject.mImagePaths = images;


        if (!TextUtils.isEmpty(tag)) {
            // For example, "#game##fun" splits into "", "game", "", "fun", and dropping the empty
            // pieces gives [game, fun].
            String[] tagArray = tag.split("#");
            ArrayList<String> tagList = new ArrayList<>();
            for (String str : tagArray) {
                if (!str.isEmpty()) {
                    tagList.add(str);
                }
            }
            request.mHashTagList = tagList;
        }

        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;
        request.mMediaContent = mediaContent;

        if (shareId != null && !shareId.isEmpty()) {
            // The share id travels as the request state, so the share result can be matched to it.
            request.mState = shareId;
        }

        douyinOpenApi.share(request);
    }

    /**
     * Serves both the video and the mini-program types. Both need a non-empty video path, and the
     * mini-program request also sends that video along with a MicroAppInfo built from the
     * ShareInfo.
     */
    private void videoShare(final ShareInfo shareInfo, String shareId) {

        String text = shareInfo.getText();
        String title = shareInfo.getTitle();
        String image = shareInfo.getImage();
        String video = shareInfo.getVideoUrl();
        Bitmap imageurl = shareInfo.getShareThumb();
        String desc = shareInfo.getDesc();
        String url = shareInfo.getLink();
        String tag = shareInfo.getTag();
        String extJson = shareInfo.getExtJson();

        if (TextUtils.isEmpty(video)) {
            UniSdkUtils.d(TAG, "video is null");
            shareFinished(false);
            return;
        }

        if (tag == null) {
            tag = "";
        }
        UniSdkUtils.d(TAG, "tag:" + tag);

        Share.Request request = new Share.Request();

        if (!TextUtils.isEmpty(text)) {
            request.newShare = true;
            ShareParam shareParam = new ShareParam();
            request.shareParam = shareParam;

            TitleObject titleObject = new TitleObject();
            shareParam.titleObject = titleObject;
            titleObject.title = text;
            request.shareParam.titleObject = titleObject;
        }

        // The type is checked again here because share passes both TYPE_VIDEO and
        // TYPE_MINI_PROGRAM to this method.
        if ("TYPE_VIDEO".equals(shareInfo.getType())) {
            VideoObject videoObject = new VideoObject();

            ArrayList<String> videos = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 兼容7.0
                try {
                    String contentUri = getFileUri(myCtx, video);
                    videos.add(contentUri);
                    UniSdkUtils.d(TAG, "contentUri:" + contentUri);
                } catch (Throwable e) {
                    // 兼容
                    e.printStackTrace();
                    videos.add(video);
                    UniSdkUtils.d(TAG, "use path:" + video);
                }
            } else {
                videos.add(video);
            }
            videoObject.mVideoPaths = videos;

            if (!TextUtils.isEmpty(tag)) {
                String[] tagArray = tag.split("#");
                ArrayList<String> tagList = new ArrayList<>();
                for (String str : tagArray) {
                    if (!str.isEmpty()) {
                        tagList.add(str);
                    }
                }
                request.mHashTagList = tagList;
            }

            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;

            if (shareId != null && !shareId.isEmpty()) {
                request.mState = shareId;
            }

            douyinOpenApi.share(request);

        } else if ("TYPE_MINI_PROGRAM".equals(shareInfo.getType())) {
            ArrayList<String> videos = new ArrayList<>();
            // The same content-URI conversion and raw-path fallback as for a plain video.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 兼容7.0
                try {
                    String contentUri = getFileUri(myCtx, video);
                    videos.add(contentUri);
                    UniSdkUtils.d(TAG, "contentUri:" + contentUri);
                } catch (Throwable e) {
                    // 兼容
                    e.printStackTrace();
                    videos.add(video);
                    UniSdkUtils.d(TAG, "use path:" + video);
                }
            } else {
                videos.add(video);
            }

            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = videos;

            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;

            // Comes from the MINI_PROGRAM_APPID key that doSepcialConfigVal copies from config.
            String miniProgramAppId = getPropStr("MINI_PROGRAM_APPID");

            UniSdkUtils.d(TAG, "MINI_PROGRAM_APPID:" + miniProgramAppId);
            UniSdkUtils.d(TAG, "url:" + url);
            UniSdkUtils.d(TAG, "videoUrl:" + video);
            UniSdkUtils.d(TAG, "title:" + title);
            UniSdkUtils.d(TAG, "desc:" + desc);

            if (!TextUtils.isEmpty(tag)) {
                String[] tagArray = tag.split("#");
                ArrayList<String> tagList = new ArrayList<String>();
                for (String str : tagArray) {
                    if (!str.isEmpty()) {
                        tagList.add(str);
                    }
                }
                request.mHashTagList = tagList;
            }

            // The ShareInfo's title, description and link describe the mini program, while its
            // text, if any, is already set as the share title.
            MicroAppInfo microAppInfo = new MicroAppInfo();
            microAppInfo.setAppTitle(title);
            microAppInfo.setDescription(desc);
            microAppInfo.setAppId(miniProgramAppId);
            microAppInfo.setAppUrl(url);
            request.mMicroAppInfo = microAppInfo;

            if (shareId != null && !shareId.isEmpty()) {
                request.mState = shareId;
            }


            douyinOpenApi.share(request);
        }
    }


    /**
     * ctx must be an Activity, or the cast throws.
     */
    private void runOnUiThread(Runnable run, Context ctx) {
        ((Activity) ctx).runOnUiThread(run);
    }

    /**
     * Maps a local file path to a content URI under the authority
     * "<package>.unidouyin.fileprovider", then grants read access on it to three fixed package
     * names and returns the URI as a string. Any exception propagates, and the callers catch it
     * and fall back to the raw path.
     */
    public String getFileUri(Context context, String path) {
        File videoFile = new File(path);
        Uri videoUri = UniDouYinFileProvider.getUriForFile(context, myCtx.getPackageName() + ".unidouyin.fileprovider", videoFile);
        context.grantUriPermission("com.ss.android.ugc.aweme", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission("com.ss.android.ugc.aweme.lite", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission("com.ss.android.ugc.live", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return videoUri.toString();
    }

    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Only share channel 302 maps to this channel; any other value gives an empty string.
        if (shareInfo.getShareChannel() == 302) {
            return getChannel();
        }
        return "";
    }

    @Override
    public boolean hasPlatform(String name) {

        // Accepts "douyinshare" or "Douyin" in any letter case; any other name returns false
        // without touching the API.
        if (!getChannel().equalsIgnoreCase(name) && !"Douyin".equalsIgnoreCase(name)) {
            return false;
        }

        UniSdkUtils.d(TAG, "api不为空");
        if (douyinOpenApi != null) {
            UniSdkUtils.d(TAG, "返回是否安装");
            // Gives true only when init has created the API and isAppSupportShare reports support.
            return douyinOpenApi.isAppSupportShare();
        }

        return false;
    }

    /**
     * Parses the JSON and needs a methodId, since getString throws if it is missing. It acts only
     * when channel is empty or matches this one; "authorize" starts Douyin authorization, and the
     * two callback methods pass errorCode, errorMsg and authCode on to ListenerManager.
     */
    @Override
    public void extendFunc(String jsopParam) {

        JSONObject jsonObject = new JSONObject();
        String channel = "";

        try {
            jsonObject = new JSONObject(jsopParam);


            String methodId = jsonObject.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);

            channel = jsonObject.optString("channel");
            // Requests aimed at another channel are ignored without any reply.
            if (TextUtils.isEmpty(channel) || getChannel().equalsIgnoreCase(channel)) {

                if ("authorize".equalsIgnoreCase(methodId)) {
                    String scope = jsonObject.optString("scope");
                    if (TextUtils.isEmpty(scope)) {
                        // The scope defaults to user_info when none is given.
                        scope = "user_info";
                    }

                    // Each authorization builds a new API instance instead of using the static
                    // one.
                    DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) myCtx);
                    Authorization.Request request = new Authorization.Request();
                    request.scope = scope;
                    douYinOpenApi.authorize(request);
                } else if ("douyinShareCallback".equalsIgnoreCase(methodId)) {
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMsg = jsonObject.optString("errorMsg");
                    ListenerManager.getInstance().onShareFinish(errorCode, errorMsg);
                } else if ("douyinAuthCallback".equalsIgnoreCase(methodId)) {
                    String authCode = jsonObject.optString("authCode");
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMsg = jsonObject.optString("errorMsg");
                    ListenerManager.getInstance().onAuth(authCode, errorCode, errorMsg);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            // An error reply is sent only if channel was read before the failure, and it echoes
            // the parsed request with respCode 10000 and the exception message. Malformed JSON or
            // a missing methodId leaves channel empty, so no reply is sent then.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    jsonObject.put("respCode", 10000);
                    jsonObject.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException e2) {
                }
            }
        }
    }

    @Override
    public void openManager() {
    }

    @Override
    public void logout() {
    }

    @Override
    public String getChannel() {
        // The channel name used in reply payloads, in hasPlatform and in specialShareChannel.
        return "douyinshare";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION + "(1)";
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        //no use
    }
}
