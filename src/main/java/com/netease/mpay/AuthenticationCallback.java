package com.netease.mpay;

/**
 * The game's login listener: every login, bind, logout and anti-addiction result of the SDK ends
 * here.
 */
public interface AuthenticationCallback {

    void onLoginSuccess(User user);

    void onLoginFailed(int code, String message, LoginData loginData);

    void onRealNameVerified();

    void onAASLeftTime(boolean inGame, long left);

    void onDialogFinish();

    void onReachAASTimeout();

    void onCheckResult(boolean realname, boolean adult);

    void onLogout(String userName, boolean switchMode);

    void onGuestBindSuccess(User user);

    /** What the SDK knows of the last login try, handed to the game with the result. */
    class LoginData {
        /** 0 network fine, 3 no network, 5 server unreachable. */
        public int networkErrCode;
        public int lastLoginType;
        public boolean isTokenLogin;
        public final OnceLoginData onceLoginData = new OnceLoginData();

        /** Flags that hold for one login only. */
        public static class OnceLoginData {
            public Boolean isQuickLoginNoProtocol;
            public Boolean isDirectLogin;

            public void clear() {
                isQuickLoginNoProtocol = null;
                isDirectLogin = null;
            }
        }
    }
}
