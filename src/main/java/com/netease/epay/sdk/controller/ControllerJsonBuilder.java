package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The route JSON of the SDK's flows.
 */
public class ControllerJsonBuilder {
    /** The face flow for a business ("risk", ...), with its scene. */
    public static JSONObject getFaceJson(String bizType, String sceneType) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "bizType", bizType);
        LogicUtil.jsonPut(json, "sceneType", sceneType);
        return json;
    }

    /** The card flow of a type (3: add a card, 4: upgrade the identity, ...), re-signing a card when one is given. */
    public static JSONObject getCardJson(boolean isNeedPwd, int type, Card reSignCard) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "isNeedPwd", isNeedPwd);
        LogicUtil.jsonPut(json, "type", type);
        if (reSignCard != null) {
            LogicUtil.jsonPut(json, "reSignCard", SdkGson.getGson().toJson(reSignCard));
        }
        return json;
    }
}
