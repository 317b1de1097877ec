package com.netease.mpay.task;

public class A50LoginCallback {
}
