package com.netease.ntunisdk.extend;

import android.content.Context;

import com.netease.ntunisdk.SdkExtend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.Collections;

/** Answers "getNetworkCardInfo": result, the names of the device's network interfaces that are up, loopback aside. */
public class NetworkCardInfo extends Feature {
    private static final NetworkCardInfo INSTANCE = new NetworkCardInfo();
    static SdkExtend sdkExtend;

    public NetworkCardInfo() {
        super("getNetworkCardInfo");
    }

    public static NetworkCardInfo getInstance() {
        return INSTANCE;
    }

    /** The extend channel, which reports the changes that NetworkCardManager sees. */
    public void setSdkExtend(SdkExtend sdk) {
        sdkExtend = sdk;
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        JSONArray cards = new JSONArray();
        for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (card.isUp() && !card.isLoopback()) {
                cards.put(card.getName());
            }
        }
        request.put("result", cards);
    }
}
