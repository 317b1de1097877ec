package com.netease.nis.quicklogin.entity;

/** A carrier's answer that SdkUtils.parseJson reads with Gson; the carriers' own answers are not part of this SDK here. */
public class CTPrefetchNumber {
}
