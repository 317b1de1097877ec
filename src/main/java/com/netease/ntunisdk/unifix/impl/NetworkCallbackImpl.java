/*
 * Tracks whether the device is on Wi-Fi (netType 0) or another network (1) from system network
 * callbacks, and uses changes in that type to drive the hotfix update check. onAvailable and
 * onLost refresh netType from UniFixUtils.isWifiState, with onLost waiting 600 ms on a Handler
 * first. onCapabilitiesChanged, for validated networks only, compares the type with lastNetType to
 * reset SoFixUtils.lastUnifixStatus. It then writes net_type to the shared properties and may
 * start UniFixBase's worker thread. netType, lastNetType and firstCheck are static, so all
 * instances share them.
 */
package com.netease.ntunisdk.unifix.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUtils;

public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

    private static final String TAG = "NetworkCallbackImpl";
    /**
     * Created lazily by getHandler; volatile so the double-checked lock there sees a fully built
     * Handler.
     */
    private volatile Handler handler;
    private Context context = null;
    public static int netType = 0; //是否是wifi 0为wifi，1是流量
    public static int lastNetType = 0; //0为wifi，1是流量
    /**
     * Stays true until the first validated capability change seeds lastNetType.
     */
    public static boolean firstCheck = true;

    public NetworkCallbackImpl(Context context) {
        this.context = context;
    }

    private Handler getHandler() {
        if (handler == null) {
            synchronized (NetworkCallbackImpl.class) {
                if (handler == null) {
                    // The callback thread may have no Looper; the main looper is used instead so
                    // postDelayed always has a queue to run on.
                    if(Looper.myLooper() == null){
                        handler = new Handler(Looper.getMainLooper());
                    } else {
                        handler = new Handler(Looper.myLooper());
                    }
                }
            }
        }
        return handler;
    }

    private static void cancelDownload() {
        Logger2.logDebug(TAG, "downloadCancel... ");
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Logger2.logDebug(TAG, "onAvailable: 网络已连接");
        // The type comes from isWifiState, not from the Network argument.
        boolean isWifi = UniFixUtils.isWifiState(this.context.getApplicationContext());
        Logger2.logDebug(TAG, "onAvailable isWifi = " + isWifi);
        netType = isWifi ? 0 : 1;

    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        try {
            super.onCapabilitiesChanged(network, networkCapabilities);
            //  has validated Internet access 已验证可以访问互联网
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                // This transport check only picks the log line and a first value for netType.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    Logger2.logDebug(TAG, "onCapabilitiesChanged: 网络类型为wifi");
                    netType = 0;
                } else {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        Logger2.logDebug(TAG, "onCapabilitiesChanged: 蜂窝网络");
                    } else {
                        Logger2.logDebug(TAG, "onCapabilitiesChanged: 其他网络");
                    }
                    netType = 1;
                }
                // The isWifiState result replaces the transport-based value set above, so it alone
                // decides what is stored below.
                boolean isWifi = UniFixUtils.isWifiState(this.context.getApplicationContext());
                Logger2.logDebug(TAG, "onCapabilitiesChanged isWifi = " + isWifi);
                netType = isWifi ? 0 : 1;

                //如果是第一次调用， 需要记录一下之前的网络类型
                if(firstCheck) {
                    // Seeding lastNetType with the current value means the first call cannot
                    // trigger the reset that follows.
                    lastNetType = netType;
                    firstCheck = false;
                }

                //如果这次网络类型跟上次网络类型不一样,则需要重置配置为0
                if(lastNetType != netType) {
                    // Example: lastNetType 0 (Wi-Fi) and a new netType of 1 set lastNetType to 1
                    // and lastUnifixStatus to 0.
                    lastNetType = netType;
                    SoFixUtils.lastUnifixStatus = 0;
                }

                // Three cases, checked in order. First, if default update is on (the property
                // defaults to 1) and a request was already made, only net_type is recorded.
                // Second, if the app is launching, no query has run yet and default update is on,
                // the query is marked and the worker thread starts. Third, if no query has run and
                // netType differs from the stored net_type (default 1), the worker starts when
                // default update is on; otherwise only net_type is stored. Example: default update
                // 0, stored 1, now Wi-Fi 0, so 0 is stored.
                if(ShareFunc.getPropInt("is_unifix_default_update", 1) == 1 && NetCallbackController.isAlreadyRequested()) {
                    ShareFunc.setPropInt("net_type", netType);
                } else if (UniFixBase.getInstance().isAppLaunchStatus && ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) == 0 && ShareFunc.getPropInt("is_unifix_default_update", 1) == 1) {
                    // The query is marked as run before the worker starts; while it stays 1, later
                    // callbacks skip the second and third cases.
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
                    ShareFunc.setPropInt("net_type", netType);
                    UniFixBase.getInstance().initWorkerThread();
                }else if(ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) == 0 && netType != ShareFunc.getPropInt("net_type", 1)){
                    if(ShareFunc.getPropInt("is_unifix_default_update", 1) == 1) {
                        ShareFunc.setPropInt("IS_APP_LAUNCH_STATUS", 1);
                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
                        ShareFunc.setPropInt("net_type", netType);

                        UniFixBase.getInstance().initWorkerThread();
                    } else {
                        ShareFunc.setPropInt("net_type", netType);
                    }

                }
            }
        } catch (Throwable t) {
            // Errors are always logged; stack traces are printed only in debug builds.
            if(Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }

            Logger2.logError(TAG, "onCapabilitiesChanged -> t: " + t);
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        try {
            // The network type is read again after the delay so that a fallback network, such as
            // cellular after Wi-Fi drops, can come up first.
            Logger2.logInfo(TAG, "onLost: 网络已断开");
            // 延迟600毫秒后再重新检查网络类型
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger2.logDebug(TAG, "onLost delayed thread name = " + Thread.currentThread().getName());
                        // This path only updates netType and net_type; it leaves lastNetType alone
                        // and does not start the worker thread.
                        boolean isWifi = UniFixUtils.isWifiState(context.getApplicationContext());
                        Logger2.logDebug(TAG, "onLost isWifi = " + isWifi);
                        netType = isWifi ? 0 : 1;
                        ShareFunc.setPropInt("net_type", netType);
                    }catch(Throwable t) {
                        if(Logger2.DEBUG_ENABLED) {
                            t.printStackTrace();
                        }
                    }
                }
            }, 600L);
        }catch(Throwable t) {
            if(Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
        }
    }
}
