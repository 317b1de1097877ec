/*
 * Adapts the Kwai open SDK to the SdkBase channel interface, so a game can share images, videos
 * and web links into the Kuaishou apps. init builds the KwaiOpenAPI client and registers one event
 * listener that turns each SDK response into shareFinished. share therefore depends on init having
 * run, because its image, video and link branches all use mKwaiOpenAPI. share picks a request type
 * from the ShareInfo, turns local files into granted content URIs through getFileUri, and sends
 * the request from the context cast to an Activity. hasPlatform answers through isAppInstalled,
 * which caches each package lookup, and exit removes the listener.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.MultiPictureEdit;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SinglePictureEdit;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit;
import com.kwai.opensdk.sdk.model.socialshare.KwaiMediaMessage;
import com.kwai.opensdk.sdk.model.socialshare.KwaiWebpageObject;
import com.kwai.opensdk.sdk.model.socialshare.ShareMessage;
import com.kwai.opensdk.sdk.openapi.IKwaiAPIEventListener;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkKuaishouOpenShare extends SdkBase {
    private static final String SDK_VERSION = "3.7.5";
    private final static String TAG = "SdkKuaishouOpenShare";
    private SdkBase base;
    /**
     * Created in init and null until then; after exit it stays set, but its listener has been
     * removed.
     */
    private IKwaiOpenAPI mKwaiOpenAPI;
    private OnShareListener originalListener = null;

    public SdkKuaishouOpenShare(Context ctx) {
        super(ctx);
        // Set in the constructor, so these flags are already in the base property store when init
        // is called.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        // For example, SDK_VERSION 3.7.5 is reported here as 3.7.5(1).
        return SDK_VERSION + "(1)";
    }

    @Override
    public String getChannel() {
        return "kuaishou_open_share";
    }

    @Override
    public void init(OnFinishInitListener initListner) {
        UniSdkUtils.d(TAG, "init...");
        UniSdkUtils.d(TAG, "Channel:" + SdkMgr.getInst().getChannel());
        // appId stays empty when the manifest has no meta-data or no APP_ID entry, and a failed
        // lookup is only printed, so init goes on either way.
        String appId  = "";
        try {
            ApplicationInfo ai = myCtx.getPackageManager().getApplicationInfo(myCtx.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                appId = ai.metaData.getString("APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UniSdkUtils.d(TAG, "appid is " + appId);

        // 创建 Open SDK
        mKwaiOpenAPI = new KwaiOpenAPI(myCtx);
        // OpenSDK 扩展配置模块
        OpenSdkConfig openSdkConfig = new OpenSdkConfig.Builder().setGoToMargetAppNotInstall(false).setGoToMargetAppVersionNotSupport(false).setSetNewTaskFlag(true).setSetClearTaskFlag(true).setShowDefaultLoading(true).build();
        // The builder passes false to both setGoToMarget... options and true to the new-task,
        // clear-task and default-loading options; the config is applied before the listener is
        // added and before any request can be sent.
        mKwaiOpenAPI.setOpenSdkConfig(openSdkConfig);
        // Responses to every request type that share sends arrive here, so this is the only place
        // in this class that reports a successful share; share itself only reports failures found
        // before sending.
        mKwaiOpenAPI.addKwaiAPIEventListerer(new IKwaiAPIEventListener() {
            @Override
            public void onRespResult(BaseResp baseResp) {
                UniSdkUtils.i(TAG, "code: " + baseResp.errorCode + ", msg: " + baseResp.errorMsg);
                switch (baseResp.errorCode) {
                    case 100:  //分享成功
                        shareFinished(true);
                        break;
                    case 1:    // 不回调分享结果
                        break;
                    default: //分享失败
                        shareFinished(false);
                        break;
                }
            }
        });
        // Reports 0 once the client and listener are set up, whether or not APP_ID was found.
        initListner.finishInit(0);
        UniSdkUtils.d(TAG, "init finish...");
    }

    @Override
    public void login() {
        // Login completes at once with code 0, and no account flow is run for this channel.
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        // SESSION and UIN are only read from the property store; this class never writes them, so
        // their values come from elsewhere.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(final OrderInfo orderInfo) {
    }

    @Override
    public void share(final ShareInfo shareInfo) {
        // An exception in any branch, including a null mKwaiOpenAPI when init has not run, ends in
        // the catch at the bottom and is reported as one failed share.
        try {
            UniSdkUtils.d(TAG, "share...");
            UniSdkUtils.d(TAG,"ShareInfo：" + shareInfo.toString());
            if (shareInfo == null) {
                UniSdkUtils.d(TAG, "shareInfo is null");
                shareFinished(false);
                return;
            }
            String text = shareInfo.getText();
            String title = shareInfo.getTitle();
            String path = shareInfo.getImage();
            String videoPath = shareInfo.getVideoUrl();
            Bitmap thumb = shareInfo.getShareThumb();
            String desp = shareInfo.getDesc();
            String link = shareInfo.getLink();

            // 配置项中的标签优先于 ShareInfo 中的标签
            String tag = shareInfo.getTag();
            // For example, tag "a" in ShareInfo and "b" in UNISDK_KUAISHOU_OPEN_SHARE_TAG gives
            // "b", while an empty config value keeps "a".
            if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("UNISDK_KUAISHOU_OPEN_SHARE_TAG", ""))){
                tag = SdkMgr.getInst().getPropStr("UNISDK_KUAISHOU_OPEN_SHARE_TAG", "");
            }
            UniSdkUtils.d(TAG, "share tag is " + tag);


            String extJson = shareInfo.getExtJson();

            // The cast throws ClassCastException when myCtx is not an Activity, and the outer
            // catch turns that into a failed share.
            final Activity activity = (Activity) myCtx;

            // When hasWebUrl is true, the ShareInfo goes to KuaishouOpenShareDownLoadUtil.webShare
            // and the type checks below are skipped; this method reports no result on that path.
            if(KuaishouOpenShareDownLoadUtil.hasWebUrl(shareInfo)) {
                KuaishouOpenShareDownLoadUtil.webShare(myCtx, shareInfo);
            } else if("TYPE_IMAGE".equals(shareInfo.getType())) {
                // Image paths are separated by ';'. "/a.png" takes the single-picture branch and
                // "/a.png;/b.png" takes the multi-picture branch. An input such as ";" splits to
                // no entries and takes neither branch, and a null image path throws here.
                String[] paths = path.split(";");
                if (paths != null && paths.length == 1) {
                    SinglePictureEdit.Req req = new SinglePictureEdit.Req();
                    // Each request carries the client's session id and a transaction label, and
                    // setPlatformArray names the two app targets the SDK may route the request to.
                    req.sessionId = mKwaiOpenAPI.getOpenAPISessionId();
                    req.transaction = "SinglePictureEdit";
                    req.setPlatformArray(new String[]{"kwai_app", "nebula_app"});
                    req.mediaInfo = new PostShareMediaInfo();
                    // The support check runs before getFileUri, so no read permission is granted
                    // when the app cannot take the request.
                    boolean supported = mKwaiOpenAPI.isAppSupportUri(myCtx, req);
                    // Returning here shows a toast and reports a failed share.
                    if (!supported) {
                        Toast.makeText(myCtx, "快手版本过低，请更新快手", Toast.LENGTH_SHORT).show();
                        shareFinished(false);
                        return;
                    }
                    ArrayList<String> files = new ArrayList<>();
                    UniSdkUtils.d(TAG, "SinglePictureEdit path is " + path);
                    File file = new File(path);
                    // A missing file makes getFileUri return null, and the share is then reported
                    // as failed.
                    String mediaUri = getFileUri(myCtx, file, req);
                    UniSdkUtils.d(TAG, "contentPath:" + mediaUri);
                    if (mediaUri == null) {
                        shareFinished(false);
                        return;
                    }
                    files.add(mediaUri);
                    // mMultiMediaAssets holds content URI strings, not file paths, and this branch
                    // always puts exactly one entry in it.
                    req.mediaInfo.mMultiMediaAssets = files;
                    // An empty tag leaves mTag unset instead of sending an empty string.
                    if (!TextUtils.isEmpty(tag)){
                        req.mediaInfo.mTag = tag;
                    }
                    // The outcome of the send is reported through the listener registered in init,
                    // not here.
                    mKwaiOpenAPI.sendReq(req, activity);
                } else if (paths != null && paths.length > 1) {
                    MultiPictureEdit.Req req = new MultiPictureEdit.Req();
                    req.sessionId = mKwaiOpenAPI.getOpenAPISessionId();
                    req.transaction = "MultiPictureEdit";
                    req.setPlatformArray(new String[]{"kwai_app", "nebula_app"});
                    req.mediaInfo = new PostShareMediaInfo();
                    boolean supported = mKwaiOpenAPI.isAppSupportUri(myCtx, req);
                    if (!supported) {
                        Toast.makeText(myCtx, "快手版本过低，请更新快手", Toast.LENGTH_SHORT).show();
                        shareFinished(false);
                        return;
                    }
                    ArrayList<String> files = new ArrayList<>();
                    // Empty entries are skipped, so "/a.png;;/b.png" yields two URIs. The first
                    // missing file ends the whole share as failed, and URIs already granted for
                    // earlier files are not revoked here.
                    for (String p : paths) {
                        if (!TextUtils.isEmpty(p)) {
                            UniSdkUtils.d(TAG, "image path is " + p);
                            File file = new File(p);
                            String mediaUri = getFileUri(myCtx, file, req);
                            UniSdkUtils.d(TAG, "contentPath:" + mediaUri);
                            if (mediaUri == null) {
                                shareFinished(false);
                                return;
                            }
                            files.add(mediaUri);
                        }
                    }
                    req.mediaInfo.mMultiMediaAssets = files;
                    if (!TextUtils.isEmpty(tag)) {
                        req.mediaInfo.mTag = tag;
                    }
                    // Multi-picture editing needs a second capability check on top of
                    // isAppSupportUri. When it fails, a toast is shown and a failed share is reported.
                    if (mKwaiOpenAPI.isAppSupportEditMultiPicture(myCtx, req)) {
                        mKwaiOpenAPI.sendReq(req, activity);
                    } else {
                        Toast.makeText(myCtx, "快手版本不支持多图编辑，请更新快手", Toast.LENGTH_SHORT).show();
                        shareFinished(false);
                    }
                }
            } else if("TYPE_VIDEO".equals(shareInfo.getType())) {
                // Video shares treat getVideoUrl as a local file path. One video is sent, after
                // the same support check, URI grant and tag steps as a single image.
                SingleVideoEdit.Req req = new SingleVideoEdit.Req();
                req.sessionId = mKwaiOpenAPI.getOpenAPISessionId();
                req.transaction = "SingleVideoEdit";
                req.setPlatformArray(new String[]{"kwai_app", "nebula_app"});
                req.mediaInfo = new PostShareMediaInfo();
                boolean supported = mKwaiOpenAPI.isAppSupportUri(myCtx, req);
                if (!supported) {
                    Toast.makeText(myCtx, "快手版本过低，请更新快手", Toast.LENGTH_SHORT).show();
                    shareFinished(false);
                    return;
                }
                ArrayList<String> files = new ArrayList<>();
                UniSdkUtils.d(TAG, "videoUrl path is " + videoPath);
                // A null video path makes this constructor throw NullPointerException, which the
                // outer catch reports as a failed share.
                File file = new File(videoPath);
                String mediaUri = getFileUri(myCtx, file, req);
                UniSdkUtils.d(TAG, "contentPath:" + mediaUri);
                if (mediaUri == null) {
                    shareFinished(false);
                    return;
                }
                files.add(mediaUri);
                req.mediaInfo.mMultiMediaAssets = files;
                if (!TextUtils.isEmpty(tag)) {
                    req.mediaInfo.mTag = tag;
                }
                mKwaiOpenAPI.sendReq(req, activity);
            } else if("TYPE_LINK".equals(shareInfo.getType())) {
                // The web page object carries the link, title and description, and none of these
                // is checked for empty values here.
                ShareMessage.Req req = new ShareMessage.Req();
                req.sessionId = mKwaiOpenAPI.getOpenAPISessionId();
                req.transaction = "sharemessage";
                req.setPlatformArray(new String[]{"kwai_app", "nebula_app"});
                req.message = new KwaiMediaMessage();
                req.message.mediaObject = new KwaiWebpageObject();
                ((KwaiWebpageObject) req.message.mediaObject).webpageUrl = link;
                req.message.title = title;
                req.message.description = desp;
                // The link request is sent only when a thumbnail exists. Without one, nothing is
                // sent and a failed share is reported.
                if (null != thumb) {
                    UniSdkUtils.d(TAG, "thumb width:" + thumb.getWidth() + ", height:" + thumb.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The thumbnail is PNG-encoded, and since PNG is lossless, Bitmap.compress
                    // ignores the quality value 50.
                    thumb.compress(Bitmap.CompressFormat.PNG, 50, baos);
                    req.message.thumbData = baos.toByteArray();
                    mKwaiOpenAPI.sendReq(req, activity);
                } else {
                    UniSdkUtils.i(TAG, "TYPE_LINK share thumb is null");
                    shareFinished(false);
                }
            }
        }catch (Exception ex){
            // This is reached only for thrown exceptions; every failure found before sending has
            // already reported and returned.
            UniSdkUtils.e(TAG, "Exception is " + ex.getMessage());
            ex.printStackTrace();
            shareFinished(false);
        }
    }

    /**
     * Returns a content URI string for an existing file, or null when file is null or missing. The
     * authority is the package name plus ".ksopenshare.fileprovider", so package com.example.game
     * gives com.example.game.ksopenshare.fileprovider. Read permission goes to the package that
     * KwaiPlatformUtil picks from baseReq, which is why each branch builds its request and sets
     * its platforms before calling this.
     */
    public String getFileUri(Context context, File file, BaseReq baseReq) {
        if (file != null && file.exists()) {
            Uri contentUri = UniKuaishouOpenFileProvider.getUriForFile(context, context.getPackageName() + ".ksopenshare.fileprovider", file);
            UniSdkUtils.d(TAG, "contentUri:" + contentUri.toString());
            context.grantUriPermission(KwaiPlatformUtil.getPackageNameByReq(context, baseReq), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return contentUri.toString();
        } else {
            UniSdkUtils.d(TAG, "file: not exists");
            return null;
        }
    }

    @Override
    protected String specialShareChannel(ShareInfo info) {
        // Share channel 303 maps to this SDK's channel name, and any other value gives an empty
        // string.
        switch (info.getShareChannel()) {
            case 303:
                return getChannel();
        }
        return "";
    }

    @Override
    public boolean hasPlatform(String platform) {
        // Matches this channel's name or "Kuaishou" in any case. The second package is checked
        // only when the first is not installed, because || short-circuits.
        if (getChannel().equalsIgnoreCase(platform) || "Kuaishou".equalsIgnoreCase(platform)) {
            return isAppInstalled(myCtx,"com.smile.gifmaker") || isAppInstalled(myCtx,"com.kuaishou.nebula"); //检测快手主版本+快手极速版
        }
        return false;
    }

    //添加一个Map缓存结果，验证过以后直接返回结果，而不用每次都去重复验证了
    public HashMap<String, Boolean> platformInstalled = new HashMap<>();
    /**
     * Each package is looked up once. Later calls return the cached answer, so an install or
     * uninstall after the first check is not seen unless platformInstalled is cleared.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        if (!platformInstalled.containsKey(packagename)) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves info null, and that is cached below as false.
                UniSdkUtils.e(TAG, e.getMessage());
            }
            if (info == null) {
                platformInstalled.put(packagename, false);
                return false;
            } else {
                platformInstalled.put(packagename, true);
                return true;
            }
        } else {
            UniSdkUtils.d(TAG, "packagename:" + packagename + " has already getInstalled:" + platformInstalled.get(packagename));
            return platformInstalled.get(packagename);
        }
    }

    @Override
    public void openManager() {
    }

    @Override
    public void exit() {
        // The null check covers exit before init. Removing the listener stops later SDK responses
        // from reaching shareFinished.
        if (null != mKwaiOpenAPI) {
            mKwaiOpenAPI.removeKwaiAPIEventListerer();
        }
        super.exit();
    }

    @Override
    public void extendFunc(String paramString) {
        // No method id is handled. A request whose channel is empty or names another SDK gets no
        // reply, and one addressed to this channel with a non-empty methodId gets respCode 1. For
        // example, {"channel":"kuaishou_open_share","methodId":"x"} comes back with respCode 1 and
        // respMsg "methodId not exist".
        String channel = "";
        try {
            JSONObject jsonObject = new JSONObject(paramString);
            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            channel = jsonObject.optString("channel");
            // 非当前 SDK 的通道, 直接忽略
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            if (!"".equals(methodId) && !TextUtils.isEmpty(channel)) {
                // The reply is parsed again from paramString, so every field of the request comes
                // back alongside respCode and respMsg.
                jsonObject = new JSONObject(paramString);
                jsonObject.put("respCode", 1);
                jsonObject.put("respMsg", "methodId not exist");
                extendFuncCall(jsonObject.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:"+ e.getMessage());
            // If the first parse fails, channel is still empty and no reply is sent; a reply with
            // respCode 10000 goes out only when channel had already been read.
            if(!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jsonObject = new JSONObject(paramString);
                    jsonObject.put("respCode", 10000);
                    jsonObject.put("respMsg", "未知错误");
                    extendFuncCall(jsonObject.toString());
                }catch(JSONException e1){
                    UniSdkUtils.e(TAG, e1.getMessage());
                }
            }
        }
    }
}
