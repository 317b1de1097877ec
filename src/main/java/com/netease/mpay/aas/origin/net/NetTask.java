/*
 * Runs one GameEvent against the service on whichever thread executes it and reports through
 * TaskCallback. Each pass, fetch builds the event's SignedRequest, stamps it with the engine's
 * key, sends it via NetworkManager and parses the reply; a 200 AasResponse2 goes to a
 * per-event-type success handler, other codes to a per-type error handler, and a handled reply
 * ends the task. Unhandled replies and exceptions wait 10 seconds and retry until about two
 * minutes after run began, while CHECK_QUERY events and events with no request stop at once. When
 * the loop gives up, onError(400, "", 3) is reported; with a null callback nothing is reported.
 */
package com.netease.mpay.aas.origin.net;

import android.app.Activity;
import android.os.SystemClock;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.EventType;
import com.netease.mpay.aas.origin.GameEvent;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.widget.ActivityUtil;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.NetworkManager;

public class NetTask implements Runnable {

    /**
     * Internal failure carrying a code; only code 1 is thrown here, meaning the event produced no
     * request, and run stops on it instead of retrying.
     */
    static class RequestException extends Exception {
        public final int errorCode;

        public RequestException(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    private GameEvent event;
    /**
     * May be null; every report is guarded by a null check.
     */
    private TaskCallback callback;
    /** The engine that queued the event: its host and key, also once the game has quit and getInstance() is a new one. */
    private final AntiAddiction engine = AntiAddiction.getInstance();

    public NetTask(GameEvent event, TaskCallback callback) {
        this.event = event;
        this.callback = callback;
    }

    public GameEvent getEvent() {
        return event;
    }

    @Override
    public void run() {
        // Start of the retry window, taken from elapsedRealtime so wall-clock changes do not shift
        // it.
        long entTime = SystemClock.elapsedRealtime();
        AasResponse response = null;
        do {
            try {
                Logger2.trace("NetTask run", this.event);
                response = fetch();
                // If fetch returned null this dereference throws, and the generic catch below logs
                // it and retries.
                if (response.code == 200) {
                    // Only AasResponse2 goes through the per-type handlers; a 200 from another
                    // subtype goes straight to onSuccess.
                    if (response instanceof AasResponse2) {
                        // A false return, for an event type with no handler, falls through to the
                        // retry wait.
                        if (dispatchResponse((AasResponse2) response)) {
                            return;
                        }
                    } else {
                        if (null != callback) {
                            callback.onSuccess(response);
                        }
                        return;
                    }
                } else {
                    // Non-200 codes from other AasResponse subtypes are never reported and are
                    // simply retried.
                    if (response instanceof AasResponse2) {
                        if (dispatchError(response.code, response.subcode, ((AasResponse2) response).msg, ((AasResponse2) response).rmType)) {
                            return;
                        }
                    }
                }
            } catch (ServerException e) {
                Logger2.logException(e);
            } catch (com.netease.mpay.widget.net.RequestException e) {
                Logger2.logException(e);
            } catch (RequestException e) {
                // no request could be built for this event
                if (e.errorCode == 1) {
                    break;
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
            // 请求query
            if (event.type == EventType.CHECK_QUERY) {
                break;
            }

            long now = SystemClock.elapsedRealtime();
            // Computed before sleeping, with a 120000 ms window: a failure at 115 s still sleeps
            // 10 s and tries again at about 125 s, while one at 121 s sleeps and then gives up.
            boolean hasRetryChance = (entTime > 0 && now > 0 && (now - entTime) < 120 * 1000);
            if (ActivityUtil.isAlive(engine.getGameActivity())) {
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    Logger2.logException(e);
                }
            } else {
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    Logger2.logException(e);
                }
            }
            if (!hasRetryChance) {
                break;
            }
        } while (true);
        // Reached only through break: retries used up, a CHECK_QUERY failure, or no request for
        // the event.
        if (null != callback) {
            callback.onError(400, "", 3);
        }
    }

    /**
     * First attempt; it still allows one extra attempt inside fetchWithRetry.
     */
    private AasResponse fetch() throws RequestException, ServerException,
            com.netease.mpay.widget.net.RequestException {
        return fetchWithRetry(true);
    }

    /**
     * Makes at most one immediate extra attempt. That happens only for a retryable network failure
     * or a ServerException with code -3, and only when NetworkManager.shouldIntercept allows it for
     * the URL (it goes through HttpDNS). Each attempt regenerates the request, so the signature is recomputed.
     */
    private AasResponse fetchWithRetry(boolean allowRetry)
            throws RequestException, ServerException, com.netease.mpay.widget.net.RequestException {
        // A fresh request each call, built from the engine's current config; null becomes
        // RequestException(1), which ends run without retrying.
        SignedRequest request = this.event.generateAASRequest(engine.getConfig());
        if (null == request) {
            throw new RequestException(1);
        }
        // Must precede buildHeaders below, which signs with this key.
        request.apiKey = engine.getApiKey();
        Activity context = engine.getGameActivity();
        String appId = engine.getGameId();
        try {
            AasResponse response = null;
            HttpRequest httpRequest=null;
            // GameEventRequest goes out as a raw JSON body through RawBodyRequest; other requests
            // are sent with form params.
            if(request instanceof GameEventRequest) {
                httpRequest = new RawBodyRequest(request.getMethod(), request.resolveUrl(context, appId), request.buildHeaders(context),
                        ((GameEventRequest)request).toJson().toString());
                NetworkManager.ResponseData responseData = NetworkManager.getInstance().execute(httpRequest);
                // The cast assumes GameEventRequest parsing yields AasResponse2; a
                // ClassCastException would reach run's generic catch and be retried.
                response = (AasResponse2) request.processResponse(engine.getGameActivity(), responseData);

            }else {
                httpRequest=new HttpRequest(request.getMethod(), request.resolveUrl(context, appId), request.buildHeaders(context), request.buildParams(context));
                NetworkManager.ResponseData responseData = NetworkManager.getInstance().execute(httpRequest);
                response = (AasResponse) request.processResponse(engine.getGameActivity(), responseData);
            }
            return response;
        } catch (com.netease.mpay.widget.net.RequestException e) {
            Logger2.trace("fetchResponse network error", e.getDetail(), request);
            if (allowRetry
                    && e.isRetryable()
                    && (NetworkManager.getInstance()
                    .shouldIntercept(request.fullUrl()))) {
                return fetchWithRetry(false);
            }
            // Rethrown to run, which logs it and moves on to the timed retry.
            throw e;
        } catch (ServerException e) {
            Logger2.trace("fetchResponse server error", request);
            if (allowRetry
                    && -3 == e.getErrorCode()
                    && (NetworkManager.getInstance()
                    .shouldIntercept(request.fullUrl()))) {
                return fetchWithRetry(false);
            }
            throw e;
        }
    }

    /**
     * Routes a 200 reply by event type; returns true once a handler has taken it, even with a null
     * callback, and false for null inputs or other types so run retries.
     */
    private boolean dispatchResponse(AasResponse2 response) {
        if (null != event && null != response) {
            if (EventType.CHECK == event.type) {
                return handleCheck(response);
            } else if (EventType.ENTER == event.type) {
                return handleEnter(response);
            } else if (EventType.TIMING == event.type) {
                return handleTiming(response);
            } else if (EventType.QUIT == event.type) {
                return handleQuit(response);
            }
        }
        return false;
    }

    /**
     * Subcode 4 is reported as onError(200, msg, rmType); every other subcode is a success.
     */
    private boolean handleQuit(AasResponse2 response) {
        if (null != event && event.type == EventType.QUIT && null != response) {
            if (4 == response.subcode) {
                if (null != callback) {
                    callback.onError(200,
                            response.msg, response.rmType);
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(response);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Subcode 2 reports error 406 and subcode 4 reports 200; others are a success, and a TIMING
     * reply is always taken.
     */
    private boolean handleTiming(AasResponse2 response) {
        if (null != event && event.type == EventType.TIMING && null != response) {
            if (2 == response.subcode) {
                if (null != callback) {
                    callback.onError(406,
                            response.msg, response.rmType);
                }
            } else if (4 == response.subcode) {
                if (null != callback) {
                    callback.onError(200,
                            response.msg, response.rmType);
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(response);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Subcodes 4 and 8 report onError(200, ...); every other subcode counts as success.
     */
    private boolean handleEnter(AasResponse2 response) {
        if (null != event && event.type == EventType.ENTER && null != response) {
            if (4 == response.subcode
                    || 8 == response.subcode) {
                if (null != callback) {
                    callback.onError(200,
                            response.msg, response.rmType);
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(response);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Every 200 reply to CHECK is a success, whatever its subcode.
     */
    private boolean handleCheck(AasResponse2 response) {
        if (null != event && null != response && event.type == EventType.CHECK) {
            if (null != callback) {
                callback.onSuccess(response);
            }
            return true;
        }
        return false;
    }

    /**
     * Routes non-200 AasResponse2 codes by event type; a false return sends run into the retry
     * wait.
     */
    private boolean dispatchError(int errorCode, int subCode, String message, int rmType) {
        if (null == event) {
            return false;
        }
        if (EventType.CHECK == event.type) {
            return handleCheckError(errorCode, subCode, message, rmType);
        } else if (EventType.ENTER == event.type) {
            return handleEnterError(errorCode, subCode, message, rmType);
        } else if (EventType.TIMING == event.type) {
            return handleTimingError(errorCode, subCode, message, rmType);
        } else if (EventType.QUIT == event.type) {
            return handleQuitError(errorCode, subCode, message, rmType);
        }
        return false;
    }

    /**
     * Only 400 is final for QUIT; other codes are retried within the window.
     */
    private boolean handleQuitError(int errorCode, int subCode, String message, int rmType) {
        if (errorCode == 400) {
            if (null != callback) {
                callback.onError(400, message, rmType);
            }
            return true;
        }
        return false;
    }

    /**
     * Only 411 is final: subcode 1 or 2 reports 100, any other 420. For example 411 with subcode 2
     * reports 100; other codes are retried.
     */
    private boolean handleTimingError(int errorCode, int subCode, String message, int rmType) {
        if (errorCode == 411) {
            if (subCode == 1 || subCode == 2) {
                if (null != callback) {
                    callback.onError(100,
                            message, rmType);
                }
            } else {
                if (null != callback) {
                    callback.onError(420, message, rmType);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only 405 is final: subcode 3 maps to 401, 4 or 8 to 405, 9 to 402, 10 to 404, 11 to 403,
     * anything else to 420; other codes are retried.
     */
    private boolean handleEnterError(int errorCode, int subCode, String message, int rmType) {
        if (errorCode == 405) {
            if (subCode == 3) {
                if (null != callback) {
                    callback.onError(401, message, rmType);
                }
            } else if (subCode == 4 || subCode == 8) {
                if (null != callback) {
                    callback.onError(405, message, rmType);
                }
            } else if (subCode == 9) {
                if (null != callback) {
                    callback.onError(402, message, rmType);
                }
            } else if (subCode == 10) {
                if (null != callback) {
                    callback.onError(404, message, rmType);
                }
            } else if (subCode == 11) {
                if (null != callback) {
                    callback.onError(403, message, rmType);
                }
            } else {
                if (null != callback) {
                    callback.onError(420, message, rmType);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same 405 mapping as handleEnterError, but any other code is reported as 400 and the method
     * always returns true, so a non-200 CHECK reply never reaches the retry wait.
     */
    private boolean handleCheckError(int errorCode, int subCode, String message, int rmType) {
        if (errorCode == 405) {
            if (subCode == 3) {
                if (null != callback) {
                    callback.onError(401, message, rmType);
                }
            } else if (subCode == 4 || subCode == 8) {
                if (null != callback) {
                    callback.onError(405, message, rmType);
                }
            } else if (subCode == 9) {
                if (null != callback) {
                    callback.onError(402, message, rmType);
                }
            } else if (subCode == 10) {
                if (null != callback) {
                    callback.onError(404, message, rmType);
                }
            } else if (subCode == 11) {
                if (null != callback) {
                    callback.onError(403, message, rmType);
                }
            } else {
                if (null != callback) {
                    callback.onError(420, message, rmType);
                }
            }
        } else {
            if (null != callback) {
                callback.onError(400, message, rmType);
            }
        }
        return true;
    }

    /**
     * Invoked on the thread running the task; rmType comes from parseRmType, or is 3 when the loop
     * gives up.
     */
    public interface TaskCallback {
        void onSuccess(AasResponse response);

        void onError(int error, String message, int rmType);
    }

}
