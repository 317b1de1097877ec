package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.Collections;

/** Answers "getNetworkCardInfo": the names of the device's network interfaces that are up, loopback aside. */
public class NetworkCardInfo implements ExtendFuncManager.ExtendFuncInterface {
    private static final String[] METHODIS = new String[]{"getNetworkCardInfo"};
    private static final NetworkCardInfo INSTANCE = new NetworkCardInfo();
    private static SdkExtend sdkExtend;

    public static NetworkCardInfo getInstance() {
        return INSTANCE;
    }

    /** The extend channel, which replies. */
    public void setSdkExtend(SdkExtend sdk) {
        sdkExtend = sdk;
    }

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context) {
        try {
            JSONArray cards = new JSONArray();
            for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (card.isUp() && !card.isLoopback()) {
                    cards.put(card.getName());
                }
            }
            object.put("result", cards);
            ExtendCode.formatResult(object, ExtendCode.SUCCESS);
        } catch (Exception e) {
            ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
        }
        (sdkExtend != null ? sdkExtend : sdkBase).extendFuncCall(object.toString());
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {
    }
}
