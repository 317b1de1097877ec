package com.netease.cc.common.log.upload;

/**
 * Told how a log upload ends.
 */
public interface LogUploadCallback {

    void onUploadSuccess(String logFileUrl);

    void onUploadError(Exception e, int errorCode, String errorMsg);

    void onDeleteLogFile();
}
