package com.netease.mpay.aas.origin.wigdet;

/**
 * A piece of parsed text: plain text, or the inner text of an ntsdk tag with the tag's attributes.
 */
public class TextSegment {
    public final String text;
    public final String attributes;
    public final boolean plain;
    public String action;
    public String color;
    public String href;
    public String outLinkScene;
    public boolean underline;
    public boolean bold;
    public String scene;

    public TextSegment(String text) {
        this.text = text;
        this.attributes = "";
        this.plain = true;
    }

    public TextSegment(String text, String attributes) {
        this.text = text;
        this.attributes = attributes;
        this.plain = false;
    }
}
