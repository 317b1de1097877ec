/*
 * Constants for a release, non-debug build; as static final primitives and strings they are
 * inlined into code that reads them.
 */
package com.netease.ntunisdk;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String applicationId = "com.netease.ntunisdk";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final String versionName = "1.3.5";
  public static final int versionCode = 10035;
}
