/*
 * Builds a request's parameters, adds the game id and channels held by MobileLinkManager, and
 * sends them as form data to the URL that ServiceLocator gives for the path. The JSON answer
 * becomes an ApiResult. start() runs execute and then postProcess on a shared cached thread pool,
 * and posts the result to the callback on the main looper, so a subclass's postProcess runs in the
 * background. Errors do not leave execute; each becomes an errorType and message in the result.
 */
package com.netease.mobile.link;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends a request to the bind-mobile server with the game's parameters. The answer {"code": 200, ...} is a success
 * with the request's data; another code is refused (401: the login is not valid), with its "msg".
 */
public class ApiTask<T> {
    /**
     * One cached pool serves every task: threads are made as needed and reused, so requests
     * running at once do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public final ApiRequest request;
    public final DebugLog<T> callback;

    public ApiTask(ApiRequest request, DebugLog<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    /** Runs the request on this thread. */
    @SuppressWarnings("unchecked")
    public ApiResult<T> execute() {
        MobileLinkManager manager = MobileLinkManager.getInstance();
        ApiResult<T> result = new ApiResult<T>();
        ArrayList<RequestParam> params = request.buildParams();
        // Added after the request's own parameters, so no request has to build them itself.
        params.add(new RequestParam("game_id", manager.gameId));
        params.add(new RequestParam("app_channel", manager.appChannel));
        params.add(new RequestParam("login_channel", manager.loginChannel));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String url = new ServiceLocator(manager.debug, manager.environment).getApiUrl(request.path);
        try {
            // Method 1 passes the parameters as the last argument after an empty list; any other
            // method uses the form with 0, putting them fourth with null last.
            HttpUtil.Response2 response = request.method == 1
                    ? HttpUtil.request(1, url, headers, new ArrayList(), params)
                    : HttpUtil.request(0, url, headers, params, null);
            JSONObject json = new JSONObject(new String(response.body, "UTF-8"));
            // optInt gives 0 when code is missing or not a number, so such an answer counts as
            // refused with errorType 2.
            int code = json.optInt("code");
            if (code == 200) {
                // A JSONException from parseResponse lands in the general catch below as errorType
                // 2, and success stays false.
                result.data = (T) request.parseResponse(json);
                result.success = true;
            } else {
                result.errorType = code == 401 ? 3 : 2;
                result.error = json.optString("msg");
            }
        } catch (HttpUtil.RequestException e) {
            result.errorType = 1;
            // Transport failures get errorType 1; the text is the localized server error while an
            // activity is held, else the exception's own message.
            result.error = manager.activity == null ? e.getMessage() : manager.activity.getString(R.string.mobile_link__error_server);
        } catch (Exception e) {
            // Any other failure, parsing included, is logged and reported as errorType 2 with the
            // same text rule.
            MobileLinkLog.error(e);
            result.errorType = 2;
            result.error = manager.activity == null ? e.getMessage() : manager.activity.getString(R.string.mobile_link__error_server);
        }
        return result;
    }

    /**
     * Hook run on the worker thread between execute and the callback; the base returns the result
     * as it is.
     */
    public ApiResult<T> postProcess(ApiResult<T> rawResult) {
        return rawResult;
    }

    /** Runs the request in the background; the callback gets its result on the main thread. */
    public void start() {
        // Bound to the main looper explicitly, so start can be called from any thread and the
        // callback still runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResult<T> result = postProcess(execute());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }
}
