/*
 * A no-op AuthenticationCallback. Every event method has an empty body, so a caller can extend it
 * and override only the login, logout, real-name, guest-bind, dialog and AASProxy timing events it
 * cares about.
 */
package com.netease.mpay;

public class BaseAuthenticationCallback implements AuthenticationCallback {

    @Override
    public void onLoginSuccess(User user) {

    }

    @Override
    public void onLoginFailed(int code, String message, LoginData loginData) {

    }

    @Override
    public void onRealNameVerified() {

    }

    @Override
    public void onAASLeftTime(boolean inGame, long left) {

    }

    @Override
    public void onDialogFinish() {

    }

    @Override
    public void onReachAASTimeout() {

    }

    @Override
    public void onCheckResult(boolean realname, boolean adult) {

    }

    @Override
    public void onLogout(String userName, boolean switchMode) {

    }

    @Override
    public void onGuestBindSuccess(User user) {

    }
}
