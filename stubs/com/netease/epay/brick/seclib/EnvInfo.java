/*
 * Stand-in for the Java face of the epay security library (native "seclib", not part of this project): one finding
 * of its environment check, its type (root, simulator, debug, hook) and flag (1 found, 0 not).
 */
package com.netease.epay.brick.seclib;

public class EnvInfo {
    public final String type;
    public final int falg;

    public EnvInfo(String type, int falg) {
        this.type = type;
        this.falg = falg;
    }
}
