/*
 * Carries account profile values as public fields. Boxed fields such as Boolean and Integer stay
 * null until set, while realnameStatus and realnameConfirmed are primitives that start at 0 and
 * false.
 */
package com.netease.mpay.server.response;

public class AccountInfoResp extends BaseResponse {
    public String nickname;
    public String avatarUrl;
    public Integer gender;
    public Boolean verified;
    public Boolean realNameRequired;
    public Integer level;
    public Boolean vip;
    public Integer score;
    public String region;
    public Boolean adult;
    public int realnameStatus;
    public String balance;
    public Integer age;
    public String statusMessage;
    public Boolean relatedLogin;
    public boolean realnameConfirmed;
}
