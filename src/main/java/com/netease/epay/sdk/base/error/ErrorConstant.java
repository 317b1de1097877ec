package com.netease.epay.sdk.base.error;

import java.util.Arrays;
import java.util.List;

/**
 * Server codes that the pages handle in their own way.
 */
public class ErrorConstant {
    /** The SMS code was wrong or has expired. */
    public static final List<String> authCodeInvalidList = Arrays.asList("017203", "017204");
    /** The bank can't take this payment: another card is needed. */
    public static final List<String> changeBankList = Arrays.asList("016001", "016002");
}
