/*
 * Parses the masked ID number and masked name from a JSON string, and isComplete reports whether
 * both came back.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class NameIdMask {

    public String idNumMask;
    public String nameMask;


    /**
     * Always returns a non-null object, and a key missing from the JSON leaves its field null.
     */
    public static NameIdMask parse(String info) {
        NameIdMask nameIdMask = new NameIdMask();
        if (!TextUtils.isEmpty(info)) {
            JSONObject json = JsonOrgUtils.createJsonObject(info);
            if (json != null) {
                if (json.has("idNumMask")) {
                    nameIdMask.idNumMask = JsonOrgUtils.getString(json, "idNumMask");
                }
                if (json.has("nameMask")) {
                    nameIdMask.nameMask = JsonOrgUtils.getString(json, "nameMask");
                }
            }
        }
        return nameIdMask;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so one missing or blank mask makes this
     * false.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(idNumMask) && !TextUtils.isEmpty(nameMask);
    }


}
