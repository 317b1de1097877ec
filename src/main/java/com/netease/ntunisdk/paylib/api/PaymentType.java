/*
 * Lists the payment types; H5 is the only one, and PaymentRequest stores it by name().
 */
package com.netease.ntunisdk.paylib.api;

public enum PaymentType {
    H5
}
