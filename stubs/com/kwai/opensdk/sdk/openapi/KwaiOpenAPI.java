/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served. A request goes to the
 * Kuaishou app (com.smile.gifmaker, or com.kuaishou.nebula) as an ACTION_SEND intent with the media URIs
 * (EXTRA_STREAM, or EXTRA_TEXT for a web page), the request's transaction, session and tag, and the activity that
 * is to get the answer (KwaiHandlerActivity); that activity hands the app's answer, with the request's session,
 * to the listener of the API that sent it. The extras'
 * names are the stand-in's own. Without the app, the request fails at once.
 */
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SinglePictureEdit;
import com.kwai.opensdk.sdk.model.postshare.MultiPictureEdit;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class KwaiOpenAPI implements IKwaiOpenAPI {
    public static final String EXTRA_TRANSACTION = "kwai_transaction";
    public static final String EXTRA_SESSION = "kwai_session_id";
    public static final String EXTRA_TAG = "kwai_tag";
    public static final String EXTRA_CALLBACK = "kwai_callback";
    /** The answer's extras, to KwaiHandlerActivity. */
    public static final String EXTRA_ERROR_CODE = "kwai_error_code";
    public static final String EXTRA_ERROR_MSG = "kwai_error_msg";

    /** The APIs by session: an answer goes to the API whose request it answers. */
    private static final Map<String, KwaiOpenAPI> SESSIONS = new ConcurrentHashMap<>();
    private final String sessionId = UUID.randomUUID().toString();
    private IKwaiAPIEventListener listener;
    private OpenSdkConfig config = new OpenSdkConfig.Builder().build();

    public KwaiOpenAPI(Context context) {
        SESSIONS.put(sessionId, this);
    }

    @Override
    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    @Override
    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeKwaiAPIEventListerer() {
        listener = null;
    }

    @Override
    public String getOpenAPISessionId() {
        return sessionId;
    }

    @Override
    public boolean isAppSupportUri(Context context, BaseReq req) {
        return KwaiPlatformUtil.getPackageNameByReq(context, req) != null;
    }

    @Override
    public boolean isAppSupportEditMultiPicture(Context context, BaseReq req) {
        return isAppSupportUri(context, req);
    }

    @Override
    public void sendReq(BaseReq req, Activity activity) {
        String pkg = KwaiPlatformUtil.getPackageNameByReq(activity, req);
        if (pkg == null) {
            BaseResp resp = new BaseResp();
            resp.errorCode = -1;
            resp.errorMsg = "Kuaishou is not installed";
            resp.transaction = req.transaction;
            dispatch(resp, sessionId);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg)
                .putExtra(EXTRA_TRANSACTION, req.transaction).putExtra(EXTRA_SESSION, req.sessionId)
                .putExtra(EXTRA_CALLBACK, new ComponentName(activity, KwaiHandlerActivity.class));
        PostShareMediaInfo media = req instanceof SinglePictureEdit.Req ? ((SinglePictureEdit.Req) req).mediaInfo
                : req instanceof MultiPictureEdit.Req ? ((MultiPictureEdit.Req) req).mediaInfo
                : req instanceof SingleVideoEdit.Req ? ((SingleVideoEdit.Req) req).mediaInfo : null;
        if (media != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String uri : req.getUris()) {
                uris.add(uri == null ? null : Uri.parse(uri));
            }
            intent.setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).putExtra(EXTRA_TAG, media.mTag)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, req.getUris().get(0));
        }
        if (config.newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (config.clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    static void dispatch(BaseResp resp, String session) {
        KwaiOpenAPI api = session == null ? null : SESSIONS.get(session);
        if (api != null && api.listener != null) {
            api.listener.onRespResult(resp);
        }
    }
}
