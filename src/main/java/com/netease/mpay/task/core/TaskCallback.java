package com.netease.mpay.task.core;

/**
 * Receives a task's outcome on the UI thread: the hook's return value, or the error it ended with.
 */
public interface TaskCallback<T> {

    /**
     * Why a task failed. Server answers carry a code that selects one of these; ERR_DEFAULT is any
     * other failure, shown to the user by its message.
     */
    enum TaskError {
        ERR_DEFAULT(0),
        /** the network or the server could not be reached: the user may try again */
        ERR_RETRY(-2),
        /** the login has expired: the user logs in again */
        ERR_LOGOUT(1301),
        ERR_PASS_VERIFY(1351),
        ERR_SMS_VERIFY(1352),
        ERR_SET_PASS(1353),
        ERR_FORCE_SMS_LOGIN(1354),
        ERR_BIND_ACCOUNT_EXIST(1355),
        ERR_ACCOUNT_IN_DELETION(1356),
        ERR_ACCOUNT_HAS_BEEN_DELETED(1357),
        ERR_ROLLBACK_REALNAME(1358),
        ERR_QR_CODE_EXPIRED(1359),
        ERR_PAY_QUERYING(1360);

        public final int code;

        TaskError(int code) {
            this.code = code;
        }

        public static TaskError fromCode(int code) {
            for (TaskError error : values()) {
                if (error.code == code) {
                    return error;
                }
            }
            return ERR_DEFAULT;
        }

        /** The account itself is gone or going: it cannot log in any more. */
        public boolean isAccountError() {
            return this == ERR_ACCOUNT_IN_DELETION || this == ERR_ACCOUNT_HAS_BEEN_DELETED;
        }

        public boolean isLogout() {
            return this == ERR_LOGOUT;
        }

        public boolean isNetworkError() {
            return this == ERR_RETRY;
        }

        /** The login goes on in a verification page, so the page's dialog stays. */
        public boolean isDismissible() {
            return this == ERR_SMS_VERIFY || this == ERR_SET_PASS;
        }

        /** The page cannot go on: the login has expired or the account is gone. */
        public boolean shouldFinish() {
            return isLogout() || isAccountError();
        }
    }

    void onSuccess(T data);

    void onError(TaskError error, String message);
}
