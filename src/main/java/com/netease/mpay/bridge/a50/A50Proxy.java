/*
 * Fetches a ticket from the host: getTicketSync runs requestTicket on a one-off worker thread and
 * waits at most the given number of milliseconds. requestTicket builds a TicketReq from a random
 * UUID and the session id, sends its JSON through HostBridge.invokeHost and parses the reply into
 * a TicketResp. Failures surface as A50Exception with -1 for no request, -2 for an empty host
 * reply, -3 for an unparsable reply, -4 for a timeout, -5 for a null result or other error and -6
 * when disabled. A reply that is not successful or has no ticket passes its own code through,
 * which is 0 when a successful reply lacks a ticket.
 */
package com.netease.mpay.bridge.a50;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.widget.Base64Util;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class A50Proxy {
    private static volatile A50Proxy instance;
    private Activity activity;
    private String appKey;
    private String gameId;
    private MpayConfig config;
    private StorageManager2 storage;

    private A50Proxy() {}

    /**
     * Double-checked locking: the volatile field publishes a fully built instance, and the lock
     * stops two threads from each creating one.
     */
    public static A50Proxy getInstance() {
        if (instance == null) {
            synchronized (A50Proxy.class) {
                if (instance == null)
                    instance = new A50Proxy();
            }
        }
        return instance;
    }

    public void init(Activity activity, String appKey, String gameId, MpayConfig config) {
        this.activity = activity;
        this.appKey = appKey;
        this.gameId = gameId;
        this.config = config;
        this.storage = new StorageManager2(activity, appKey);
    }

    /**
     * 获取票据（阻塞，注意不要在main线程调用）
     * 同步接口，耗时操作，需要在子线程中调用
     *
     * @param timeout 超时时间，单位：ms。
     * @throws A50Exception 请求失败
     */
    public String getTicketSync(long timeout) throws A50Exception {
        Logger2.log("A50Proxy: getTicketSync start, timeout=" + timeout);
        // The enabled check comes first, so a disabled proxy fails with -6 without starting a
        // thread.
        if (!isEnabled()) {
            Logger2.warn("A50Proxy: getTicketSync failed: A50 is not enabled");
            throw new A50Exception(-6, "A50 is not enabled");
        }
        // A new single-thread executor per call keeps calls from queuing behind one another;
        // finally shuts it down on every path.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        try {
            // get waits on the worker; a timeout of 0 or less times out at once unless the task
            // has already finished, and that is reported as -4.
            TicketResp resp = executorService.submit(new Callable<TicketResp>() {
                @Override
                public TicketResp call() {
                    TicketReq req = TicketReq.create();
                    Logger2.log("A50Proxy: getTicketSync req=" + req);
                    return requestTicket(req);
                }
            }).get(timeout, TimeUnit.MILLISECONDS);
            if (resp == null) {
                Logger2.warn("A50Proxy: getTicketSync failed: result is null");
                throw new A50Exception(-5, "unknown error");
            }
            // A reply counts as good only with code 0 and a non-empty ticket; for example
            // {"code":0} alone throws code 0 with an empty message, because msg defaults to "".
            if (!resp.isSuccess() || TextUtils.isEmpty(resp.getTicket())) {
                String msg = resp.getMsg() != null ? resp.getMsg() : "unknown error";
                Logger2.warn("A50Proxy: getTicketSync failed, code=" + resp.getCode() + ", msg=" + msg);
                throw new A50Exception(resp.getCode(), msg);
            }
            Logger2.log("A50Proxy: getTicketSync success");
            return resp.getTicket();
        } catch (TimeoutException e) {
            Logger2.warn("A50Proxy: getTicketSync timeout after " + timeout + "ms");
            throw new A50Exception(-4, "request timeout");
        } catch (A50Exception e) {
            throw e;
        } catch (Exception e) {
            Logger2.error("A50Proxy: getTicketSync error: " + e);
            String msg = e.getMessage() != null ? e.getMessage() : "unknown error";
            throw new A50Exception(-5, msg);
        } finally {
            // shutdownNow sends an interrupt to a worker still inside the host call after a
            // timeout; whether that call stops depends on the host.
            executorService.shutdownNow();
        }
    }

    /**
     * 调用宿主接口获取票据
     * @param req {@link TicketReq}
     * @return {@link TicketResp}
     */
    private TicketResp requestTicket(TicketReq req) {
        // TicketReq.create returns null when signing yields an empty string, and that ends here as
        // code -1.
        if (req == null) {
            return new TicketResp(-1, "request is null", null);
        }
        String result = HostBridge.invokeHost("a50", "getMpayTicket", req.toJsonStr());
        // invokeHost returns null on any reflection failure, so null and empty replies both map to
        // -2.
        if (TextUtils.isEmpty(result)) {
            return new TicketResp(-2, "callHost return empty", null);
        }
        return TicketResp.fromJson(result);
    }


    // 是否启用，当前始终未启用
    public boolean isEnabled() {
        return false;
    }




    /**
     * Request body for the host: a game id from ServerConfig, a fresh random UUID per request, and
     * a sign from Base64Util.sha256 over that random value and the session id.
     */
    private static class TicketReq {
        private String jfGameId;
        private String random;
        private String sign;

        public TicketReq(String jfGameId, String random, String sign) {
            this.jfGameId = jfGameId;
            this.random = random;
            this.sign = sign;
        }

        public static TicketReq create() {
            String jfGameId = ServerConfig.sEmptyText;
            String random = UUID.randomUUID().toString();
            String sessionId = HostBridge.getSessionId();

            // 签名
            String sha256 = Base64Util.sha256(random, sessionId);
            // An empty sign aborts creation with null rather than sending a request without a
            // sign.
            if (TextUtils.isEmpty(sha256)) {
                Logger2.error("A50Proxy: TicketReq create error: sha256 is empty");
                return null;
            }
            return new TicketReq(jfGameId, random, sha256);
        }

        /**
         * The keys are fixed literals, so JSONException is not expected; if it did occur, the
         * fields put so far would still be serialized.
         */
        public String toJsonStr() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("jf_game_id", jfGameId);
                obj.put("random", random);
                obj.put("sign", sign);
            } catch (JSONException e) {
                Logger2.error("A50Proxy: TicketReq toJsonStr error: " + e);
            }
            return obj.toString();
        }

        @Override
        public String toString() {
            return "TicketReq{" +
                    "jfGameId='" + jfGameId + '\'' +
                    ", random='" + random + '\'' +
                    ", sign='" + sign + '\'' +
                    '}';
        }
    }


    private static class TicketResp {
        private int code;          // 返回码
        private String msg;       // 返回信息
        private String ticket;    // 票据

        public TicketResp(int code, String msg, String ticket) {
            this.code = code;
            this.msg = msg;
            this.ticket = ticket;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getTicket() {
            return ticket;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        /**
         * A missing or non-numeric code reads as -1 and a missing ticket reads as null; input that
         * is not a JSON object, such as "[]", falls through to -3.
         */
        public static TicketResp fromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return new TicketResp(-1, "json is empty", null);
            }

            try {
                JSONObject obj = new JSONObject(json);
                int code = obj.optInt("code", -1);
                String msg = obj.optString("msg", "");
                String ticket = obj.optString("ticket", null);
                return new TicketResp(code, msg, ticket);
            } catch (JSONException e) {
                Logger2.error("A50Proxy: TicketResp fromJsonStr error: " + e);
            }
            return new TicketResp(-3, "parse json error", null);
        }
    }
}
