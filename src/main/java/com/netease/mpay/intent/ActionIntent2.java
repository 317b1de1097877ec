package com.netease.mpay.intent;

public class ActionIntent2 {
}
