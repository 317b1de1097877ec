package com.netease.mpay.server.data;

/** How a sign pay contract is signed: on a page opened by URL, or by scanning a QR code. */
public enum SignMethodType {
    URL,
    QR_CODE,
    UN_KNOWN;

    /** The value written to a parcel; parse reads it back. */
    public String serialize() {
        return name();
    }

    /** The type of a written value or of the server's response_type; UN_KNOWN for any other. */
    public static SignMethodType parse(String value) {
        for (SignMethodType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UN_KNOWN;
    }
}
