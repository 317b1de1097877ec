/*
 * Each getter reads a kernel file again on every call, with no caching. cpuInfo scans
 * /proc/cpuinfo for "key : value" lines, and readLine takes the first line of a single-value file.
 * Both turn any read failure into an empty string.
 */
package com.netease.epay.brick.dfs.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The CPU as the kernel tells it (/proc/cpuinfo, cpufreq); "" where it tells nothing.
 */
public class CpuUtil {
    private static String cpuInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                // The key match ignores case and the spaces around the key, and the first matching
                // line wins, so "Hardware : X" gives "X". Lines with no colon, or with the colon
                // first, are skipped.
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCpuName() {
        // Falls back to the Processor key when "model name" is missing or empty.
        String name = cpuInfo("model name");
        return name.isEmpty() ? cpuInfo("Processor") : name;
    }

    public static String getCpuHardware() {
        return cpuInfo("Hardware");
    }

    /**
     * Reads cpu0 only, and returns the file's text as it is, not parsed into a number.
     */
    public static String getMinCpuFreq() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    }

    public static String getMaxCpuFreq() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }
}
