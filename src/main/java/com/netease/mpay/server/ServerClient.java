package com.netease.mpay.server;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.transfer.QueueTransfer;
import com.netease.mpay.server.transfer.RetryTransfer;
import com.netease.mpay.server.transfer.TransferResult;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.mpay.widget.net.NetworkManager;
import com.netease.mpay.widget.net.RequestException;

import java.util.ArrayList;

/**
 * Sends a request of one game and channel to the account server and hands back its parsed answer.
 * A request that cannot reach the server fails with code -2, the network error code as extra;
 * with retry, the user is first asked whether to try again. A busy server puts the call in its queue first.
 */
public class ServerClient {
    private final Activity activity;
    private final String gameId;
    private final String channel;

    public ServerClient(Activity activity, String gameId, String channel) {
        this.activity = activity;
        this.gameId = gameId;
        this.channel = channel;
    }

    public <T> T execute(ApiRequest request) throws ServerException {
        return execute(request, false);
    }

    /**
     * As execute, and with retry the user is asked whether to try again when the server cannot be reached. A server
     * too busy for the call answers with a queue group ("queue_group"): the player waits in its queue, and the call is
     * sent again with the queue's token ("queue_token"); leaving the queue ends the call with the server's error.
     */
    @SuppressWarnings("unchecked")
    public <T> T execute(ApiRequest request, boolean retry) throws ServerException {
        String queueToken = null;
        while (true) {
            try {
                ArrayList<NameValuePair> params = request.buildParams(activity);
                if (queueToken != null) {
                    params = params == null ? new ArrayList<NameValuePair>() : params;
                    params.add(new NameValuePair("queue_token", queueToken));
                }
                HttpRequest httpRequest = new HttpRequest(request.getMethod(), request.resolveUrl(activity, ServerAddress.getApiPrefix()),
                        request.buildHeaders(activity), params);
                NetworkManager.ResponseData data = NetworkManager.getInstance().execute(httpRequest);
                return (T) request.processResponse(activity, data);
            } catch (RequestException e) {
                String message = PluginFacade.getText(activity, R.string.netease_mpay__network_err_server);
                if (!retry || !(Boolean) new RetryTransfer(activity, gameId, channel).execute(networkError(message))) {
                    throw new ServerException(-2, message).withExtra(e.getErrorCode());
                }
            } catch (ServerException e) {
                String group = e.getJsonData() == null ? "" : e.getJsonData().optString("queue_group");
                if (TextUtils.isEmpty(group)) {
                    throw e;
                }
                TransferResult queue = (TransferResult) new QueueTransfer(activity, gameId, channel).execute(group);
                if (!queue.isSuccess()) {
                    throw new ServerException(e.getErrorCode(), queue.isError() ? queue.getMessage() : e.getErrorMessage());
                }
                queueToken = queue.getData();
            }
        }
    }

    private static TransferResult networkError(final String message) {
        return new TransferResult.Builder() {
            TransferResult build() {
                return error(message);
            }
        }.build();
    }

    /**
     * The GET URL of a request that a page or an image loader opens itself, parameters included.
     */
    public HttpRequest.RequestBody2 buildWebRequest(ApiRequest request) {
        HttpRequest.RequestBody2 body = new HttpRequest.RequestBody2();
        Uri.Builder builder = Uri.parse(request.resolveUrl(activity, ServerAddress.getApiPrefix())).buildUpon();
        ArrayList<NameValuePair> params = request.buildParams(activity);
        if (params != null) {
            for (NameValuePair pair : params) {
                builder.appendQueryParameter(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
        body.url = builder.build().toString();
        return body;
    }

    /**
     * The scheme, host and port of a URL, e.g. "https://a.example:8080" for
     * "https://a.example:8080/x/y"; an empty or unreadable URL is returned as given.
     */
    public static String getBaseUrl(String url) {
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (uri == null || TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getAuthority())) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getAuthority();
    }
}
