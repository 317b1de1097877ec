/*
 * Wraps the login data of a restored account as a server response, and the constructor stores the
 * given reference as it is.
 */
package com.netease.mpay.server.response.restore;

import com.netease.mpay.login.restore.ExLoginData;
import com.netease.mpay.server.response.BaseResponse;

public class RestoreResponse extends BaseResponse {

    public ExLoginData account;
    
    public RestoreResponse(ExLoginData account){
        this.account = account;
    }

}
