/*
 * Runs a Facebook login and turns it into a game login. login() clears the current access token,
 * registers facebookCallback on a fresh CallbackManager and asks for the public_profile and email
 * permissions. The result returns through onActivityResult, which passes it to the CallbackManager
 * so that it reaches facebookCallback. On success, the Graph "me" request supplies the user's name
 * and id, and a FacebookLoginTask exchanges the id and token for a LoginResp. A cancel, a Facebook
 * error, a missing profile and each task result all end in loginParams.finishAuth.
 */
package com.netease.mpay.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ClientUsernameIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.FacebookLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookLoginHelper {

    /**
     * Created only in login(). If onActivityResult runs before login(), the call throws inside the
     * try and the exception is only logged.
     */
    private CallbackManager callbackManager;

    private ClientUsernameIntent loginParams;
    private Activity activity;


    public FacebookLoginHelper(Activity activity, ClientUsernameIntent loginParams) {
        this.activity = activity;
        this.loginParams = loginParams;
    }

    public void login() {
        // Clearing the token first keeps an earlier Facebook session out of this attempt.
        AccessToken.setCurrentAccessToken(null);
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the fresh manager, so it receives only results passed
        // through this helper's onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));

        // 脱机统计facebook登录启动
        StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_4);
        ClientLogTracker.traceLoginSpecTypeStart();
    }


    /**
     * facebook 登录回调
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Profile.fetchProfileForCurrentAccessToken();
            AccessToken token = loginResult.getAccessToken();
            // The token is passed to the Graph request directly, so the request does not depend on
            // the token being set as current on the next line.
            fetchUserProfile(token);
            AccessToken.setCurrentAccessToken(token);

            // 脱机统计facebook登录结果
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_4, "success");
            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        }

        @Override
        public void onCancel() {
            AccessToken.setCurrentAccessToken(null);
            // A cancel ends with a plain ack, not an error reason.
            loginParams.finishAuth(activity, new PlainAckIntent());

            // 脱机统计facebook登录结果
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_4, "cancel");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        }

        @Override
        public void onError(FacebookException error) {
            Logger2.error(error.getMessage());
            AccessToken.setCurrentAccessToken(null);
            // Every Facebook error is reported with the no-Facebook-user text, whatever its cause.
            loginParams.finishAuth(activity, new ReasonActivityResult(PluginFacade.getText(activity, R.string.netease_mpay__login_err_no_facebook_user)));
            // 脱机统计facebook登录结果
            Map<String, String> nameValues = new HashMap<String, String>();
            nameValues.put("detailMessage", error.getMessage());
            StatsTracker.trackThirdAppData(activity, StatsTracker.EventCodes.CODE_4, "fail", nameValues);
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        }
    };


    private void fetchUserProfile(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph response carried no user, for example when the
                // request failed; the auth then ends with the data-not-exist text.
                if (object == null) {
                    loginParams.finishAuth(activity, new ReasonActivityResult(PluginFacade.getText(activity, R.string.netease_mpay__err_login_data_not_exist)));
                    return;
                }
                // optString returns "" for an absent field, so clientUsername is never null here,
                // and the task may receive an empty id.
                loginParams.clientUsername = object.optString("name");
                new FacebookLoginTask(activity, loginParams.getGameId(), loginParams.getUserType(), loginParams.createRequest(),
                        object.optString("id"), token,  new BaseLoginTask.LoginResultCallback() {
                    @Override
                    public void onComplete(LoginResp loginResp) {
                        loginParams.finishAuth(activity, new LoginResult2(loginResp));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError taskError, String errMsg) {
                        // The second argument is true only when a designated uid was requested and
                        // the task error is an account error.
                        loginParams.finishAuth(activity, new ReasonActivityResult(errMsg,
                                (loginParams.designatedUid != null) && taskError.isAccountError()));
                    }
                }).execute();
            }
        });
        Bundle parameters = new Bundle();
        // Three fields are requested, but only name and id are read in the callback.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // Logged after forwarding, including when forwarding threw.
        Logger2.d("resultcode:" + resultCode);
    }
}
