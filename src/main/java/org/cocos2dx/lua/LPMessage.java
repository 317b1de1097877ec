/*
 * Connects a messaging SDK to the Lua script layer. InitSDK must run first, because every send
 * goes through the lpMessageSDK it assigns. Each received message triggers a reply matching the
 * current state. The payload is then passed to the script callback ReceiveCbgLoginMsg.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.cloudgame.lpmessage.LPMessageHandler;
import com.cloudgame.lpmessage.LPMessageInfo;
import com.cloudgame.lpmessage.LPMessageSDK;
import com.cloudgame.lpmessage.LPSendListener;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LPMessage {
    /**
     * Set only by the three Send*Msg methods and read by the message handler to choose its reply.
     */
    static private int state = 0;   //0-未开始  1-登录中   2-完成

    private static final String TAG = LPMessage.class.getSimpleName();
    private static LPMessageSDK lpMessageSDK;

    public static void InitSDK() {
        Activity act = Cocos2dxHelper.getActivity();
        if (act == null) {
            Log.d(TAG, "no act");
            return;
        }

        lpMessageSDK = LPMessageSDK.getInstance(act, act.getPackageName());
        Log.d(TAG, "lp sdk init start");

        // Outside the cloud no handler is set, yet lpMessageSDK is already assigned, so
        // SendMessage still reaches it.
        if (!lpMessageSDK.lpIsRunningCloud()) {
            Log.d(TAG, "not running cloud");
            return;
        }
        Log.d(TAG, "set log enable");

        lpMessageSDK.lpSetLogEnable(true);

        Log.d(TAG, "set message handler");

        //收消息啊
        lpMessageSDK.lpSetMessageHandler(new LPMessageHandler() {
            @Override
            public void onReceiveMessage(LPMessageInfo info) {
                // The reply is sent before the script sees the payload. A Send*Msg call made by
                // the script changes the state used for the next reply.
                if (state == 0)
                    SendReadyMsg();
                else if (state == 1)
                    SendLoginMsg();
                else if (state == 2)
                    SendFinishMsg();

                Cocos2dxHelper.nativeScriptCallback("ReceiveCbgLoginMsg", info.getPayload());

                Log.d(TAG, "onReceiveMessage, mid=" + info.getMid() + ", payload=" + info.getPayload());

            }
        });
        Log.d(TAG, "lp sdk init done");
    }

    public static void SendMessage(String json) {
        Log.d(TAG, json);

        //发消息啊
        lpMessageSDK.lpSendMessage(json, new LPSendListener() {

            @Override
            public void onResult(boolean result, String mid) {
                Log.d("lpMessageSDK", "onResult, mid=" + mid + ", result=" + result);
            }
        });
    }

    public static void SendOverMsg() {
        // Sends plain text, not JSON, and leaves state unchanged.
        SendMessage("cbg time over");
    }


    public static void SendReadyMsg() {
        state = 0;
        SendMessage("{\"from\":\"dhxy\",\"state\":0}");
    }

    public static void SendLoginMsg() {
        state = 1;
        SendMessage("{\"from\":\"dhxy\",\"state\":1}");
    }

    //结束的消息
    public static void SendFinishMsg() {
        state = 2;
        SendMessage("{\"from\":\"dhxy\",\"state\":2}");
    }

    public static void Disconnect() {
        lpMessageSDK.lpDisconnect();
    }

    public static void Log(String sss) {
        Log.d(TAG, sss);
    }
}
