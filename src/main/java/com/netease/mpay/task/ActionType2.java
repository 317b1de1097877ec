package com.netease.mpay.task;

public class ActionType2 {
}
