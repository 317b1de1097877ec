package com.netease.epay.sdk.model;

/**
 * The risk check an answer asks for; faceType names the face check (null: none).
 */
public class RiskType {
    public String faceType;
}
