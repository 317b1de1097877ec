package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.SystemClock;

import com.netease.nis.basesdk.Logger;
import com.netease.nis.quicklogin.entity.PreCheckEntity;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.provider.TokenProvider;
import com.netease.nis.quicklogin.util.SdkUtils;

/**
 * The carrier one-pass login of a business: prefetches the masked number of the device's SIM, then gets the
 * carrier's token for it. The prefetch is a precheck with the one-pass service, which opens a session for the
 * device's operator: its token, the carrier app's key and secret, and how the token is fetched
 * ({@link QuickLoginManager}'s service type). The listeners are called on a worker thread.
 */
public class QuickLogin {
    /** The one-pass service and the carriers' gateway: placeholder hosts until these settings name the real ones. */
    public static String serverUrl = "https://ye.dun.example";
    public static String gatewayUrl = "https://gateway.carrier.example";

    private static final String SDK_VERSION = "1.0.0";
    private static QuickLogin instance;

    private final Context context;
    private final String businessId;
    private int prefetchTimeout = 8;
    private volatile PreCheckEntity.Data session;
    private volatile int operator;
    private volatile long expireAt;

    private QuickLogin(Context context, String businessId) {
        this.context = context;
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null || instance.context == null || !String.valueOf(businessId).equals(instance.businessId)) {
            instance = new QuickLogin(context.getApplicationContext(), businessId);
        }
        return instance;
    }

    /** The instance of the last business, or one without a business. */
    public static synchronized QuickLogin getInstance() {
        if (instance == null) {
            instance = new QuickLogin(null, null);
        }
        return instance;
    }

    public void setPrefetchNumberTotalTimeout(int seconds) {
        prefetchTimeout = seconds;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The device's mobile network, as SdkUtils.getNetworkCode gives it: 1 to 3 an operator, 4 Wi-Fi only, 5 none. */
    public int checkNetWork(Context context) {
        try {
            return SdkUtils.getNetworkCode(context);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return 5;
        }
    }

    /** Whether a prefetched number's session is still open. */
    public boolean isPreLoginResultValid() {
        return session != null && SystemClock.elapsedRealtime() < expireAt;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int network = checkNetWork(context);
                if (network < 1 || network > 3) {
                    listener.onGetMobileNumberError(null, network, "no mobile network");
                    return;
                }
                try {
                    SdkUtils.obtainDeviceUuid(context);
                    String form = "businessId=" + TokenProvider.enc(businessId) + "&operatorType=" + network
                            + "&uuid=" + TokenProvider.enc(SdkUtils.getUuid(context)) + "&version=" + SDK_VERSION
                            + "&timeout=" + prefetchTimeout;
                    String body = TokenProvider.post(serverUrl + "/v1/oneclick/preCheck", form);
                    PreCheckEntity entity = (PreCheckEntity) SdkUtils.parseJson(body, PreCheckEntity.class);
                    if (entity == null || entity.code != 200 || entity.data == null) {
                        listener.onGetMobileNumberError(null, entity == null ? -1 : entity.code, entity == null ? body : entity.msg);
                        return;
                    }
                    operator = network;
                    expireAt = SystemClock.elapsedRealtime() + entity.data.expires * 1000L;
                    session = entity.data;
                    listener.onGetMobileNumberSuccess(entity.data.token, entity.data.mobileMask);
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    listener.onGetMobileNumberError(null, -1, String.valueOf(e));
                }
            }
        }).start();
    }

    /** The carrier's token for the prefetched number, fetched the way the session says. */
    public void onePass(final QuickLoginTokenListener listener) {
        final PreCheckEntity.Data data = session;
        if (!isPreLoginResultValid()) {
            listener.onGetTokenError(data == null ? null : data.token, -3, "no prefetched number");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                QuickLoginManager.QuickLoginConfig config = new QuickLoginManager.QuickLoginConfig();
                config.appId = data.token;
                config.appKey = data.appKey;
                config.appSecret = data.appSecret;
                config.serviceType = data.serviceType;
                config.simEnabled = data.simEnabled;
                new QuickLoginManager(context, config).requestToken(String.valueOf(operator), listener);
            }
        }).start();
    }
}
