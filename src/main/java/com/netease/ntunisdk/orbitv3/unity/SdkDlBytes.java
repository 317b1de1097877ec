/*
 * Wraps a byte array in a public mutable field, the payload type that U3dDlCallback.onFinish
 * receives.
 */
package com.netease.ntunisdk.orbitv3.unity;

public class SdkDlBytes {
  public byte[] bytes;
  public SdkDlBytes(byte[] b) {
    bytes = b;
  }
}
