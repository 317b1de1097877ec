package com.netease.mpay.widget.net;

import java.io.Serializable;

/**
 * Only the name is checked for null. The value may be null, and ParamUtils.encodeParams writes a
 * null value as an empty string.
 */
public class NameValuePair implements NameValue, Serializable {
    private final String name;
    private final String value;

    /**
     * Default constructor assigning the name and the value.
     * 
     * @param name the name
     * @param value the value
     */
    public NameValuePair(final String name, final String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }

        this.name = name;
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
