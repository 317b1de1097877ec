package com.netease.epay.sdk.base_card.biz;

import com.netease.epay.sdk.base.error.ErrorConstant;

public class AddCardLogic {
    /** The SMS code was wrong or has expired. */
    public static boolean isAuthCodeInvalid(String retcode) {
        return ErrorConstant.authCodeInvalidList.contains(retcode);
    }
}
