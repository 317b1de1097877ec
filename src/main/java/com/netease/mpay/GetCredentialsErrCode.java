package com.netease.mpay;

/** Why a third-party credentials request failed. */
public enum GetCredentialsErrCode {
    UNKNOWN_ERR,
    TYPE_NOT_SUPPORT,
    NOT_INSTALLED,
    NOT_INITIALIZED,
    USER_NOT_LOGIN,
    ACCOUNT_NOT_MATCH,
    GET_CREDENTIAL_FAILED
}
