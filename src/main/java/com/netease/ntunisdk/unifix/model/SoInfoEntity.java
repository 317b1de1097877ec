package com.netease.ntunisdk.unifix.model;

import android.text.TextUtils;

/**
 * One native library of a SO fix: its name, MD5, size and download address, and, when the server packs it, the
 * zip's MD5, size and address. The download takes the zip when there is one.
 */
public class SoInfoEntity {
    private String name;
    private String hash;
    private long size;
    private String remoteUrl;
    private String zipHash;
    private long zipSize;
    private String zipRemoteUrl;

    public SoInfoEntity(String name) {
        this.name = name;
    }

    public SoInfoEntity(String name, long size, String md5, String url) {
        this.name = name;
        this.size = size;
        this.hash = md5;
        this.remoteUrl = url;
    }

    public String getName() {
        return name;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setZipHash(String zipHash) {
        this.zipHash = zipHash;
    }

    public void setZipSize(long zipSize) {
        this.zipSize = zipSize;
    }

    public void setZipRemoteUrl(String zipRemoteUrl) {
        this.zipRemoteUrl = zipRemoteUrl;
    }

    private boolean hasZip() {
        return !TextUtils.isEmpty(zipRemoteUrl);
    }

    public String getHash4Download() {
        return hasZip() ? zipHash : hash;
    }

    public long getSize4Download() {
        return hasZip() ? zipSize : size;
    }

    public String getRemoteUrl4Download() {
        return hasZip() ? zipRemoteUrl : remoteUrl;
    }
}
