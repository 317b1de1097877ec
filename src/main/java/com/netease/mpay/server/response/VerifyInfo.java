package com.netease.mpay.server.response;

import java.util.ArrayList;

/** The checks the server asks for before a login goes on. */
public class VerifyInfo extends ArrayList<VerifyInfo.VerifyType> {
    public enum VerifyType {
        VERIFY_SMS,
        VERIFY_CAPTCHA
    }
}
