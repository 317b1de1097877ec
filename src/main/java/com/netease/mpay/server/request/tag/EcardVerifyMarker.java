/*
 * Empty marker interface that EcardVerifyRequest implements as a type tag.
 */
package com.netease.mpay.server.request.tag;

public interface EcardVerifyMarker {
}
