package com.netease.epay.sdk.controller;

/**
 * Gets a routed flow's result.
 */
public interface ControllerCallback {
    void dealResult(ControllerResult result);
}
