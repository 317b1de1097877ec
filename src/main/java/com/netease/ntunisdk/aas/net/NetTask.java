/*
 * Runs one GameEvent as a network call on whatever thread executes it and reports the outcome
 * through a ResultCallback2. run asks the event for a SignedRequest, attaches the engine's API key
 * and sign handler, and fetches it with at most one DNS-switch retry. It then routes the response
 * by event type to a handler that either calls the listener and stops, or returns false so the
 * loop waits 10 seconds and tries again. Retries happen only for event types other than INIT,
 * IS_NEED_REALNAME, CHECK_ENTER and CHECK_QUERY, and only while the first attempt is under two
 * minutes old. Every exit without a stop ends in onError(400, "", 3).
 */
package com.netease.ntunisdk.aas.net;

import android.app.Activity;
import android.os.SystemClock;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.EventType;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.Utils;

public class NetTask implements Runnable {
    /**
     * Code 1 means the event produced no request; run treats it as final and skips all retries.
     */
    static class NetTaskException extends Exception {
        public final int code;

        public NetTaskException(int code) {
            this.code = code;
        }
    }

    public interface ResultCallback2 {
        /**
         * code is the value chosen by the handlers below rather than always the server's code, and
         * subCode carries the server reason where one exists.
         */
        void onError(int code, String data, int subCode);

        /**
         * @param resp 可转型得到具体对象
         */
        void onSuccess(BaseResponse resp);
    }

    private final GameEvent event;
    private final ResultCallback2 listener;
    /** The engine that queued the event: its host and keys, also once the game has quit and getInstance() is a new one. */
    private final AntiAddiction engine = AntiAddiction.getInstance();

    /**
     * listener may be null; every callback site checks it before use.
     */
    public NetTask(GameEvent event, ResultCallback2 l) {
        this.event = event;
        this.listener = l;
    }

    private BaseResponse execute() throws NetTaskException {
        return executeRequest();
    }

    private BaseResponse executeRequest() throws NetTaskException {
        // A null request from the event becomes NetTaskException(1).
        SignedRequest signedRequest = event.generateAASRequest(engine.getConfig());
        if (signedRequest == null)
            throw new NetTaskException(1);
        signedRequest.apiKey = engine.getApiKey();
        signedRequest.signHandler = engine.getJFGasSignHandler();
        return fetchWithDnsFallback(signedRequest, true);
    }

    @Override
    public void run() {
        // 首次发起请求的时间
        long triedAt = SystemClock.elapsedRealtime();
        // Each pass asks the event for a new SignedRequest, so the DNS fallback is available again
        // on every attempt.
        do {
            try {
                AasLog.detail("NetTask run", event);
                BaseResponse resp = execute();

                boolean stop = false;

                // A code-200 reply that is not an AasResponse goes straight to onSuccess and
                // stops. An AasResponse is routed by event type instead.
                if (resp.code == 200) {
                    if (!(resp instanceof AasResponse)) {
                        stop = true;
                        if (listener != null)
                            listener.onSuccess(resp);
                    } else {
                        stop = dispatchResult((AasResponse) resp);
                    }
                } else {
                    // 非重试的，直接返回
                    if (resp instanceof AasResponse) {
                        AasResponse aasResp = (AasResponse) resp;
                        stop = dispatchError(aasResp.code, aasResp.subcode, aasResp.message, aasResp.reason);
                    }
                }

                if (stop)
                    return;
            } catch (ApiCallException e) {
                AasLog.logException(e);
            } catch (NetTaskException e) {
                if (e.code == 1) {
                    break;
                }
            } catch (Throwable t) {
                AasLog.logException(t);
            }

            // 初始化查询、实名查询等不重试
            if (event.type == EventType.INIT || event.type == EventType.IS_NEED_REALNAME
                || event.type == EventType.CHECK_ENTER || event.type == EventType.CHECK_QUERY)
                break;

            // 仅在首次请求后的2分钟内继续轮询
            boolean doContinue = false;
            long now = SystemClock.elapsedRealtime();
            // The window is measured with elapsedRealtime, so wall-clock changes neither shorten
            // nor extend it. doContinue is decided before the sleep: an attempt checked at 115000
            // ms still sleeps 10000 ms and runs again at about 125000 ms, past the two-minute
            // mark.
            if (triedAt > 0 && now > 0) {
                long ms = now - triedAt;
                if (ms < 2 * 60 * 1000) {
                    doContinue = true;
                }
            }

            Activity activity = engine.getGameActivity();
            // Both branches wait 10 seconds, and the wait happens even when doContinue is false,
            // so the final onError arrives about 10 seconds after the last attempt.
            if (Utils.isNetConnected(activity)) {
                // 固定10秒轮询一次
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    AasLog.logException(e);
                }
            } else {
                // 无网络时10秒轮询一次
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    AasLog.logException(e);
                }
            }

