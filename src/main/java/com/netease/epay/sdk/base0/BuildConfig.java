package com.netease.epay.sdk.base0;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.netease.epay.sdk.base0";
  public static final String BUILD_TYPE = "release";
  public static final String urlPrefix = "https://pay.example/sdk_api/v1/";
  public static final boolean MOCK_DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String HOST_URL = "pay.example";
  public static final String EX_HOST_URL = "pay-test.example";
  public static final String ARTIFACT_VERSION = "7.13.2.1";
  public static final int VERSION_CODE = 12137;
  public static final String VERSION_NAME = "android7.13.2";
  public static final String GIT_COMMIT = "1103c11801b76c4742db96ccd74567ac8e4a616c";
  public static final String CI_BUILD_NUMBER = "1629";
}
