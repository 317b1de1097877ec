/*
 * Adapts the SDK's login flow to each feature's callback. A LoginStateHandler supplies the
 * AuthenticationCallback used during login, a way to report that the feature could not run, and
 * whether login is mandatory. AbstractLoginStateHandler routes a login that ends without success
 * to onFailure. Each subclass turns that into its own callback's failure form with fixed codes.
 * RuntimeLoginHandler and BackgroundLoginHandler instead work with authentication callbacks the
 * caller supplies.
 */
package com.netease.mpay;

import com.netease.mpay.callback.DeviceIdCallback;
import com.netease.mpay.callback.EpayBindCardCallback;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.module.AccountRecord;

public interface LoginStateHandler {
    AuthenticationCallback getAuthenticationCallback();
    void onFailure(String message);
    /**
     * True for every handler here except BackgroundLoginHandler.
     */
    boolean isLoginRequired();

    /**
     * Base for feature handlers: only onFailure is left to subclasses, and login is always
     * required.
     */
    static abstract class AbstractLoginStateHandler implements LoginStateHandler {
        @Override
        public AuthenticationCallback getAuthenticationCallback() {
            // Builds a new callback on each call. Dialog close, logout and AAS timeout report an
            // empty message, while a failed login passes its message on. Success, guest bind and
            // real name verification do nothing here.
            return new BaseAuthenticationCallback() {
                @Override
                public void onDialogFinish() {
                    AbstractLoginStateHandler.this.onFailure("");
                }

                @Override
                public void onLoginSuccess(User user) {
                }

                @Override
                public void onLoginFailed(int result, String message, LoginData data) {
                    AbstractLoginStateHandler.this.onFailure(message);
                }

                @Override
                public void onGuestBindSuccess(User user) {
                }

                @Override
                public void onRealNameVerified() {
                }

                @Override
                public void onLogout(String message, boolean notify) {
                    AbstractLoginStateHandler.this.onFailure("");
                }

                @Override
                public void onReachAASTimeout() {
                    AbstractLoginStateHandler.this.onFailure("");
                }
            };
        }

        @Override
        public boolean isLoginRequired() {
            return true;
        }
    }

    /**
     * Hands the caller's own callback to the login flow unchanged. Failures are reported through
     * SdkContext rather than by calling it directly, and a null callback reports nothing.
     */
    static class RuntimeLoginHandler implements LoginStateHandler {
        private final AuthenticationCallback callback;

        RuntimeLoginHandler(AuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            if(callback != null) {
                SdkContext.getInstance().callbackLoginFailed(callback);
            }
        }

        @Override
        public AuthenticationCallback getAuthenticationCallback() {
            return this.callback;
        }

        @Override
        public boolean isLoginRequired() {
            return true;
        }
    }

    /**
     * Login is not required here, and outcomes map onto the two methods of
     * BackgroundAuthenticationCallback.
     */
    static class BackgroundLoginHandler implements LoginStateHandler {
        private final BackgroundAuthenticationCallback callback;

        public BackgroundLoginHandler(BackgroundAuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            if(callback != null) {
                callback.onLoginFail(message);
            }
        }

        @Override
        public AuthenticationCallback getAuthenticationCallback() {
            // Guest bind counts as success and passes its user on. Dialog close, real name
            // verification, logout and AAS timeout all count as failure with an empty message.
            return new BaseAuthenticationCallback() {
                @Override
                public void onLoginSuccess(User user) {
                    if(callback != null) {
                        callback.onLoginSuccess(user);
                    }
                }

                @Override
                public void onDialogFinish() {
                    if(callback != null) {
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onLoginFailed(int result, String message, LoginData data) {
                    if(callback != null) {
                        callback.onLoginFail(message);
                    }
                }

                @Override
                public void onGuestBindSuccess(User user) {
                    if(callback != null) {
                        callback.onLoginSuccess(user);
                    }
                }

                @Override
                public void onRealNameVerified() {
                    if(callback != null) {
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onLogout(String message, boolean notify) {
                    if(callback != null) {
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onReachAASTimeout() {
                    if(callback != null) {
                        callback.onLoginFail("");
                    }
                }
            };
        }

        @Override
        public boolean isLoginRequired() {
            return false;
        }
    }


    /**
     * Even on failure the bind callback gets a finish with a User built from the stored account
     * name and record, so the caller still receives that account.
     */
    static class MobileBindHandler extends AbstractLoginStateHandler {
        private MobileBindCallback callback;
        private String accountName;
        private AccountRecord accountStorage;

        MobileBindHandler(String accountName, AccountRecord accountStorage, MobileBindCallback callback) {
            this.accountName = accountName;
            this.accountStorage = accountStorage;
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            if(null != callback) {
                callback.onFinish(new User(accountName, accountStorage));
            }
        }
    }

    static class RealnameDetectAgeHandler extends AbstractLoginStateHandler {
        private RealnameDetectAgeCallback callback;

        RealnameDetectAgeHandler(RealnameDetectAgeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            if(null != callback) {
                // Reports a network error and passes the login message as detail.
                callback.onError(AgeResult.RESULT_NETWORK_ERROR, message);
            }
        }
    }

    static class SetRealnameHandler extends AbstractLoginStateHandler {
        private SetRealnameCallback callback;

        SetRealnameHandler(SetRealnameCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            // Reports code 999 for any failure, with no message.
            if(callback != null) {
                callback.onFinish(999);
            }
        }
    }

    static class PaymentHandler extends AbstractLoginStateHandler {
        private PaymentCallback callback;

        PaymentHandler(PaymentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            // Reports the payment as finished with code 4 and USER_CANCEL, whatever ended the
            // login.
            if(null != callback) {
                callback.onFinish(4, PaymentResult.USER_CANCEL, null);
            }
        }
    }

    static class QrCodeScannerHandler extends AbstractLoginStateHandler {
        private QrCodeScannerCallback callback;

        QrCodeScannerHandler(QrCodeScannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            // Same fixed code 999 as SetRealnameHandler.
            if(callback != null) {
                callback.onFinish(999);
            }
        }
    }

    static class UserTicketHandler extends AbstractLoginStateHandler {
        private UserTicketCallback callback;

        UserTicketHandler(UserTicketCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            // Any login failure becomes code 2 with NETWORK_ERROR; the message from login is
            // dropped.
            if(callback != null) {
                callback.onFailure(2, "NETWORK_ERROR");
            }
        }
    }

    class ResultFailureHandler extends AbstractLoginStateHandler {
        private DeviceIdCallback callback;

        ResultFailureHandler(DeviceIdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            // Same code 2 and NETWORK_ERROR as UserTicketHandler.
            if(callback != null) {
                callback.onFailure(2, "NETWORK_ERROR");
            }
        }
    }

    static class SignPayHandler extends AbstractLoginStateHandler {
        private SignPayChannelCallback callback;

        SignPayHandler(SignPayChannelCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            // Reports code 2 only.
            if(callback != null) {
                callback.onFinish(2);
            }
        }
    }

    static class EpayBindCardHandler extends AbstractLoginStateHandler {
        private EpayBindCardCallback callback;

        EpayBindCardHandler(EpayBindCardCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            // Reports no success, with code 2 and NETWORK_ERROR.
            if(callback != null) {
                callback.onFinish(false, 2, "NETWORK_ERROR");
            }
        }
    }

    static class ExitHandler extends AbstractLoginStateHandler {
        private ExitCallback callback;

        ExitHandler(ExitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String message) {
            // A failed login still ends in onExit, so the exit flow proceeds either way.
            if (callback != null) {
                callback.onExit();
            }
        }
    }
}
