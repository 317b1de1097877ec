package com.netease.epay.sdk.base.network;

import com.netease.epay.sdk.model.RiskType;

/**
 * One answer of the epay server: its code and description, the app's code for it and the parsed result.
 */
public class NewBaseResponse<T> {
    public String retcode;
    public String retdesc;
    public transient String appErrorCode;
    public transient String appErrorDesc;
    public transient T result;
    public RiskType riskType = new RiskType();
    public Boolean flagAuthCodeEffective;

    public NewBaseResponse(String code, String desc) {
        retcode = code;
        retdesc = desc;
        appErrorCode = code;
        appErrorDesc = desc;
    }

    public boolean isSuccess() {
        return "000000".equals(retcode);
    }
}
