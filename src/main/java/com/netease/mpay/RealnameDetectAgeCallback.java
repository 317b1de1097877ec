package com.netease.mpay;

/** Result of the real-name age check: the age info, or an error code 2 to 6. */
public interface RealnameDetectAgeCallback {
    void onResult(String ageInfo);

    void onError(int code, String message);
}
