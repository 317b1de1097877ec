/*
 * Abstract base whose mobile-number callbacks do nothing, so subclasses override only what they
 * need.
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract  class QuickLoginTokenListener implements QuickLoginListener {

    @Override
    public void onGetMobileNumberError(String token,int error,String msg){

    }

    @Override
    public void onGetMobileNumberSuccess(String token,String mobileNumber){

    }

    @Override
    public boolean onExtendMsg(JSONObject extendMsg){
        // Returns true by default for every extension message.
        return true;
    }

}
