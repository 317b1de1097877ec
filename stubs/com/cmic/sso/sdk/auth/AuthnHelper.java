/*
 * Stand-in for the China Mobile sign-in SDK (com.cmic.sso): only its network check, which the one-pass login reads.
 * It reads the device's active network and SIM: "networktype" 1 mobile data, 2 Wi-Fi, 0 none; "operatortype" the
 * SIM's operator, 1 China Mobile, 2 China Unicom, 3 China Telecom (left out for another or no SIM).
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class AuthnHelper {
    private static final List<List<String>> OPERATORS = Arrays.asList(
            Arrays.asList("46000", "46002", "46004", "46007", "46008"),
            Arrays.asList("46001", "46006", "46009"),
            Arrays.asList("46003", "46005", "46011"));
    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public JSONObject getNetworkType(Context context) throws JSONException {
        JSONObject result = new JSONObject();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String type = "0";
        if (info != null && info.isConnected()) {
            type = info.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
        }
        result.put("networktype", type);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = tm == null ? null : tm.getSimOperator();
        for (int i = 0; i < OPERATORS.size(); i++) {
            if (OPERATORS.get(i).contains(sim)) {
                result.put("operatortype", String.valueOf(i + 1));
            }
        }
        return result;
    }
}
