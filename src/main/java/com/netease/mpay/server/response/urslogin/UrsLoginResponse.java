/*
 * Carries the email from a login response and a raw list of related mobiles, which starts empty
 * rather than null.
 */
package com.netease.mpay.server.response.urslogin;

import com.netease.mpay.server.response.BaseResponse;

import java.util.ArrayList;

public class UrsLoginResponse extends BaseResponse {

    public String email;
    public ArrayList relatedMobiles = new ArrayList();

}
