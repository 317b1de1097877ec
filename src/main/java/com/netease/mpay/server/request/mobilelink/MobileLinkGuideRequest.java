package com.netease.mpay.server.request.mobilelink;

public class MobileLinkGuideRequest {
}
