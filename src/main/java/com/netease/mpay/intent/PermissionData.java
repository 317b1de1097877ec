package com.netease.mpay.intent;

public class PermissionData {
}
