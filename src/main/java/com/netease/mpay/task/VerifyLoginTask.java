package com.netease.mpay.task;

public class VerifyLoginTask {
}
