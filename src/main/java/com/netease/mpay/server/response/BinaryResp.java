/*
 * Pairs a name with a byte array, and the constructor stores the array reference as given, without
 * copying it.
 */
package com.netease.mpay.server.response;

public class BinaryResp extends BaseResponse {
    public String name;
    public byte[] data;

    public BinaryResp(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
