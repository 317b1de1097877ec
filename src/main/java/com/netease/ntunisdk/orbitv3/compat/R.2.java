/*
 * Holds fixed integer resource identifiers, two for strings and one for a raw resource, in nested
 * holder classes that cannot be instantiated.
 */
package com.netease.ntunisdk.orbitv3.compat;

public final class R {
  private R() {}

  public static final class string {
    private string() {}
    public static final int unikas_title = 0x7f0c0048;
    public static final int unikas_message = 0x7f0c0047;
  }

  public static final class raw {
    private raw() {}
    public static final int orbit = 0x7f0b0000;
  }
}
