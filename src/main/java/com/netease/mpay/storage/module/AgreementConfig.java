package com.netease.mpay.storage.module;

/** Whether the user agreed to the login agreements (0 not asked, 1 agreed, 2 refused). */
public class AgreementConfig extends FieldModule {
    public int agreeState;
}
