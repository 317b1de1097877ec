package com.netease.mpay.task;

public class CaptchaSubmitTask {
}
