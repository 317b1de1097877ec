/*
 * Receives a deeplink uri, logs it without its query, and hands it to one handler chosen either by
 * an author_to_dy pattern or by path segments 1 to 3. Each handler reads query parameters and
 * passes them to the DeeplinkRouter singleton. The activity finishes inside onCreate on every
 * path, so it never stays on screen. Doulink, cbg and H5 routes are skipped while DeeplinkRouter
 * reports a login showing, but dashen and ticket routes are not.
 */
package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.auth.DaShenAuthCallback;
import com.netease.mpay.deeplink.DeeplinkRouter;
import com.netease.mpay.deeplink.RouteConfig;
import com.netease.mpay.deeplink.TicketLoginData;
import android.util.Base64;

import java.util.Arrays;
import java.util.List;

/**
 * Deeplink entry: dispatches the incoming uri by its path segments to the matching login handler
 * and finishes right away.
 */
public class MpayRouteActivity extends FragmentActivity {


    private static boolean isAuthorToDyUri(Uri intentUri){
        return String.valueOf(intentUri).matches("dygame.*//.+/author_to_dy.*");
    }

    private void handleCbgEvoke(Uri mpayUri) {
        String cbgType = mpayUri.getQueryParameter("type");
        String cbgCode = mpayUri.getQueryParameter("req_code");
        String cbgCallbackUrl = mpayUri.getQueryParameter("callback_url");
        String cbgPkgName = mpayUri.getQueryParameter("pkg_name");

        // Any of the four parameters is null when absent; canRoute decides validity, and an
        // invalid config is only logged.
        RouteConfig cbgLoginData = new RouteConfig(cbgType, cbgCode, cbgCallbackUrl, cbgPkgName);
        if (cbgLoginData.canRoute(this)) {
            DeeplinkRouter.getInstance().notifyCbgLogin(this, cbgLoginData);
        } else {
            Logger2.log("MpayRoute: pre checked cbgLoginData is INVALID");
        }
    }

    private void handleLogin(Uri mpayUri) {
        String action = mpayUri.getQueryParameter("action");
        // A missing or empty action ends here, and an action other than startlogin or finishlogin
        // is ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("startlogin".equals(action)) {
            DeeplinkRouter.getInstance().notifyDaShenLogin(this);
        } else if ("finishlogin".equals(action)) {
            // getBooleanQueryParameter reads "false" or "0" (any case) as false and any other
            // value as true, so code=1 or code=yes both report success, while a missing code means
            // failure.
            boolean retCode = mpayUri.getBooleanQueryParameter("code", false);
            DaShenAuthCallback authCallback = new DaShenAuthCallback(this);
            authCallback.notifyResult(retCode);
        }
    }

    private void handleDoulink(Uri mpayUri) {
        if (!ChannelSupport.hasDoulinkSdk()) {
            Logger2.log("MpayRoute: not support doulink auth");
            return;
        }
        // The whole uri string, query included, is passed on rather than single parameters.
        DeeplinkRouter.getInstance().notifyDoulinkAuth(this, mpayUri.toString());

    }

    private void handleH5Auth(Uri mpayUri) {
        String h5Data = mpayUri.getQueryParameter("data");
        if (!TextUtils.isEmpty(h5Data)){
            try {
                // Flag 8 is Base64.URL_SAFE, so '-' and '_' stand for '+' and '/'; bad input
                // throws IllegalArgumentException, caught below, and the bytes become a String in
                // the default charset.
                byte[] bytes = Base64.decode(h5Data, 8);
                String rawData = new String(bytes);
                // Only the length is logged, keeping the decoded auth data out of the log.
                Logger2.log("MpayRoute: H5auth rawData length " + rawData.length());
                DeeplinkRouter.getInstance().notifyH5Login(this, rawData);
            } catch (IllegalArgumentException e) {
                Logger2.log("MpayRoute: H5auth throw IllegalArgumentException " + e);
            }
        }else {
            Logger2.log("MpayRoute: H5auth h5Data is null");
        }

    }

    private void handleMpayTicket(Uri mpayUri) {
        String ticket = mpayUri.getQueryParameter("ticket");
        String source = mpayUri.getQueryParameter("source");
        String gameData = mpayUri.getQueryParameter("game_data");
        TicketLoginData ticketLoginData = new TicketLoginData(ticket, source, gameData);
        // Validity is left to TicketLoginData.isValidTicket; an invalid ticket is dropped without
        // any log line.
        if (!TicketLoginData.isValidTicket(ticketLoginData)) {
            return;
        }
        DeeplinkRouter.getInstance().notifyMpayTicketLogin(this, ticketLoginData);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            Uri uri = intent.getData();
            if (null != uri) {
                // query parameters may carry tickets or auth data, keep them out of the log
                Uri loggableUri = uri.buildUpon().clearQuery().build();
                Logger2.log("MpayRoute: " + loggableUri.toString());
                // Checked on the full uri string, query included, before any path parsing.
                if (isAuthorToDyUri(uri)){
                    if (!DeeplinkRouter.getInstance().isLoginShowing()) {
                        handleDoulink(uri);
                    }
                    // Finishing and returning here keeps the path dispatch below from also
                    // running.
                    finish();
                    return;
                }

                List<String> pathSegments = uri.getPathSegments();

                Logger2.log("MpayRoute: action = " + intent.getAction() + ", data = " + loggableUri + ", "
                        + uri.getScheme() + " " + uri.getAuthority() + " " + uri.getHost() + " "
                        + uri.getPath() + " " + Arrays.toString(pathSegments.toArray()));

                // Segment 0 is never inspected; e.g. /x/login/dashen gives [x, login, dashen] and
                // reaches handleLogin, while fewer than two segments is logged as EMPTY.
                if (pathSegments.size() >= 2) {
                    if ("login".equals(pathSegments.get(1))) {

                        if (pathSegments.size() >= 3) {
                            if ("dashen".equals(pathSegments.get(2))) {
                                handleLogin(uri);
                            }else if ("mpay_ticket".equals(pathSegments.get(2))){
                                handleMpayTicket(uri);
                            }
                        }
                    }else if ("mpsdk".equals(pathSegments.get(1))){
                        if (pathSegments.size() >= 3){
                            if ("login".equals(pathSegments.get(2))){
                                if (pathSegments.size() >= 4){
                                    if ("cbg_evoke".equals(pathSegments.get(3))) {
                                        // Cbg evoke is dropped while a login UI is already
                                        // showing.
                                        if (!DeeplinkRouter.getInstance().isLoginShowing()){
                                            handleCbgEvoke(uri);
                                        }
                                    }
                                }
                            }
                        }
                    }else if ("unisdk".equals(pathSegments.get(1))){
                        if (pathSegments.size() >= 3) {
                            if ("login".equals(pathSegments.get(2))){
                                if (pathSegments.size() >= 4){
                                    if ("game_auth".equals(pathSegments.get(3))){
                                        // H5 auth is likewise dropped while a login UI is showing.
                                        if (!DeeplinkRouter.getInstance().isLoginShowing()){
                                            handleH5Auth(uri);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Logger2.log("MpayRoute: intent.getData() is EMPTY");
                }
            } else {
                Logger2.log("MpayRoute: intent.getData() is NULL");
            }
        }
        // Reached on every path except the author_to_dy one, including a null intent.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for a running instance is only logged, not routed.
        Logger2.log("MpayRoute: onNewIntent: " + intent);
    }
}