            if (!doContinue)
                break;
        } while (true);
        // Reached only through break, whether from a NetTaskException(1), a no-retry event type or
        // an expired window.
        if (listener != null)
            listener.onError(400, "", 3);
    }

    /**
     * 请求出错时，尝试切换DNS模式后重新发起一次请求
     *
     * @param request      An object describe the HTTP request.
     * @param needFallback whether a retry with switched DNS is allowed
     * @return the response of request.
     * @throws ApiCallException when got a network lib error
     */
    private BaseResponse fetchWithDnsFallback(SignedRequest request, boolean needFallback) {
        // The recursive call passes needFallback false, so one request is fetched at most twice.
        try {
            return request.fetch();
        } catch (ApiCallException e) {
            // getError may be null; an empty ApiError is used so the debug line can still read
            // code and reason.
            ApiError error = (e.getError() != null) ? e.getError() : new ApiError();
            AasLog.debug("ApiCallException: " + e.errorCode + " " + error.getCode() + " " + error.getReason());

            // 只有sdk不存在时,不切换DNS
            Activity activity = engine.getGameActivity();
            if (needFallback && !AasUtils.isSdkMissing() && Utils.isNetConnected(activity)
                    && HttpDnsAgent.switchDnsMode(activity, request.getUrl())) {
                ResolveDnsResult result = HttpDnsAgent.resolveDnsResult(request.getUrl());
                // If no resolve result comes back, the retry still goes out after the mode switch,
                // just without a new result set on the request.
                if (result != null) {
                    request.setResolveDnsResult(result);
                }

                return fetchWithDnsFallback(request, false);
            }
            // When any fallback condition fails, the original exception reaches run's
            // ApiCallException handler.
            throw e;
        }
    }

    /**
     * The returned flag is run's stop signal. True means the listener has been told and the loop
     * ends; false means the attempt counts as unfinished. Event types without a handler here
     * return false.
     */
    private boolean dispatchResult(AasResponse result) {
        if (event == null || result == null)
            return false;
        if (EventType.CHECK_ENTER == event.type) {
            return handleCheckEnter(result);
        } else if (EventType.ENTER == event.type) {
            return handleEnter(result);
        } else if (EventType.TIMING == event.type) {
            return handleTiming(result);
        } else if (EventType.QUIT == event.type) {
            return handleQuit(result);
        }

        return false;
    }

    /**
     * Routes a non-200 AasResponse by event type, with the same stop-flag meaning as
     * dispatchResult.
     */
    private boolean dispatchError(int code, int subCode, String data, int reason) {
        if (event == null)
            return false;
        if (EventType.CHECK_ENTER == event.type) {
            return handleCheckEnterError(code, subCode, data, reason);
        } else if (EventType.ENTER == event.type) {
            return handleEnterError(code, subCode, data, reason);
        } else if (EventType.TIMING == event.type) {
            return handleTimingError(code, subCode, data, reason);
        } else if (EventType.QUIT == event.type) {
            return handleQuitError(code, subCode, data, reason);
        }
        return false;
    }

    /**
     * Only code 400 is final for QUIT; any other error code is retried within the window.
     */
    private boolean handleQuitError(int code, int subcode, String message, int reason) {
        if(code == 400){
            if(listener != null)
                listener.onError(400, message, reason);

            return true;
        }
        return false;
    }

    private boolean handleQuit(AasResponse result) {
        if (event == null || result == null)
            return false;
        if (EventType.QUIT == event.type) {
            // Subcode 4 is reported through onError with code 200 and the server message, and any
            // other subcode counts as success. Both stop the loop.
            switch (result.subcode) {
                case 4:
                    if(listener != null)
                        listener.onError(200, result.message, result.reason);

                    return true;
                default:
                    if(listener != null)
                        listener.onSuccess(result);

                    return true;
            }
        }
        return false;
    }

    private boolean handleCheckEnter(AasResponse result) {
        if (event == null || result == null)
            return false;
        if (EventType.CHECK_ENTER == event.type) {
            if(listener != null)
                listener.onSuccess(result);

            return true;
        }

        return false;
    }

    /**
     * Always consumed, so CHECK_ENTER errors never retry. For code 405 the subcode picks the
     * reported code: 3 gives 401, 4 or 8 give 405, 9 gives 402, 11 gives 403, 10 gives 404 and
     * anything else 420. Every other server code becomes 400.
     */
    private boolean handleCheckEnterError(int code, int subcode, String message, int reason) {
        boolean consumed = true;

        if (code == 405) {
            switch (subcode) {
                case 3:
                    if(listener != null)
                        listener.onError(401, message, reason);
                    break;
                case 4:
                case 8:
                    if(listener != null)
                        listener.onError(405, message, reason);
                    break;
                case 9:
                    if(listener != null)
                        listener.onError(402, message, reason);
                    break;
                case 11:
                    if(listener != null)
                        listener.onError(403, message, reason);
                    break;
                case 10:
                    if(listener != null)
                        listener.onError(404, message, reason);
                    break;
                default:
                    if(listener != null)
                        listener.onError(420, message, reason);
                    break;
            }
        } else {
            if (listener != null)
                listener.onError(400, message, reason);
        }

        return consumed;
    }

    private boolean handleEnter(AasResponse result) {
        if (event == null || result == null)
            return false;
        if (EventType.ENTER == event.type) {
            // Subcodes 4 and 8 arrive with code 200 but are reported through onError(200, ...).
            // Every ENTER success stops the loop.
            switch (result.subcode) {
                case 4:
                case 8:
                    if(listener != null)
                        listener.onError(200, result.message, result.reason);
                    return true;
                default:
                    if (listener != null)
                        listener.onSuccess(result);
                    return true;
            }
        }

        return false;
    }

    /**
     * Maps 400 to 400 and maps 405 subcodes the same way as handleCheckEnterError. Any other code
     * is not consumed, so ENTER retries while the two-minute window lasts; for example, a 500 at
     * 30 s leads to another attempt about 10 s later.
     */
    private boolean handleEnterError(int code, int subcode, String message, int reason) {
        boolean consumed = true;

        if (code == 400) {
            if (listener != null)
                listener.onError(400, message, reason);
        } else if (code == 405) {
            switch (subcode) {
                case 3:
                    if(listener != null)
                        listener.onError(401, message, reason);
                    break;
                case 4:
                case 8:
                    if(listener != null)
                        listener.onError(405, message, reason);
                    break;
                case 9:
                    if(listener != null)
                        listener.onError(402, message, reason);
                    break;
                case 11:
                    if(listener != null)
                        listener.onError(403, message, reason);
                    break;
                case 10:
                    if(listener != null)
                        listener.onError(404, message, reason);
                    break;
                default:
                    if(listener != null)
                        listener.onError(420, message, reason);
                    break;
            }
        } else {
            consumed = false;
        }

        return consumed;
    }

    private boolean handleTiming(AasResponse result) {
        if (event == null || result == null)
            return false;
        if (EventType.TIMING == event.type) {
            // Subcode 2 becomes onError 406, subcode 4 becomes onError 200 and anything else goes
            // to onSuccess. Every case returns true, so a code-200 TIMING reply always ends the
            // task.
            switch (result.subcode) {
                case 2:
                    if(listener != null)
                        listener.onError(406, result.message, result.reason);
                    break;
                case 4:
                    if(listener != null)
                        listener.onError(200, result.message, result.reason);
                    break;
                default:
                    if(listener != null)
                        listener.onSuccess(result);
                    break;
            }
            return true;
        }

        return false;
    }

    private boolean handleTimingError(int code, int subcode, String message, int reason) {
        boolean consumed = true;

        // Only code 411 is final: subcodes 1 and 2 become 100, and any other subcode becomes 420.
        // Any other code returns false and the report is retried.
        if (code == 411) {
            switch (subcode) {
                case 1:
                case 2:
                    if(listener != null)
                        listener.onError(100, message, reason);
                    break;
                default:
                    if(listener != null)
                        listener.onError(420, message, reason);
                    break;
            }
        } else {
            consumed = false;
        }

        return consumed;
    }

    public GameEvent getEvent() {
        return event;
    }
}
