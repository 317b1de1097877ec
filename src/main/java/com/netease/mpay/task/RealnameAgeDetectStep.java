/*
 * Runs age detection through the realname API from the service locator with a ticket and turns its
 * outcome into RealnameDetectAgeCallback calls. A success passes the age info on; every other
 * outcome becomes onError with an integer code and a message. Retries are never requested.
 */
package com.netease.mpay.task;

import com.netease.mpay.RealnameDetectAgeCallback;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.realname.RealnameCallback;
import com.netease.mpay.realname.VerifyResult;
import com.netease.mpay.task.core.TaskCallback;

public class RealnameAgeDetectStep extends AbstractLoginStep {
    RealnameDetectAgeCallback callback;

    public RealnameAgeDetectStep(String title, String message, Integer type, RealnameDetectAgeCallback callback) {
        super(title, message, type);
        this.callback = callback;
    }

    @Override
    int getType() {
        // Returns 2 regardless of the type given to the constructor.
        return 2;
    }

    @Override
    boolean shouldRetry(TaskCallback.TaskError err, String message) {
        return false;
    }

    @Override
    void detectAge(String ticket) {
        if (ServiceLocator.getInstance().getRealnameApi() != null) {
            ServiceLocator.getInstance().getRealnameApi().detectAge(activity, ticket, new RealnameCallback() {
                @Override
                public void onVerifyApiFinish(VerifyResult result) {
                    if (callback != null) {
                        callback.onError(4, "");
                    }
                }

                @Override
                public void onAgeApiFinish(AgeResult ageResult) {
                    if (callback == null) {
                        return;
                    }
                    // A null age result maps to 3, the same code as an unrecognised result code.
                    if (ageResult == null) {
                        callback.onError(3, "");
                        return;
                    }

                    // Cancel gives 4, network error 2, server error 5 and unsupported device 6;
                    // any other code gives 3, each with the API's error message.
                    if (AgeResult.RESULT_SUCCESS == ageResult.code) {
                        callback.onResult(ageResult.info);
                    } else if (AgeResult.RESULT_CANCEL == ageResult.code) {
                        callback.onError(4, ageResult.errorMsg);
                    } else if (AgeResult.RESULT_NETWORK_ERROR == ageResult.code) {
                        callback.onError(2, ageResult.errorMsg);
                    } else if (AgeResult.RESULT_SERVER_ERROR == ageResult.code) {
                        callback.onError(5, ageResult.errorMsg);
                    } else if (AgeResult.RESULT_DEVICE_NOT_SUPPORT == ageResult.code) {
                        callback.onError(6, ageResult.errorMsg);
                    } else {
                        callback.onError(3, ageResult.errorMsg);
                    }
                }
            });
        } else {
            // Without a realname API nothing is called, and error 3 is reported with an empty
            // message.
            if (callback != null) {
                callback.onError(3, "");
            }
        }
    }

    @Override
    void onFailure(TaskCallback.TaskError err, String message) {
        if (callback != null) {
            // A network error gives 1; any other error, including a null one, gives 4.
            callback.onError(err != null && err.isNetworkError() ? 1 : 4, message);
        }
    }
}
