/*
 * Stand-in for the Douyin open SDK (not served). A request goes to the Douyin app (com.ss.android.ugc.aweme) when it
 * is installed: a share as an ACTION_SEND intent with the media (EXTRA_STREAM), a sign-in as AUTHORIZE; both name
 * the app's entry activity ({package}.douyinapi.DouYinEntryActivity), which the Douyin app starts with its answer
 * and hands to handleIntent. The actions and extras are the stand-in's own. Without the app no request starts.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;

public final class DouYinOpenApiFactory {
    public static final String DOUYIN = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.AUTHORIZE";
    public static final String EXTRA_CALLBACK = "douyin_callback";
    public static final String EXTRA_STATE = "douyin_state";
    public static final String EXTRA_SCOPE = "douyin_scope";
    public static final String EXTRA_HASHTAGS = "douyin_hashtags";
    /** The answer's extras: its type (2 sign-in, 4 share), code, message and sign-in code. */
    public static final String EXTRA_RESP_TYPE = "douyin_resp_type";
    public static final String EXTRA_ERROR_CODE = "douyin_error_code";
    public static final String EXTRA_ERROR_MSG = "douyin_error_msg";
    public static final String EXTRA_AUTH_CODE = "douyin_auth_code";

    private DouYinOpenApiFactory() {
    }

    public static boolean init(DouYinOpenConfig config) {
        return config != null;
    }

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            private boolean installed() {
                try {
                    activity.getPackageManager().getPackageInfo(DOUYIN, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            private boolean send(Intent intent, String state) {
                if (!installed()) {
                    return false;
                }
                activity.startActivity(intent.setPackage(DOUYIN).putExtra(EXTRA_STATE, state).putExtra(EXTRA_CALLBACK,
                        new ComponentName(activity.getPackageName(),
                                activity.getPackageName() + ".douyinapi.DouYinEntryActivity")));
                return true;
            }

            @Override
            public boolean authorize(Authorization.Request request) {
                // Only scope and state are sent; optionalScope0 is dropped here, whereas the real
                // SDK sends optional scopes with the request.
                return send(new Intent(ACTION_AUTHORIZE).putExtra(EXTRA_SCOPE, request.scope), request.state);
            }

            @Override
            public boolean share(Share.Request request) {
                Object media = request.mMediaContent == null ? null : request.mMediaContent.mMediaObject;
                ArrayList<String> paths = media instanceof ImageObject ? ((ImageObject) media).mImagePaths
                        : media instanceof VideoObject ? ((VideoObject) media).mVideoPaths : new ArrayList<>();
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : paths) {
                    uris.add(Uri.parse(path));
                }
                // Only media paths, hashtags and state are sent; the shareParam title,
                // mMicroAppInfo and newShare are ignored here, though the real SDK passes the
                // title and mini program to Douyin.
                return send(new Intent(Intent.ACTION_SEND).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                        .putStringArrayListExtra(EXTRA_HASHTAGS, request.mHashTagList)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), request.mState);
            }

            @Override
            public boolean isAppSupportShare() {
                // This only checks that Douyin is installed, unlike the real SDK, which also
                // checks that the installed version supports sharing.
                return installed();
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                BaseResp resp;
                switch (intent.getIntExtra(EXTRA_RESP_TYPE, 0)) {
                    case 2:
                        Authorization.Response auth = new Authorization.Response();
                        auth.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
                        auth.state = intent.getStringExtra(EXTRA_STATE);
                        resp = auth;
                        break;
                    case 4:
                        resp = new Share.Response();
                        break;
                    default:
                        handler.onErrorIntent(intent);
                        return false;
                }
                resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
                resp.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
