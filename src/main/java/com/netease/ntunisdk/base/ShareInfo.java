/*
 * Carries one share request from the game: string fields for the content, an int share channel and
 * a bitmap. obj2Json and toString turn every field except the bitmap into JSON.
 */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/** What the game shares (ntShare), and on which share channel. */
public class ShareInfo {
    private int shareChannel;
    private String type;
    private String title;
    private String text;
    private String desc;
    private String link;
    private String image;
    private String videoUrl;
    private String tag;
    /**
     * Extra data kept as a JSON string; obj2Json puts it in as a string and does not parse it.
     */
    private String extJson;
    /**
     * The only field obj2Json leaves out, so it never shows in toString; it is set through
     * setShareBitmap.
     */
    private Bitmap shareThumb;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    /**
     * Returns whatever setShareBitmap stored; the picture and its thumbnail are the same field.
     */
    public Bitmap getShareThumb() {
        return shareThumb;
    }

    /** The picture to share, which is also its thumbnail. */
    public void setShareBitmap(Bitmap bitmap) {
        shareThumb = bitmap;
    }

    /** The share's fields as JSON, without the bitmap. */
    public static JSONObject obj2Json(ShareInfo info) throws JSONException {
        // JSONObject.put drops a key whose value is null, so unset string fields are absent: a
        // ShareInfo with only title "a" set gives {"shareChannel":0,"title":"a"}.
        return new JSONObject().put("shareChannel", info.shareChannel).put("type", info.type)
                .put("title", info.title).put("text", info.text).put("desc", info.desc).put("link", info.link)
                .put("image", info.image).put("videoUrl", info.videoUrl).put("tag", info.tag)
                .put("extJson", info.extJson);
    }

    @Override
    public String toString() {
        try {
            return obj2Json(this).toString();
        } catch (JSONException e) {
            // If the JSON cannot be built, toString falls back to Object's class-and-hash text
            // instead of throwing.
            return super.toString();
        }
    }
}
