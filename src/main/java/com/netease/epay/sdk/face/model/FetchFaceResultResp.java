package com.netease.epay.sdk.face.model;

/**
 * The answer of the face result query: the check's outcome for its verify id.
 */
public class FetchFaceResultResp {
    public String verifyId;
    public String result;
}
