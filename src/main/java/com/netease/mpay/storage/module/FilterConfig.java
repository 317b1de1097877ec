/*
 * Persists filter settings plus exact-match allow and deny lists of path strings under short
 * numeric keys, and answers membership queries on those lists. copy() gives an independent
 * duplicate whose lists can be changed without touching the original.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keys "0" to "6" are positional. The deny list uses "5", so changing these keys breaks reads of
 * stored data.
 */
public class FilterConfig extends CloneableModule {
    public int level = 0;

    public boolean enabled = false;

    public String message = null;

    public boolean strict = false;

    /** Whether a login adds the game accounts of the user's account group to the account store. */
    public boolean syncGroupAccounts = false;

    /**
     * Never null after readFromMap, since removeStringList returns an empty list for a missing
     * key.
     */
    private ArrayList allowList = new ArrayList<>();

    private ArrayList denyList = new ArrayList<>();

    @Override
    void writeToMap(HashMap map) {
        // putStringList writes nothing for an empty list, so an empty list reads back as empty
        // rather than null.
        if (allowList != null) {
            putStringList(map, "0", allowList, Encoding.ENCODING_STRING);
        }
        if (denyList != null) {
            putStringList(map, "5", denyList, Encoding.ENCODING_STRING);
        }
        putBoolean(map, "1", enabled);
        putBoolean(map, "2", strict);
        putString(map, "3", message);
        putInt(map, "4", level);
        putBoolean(map, "6", syncGroupAccounts);
    }

    /**
     * cloneShallow shares the list objects, so both are replaced with new lists; the strings
     * inside stay shared. A null result from cloneShallow is passed through.
     */
    @Override
    public CloneableModule copy() {
        FilterConfig module = (FilterConfig) cloneShallow();
        if (module != null) {
            if (allowList != null) {
                module.allowList = new ArrayList<>(allowList);
            }
            if (denyList != null) {
                module.denyList = new ArrayList<>(denyList);
            }
        }
        return module;
    }

    public void addToDenyList(String path) {
        denyList.add(path);
    }

    public void addToAllowList(String path) {
        allowList.add(path);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        allowList = removeStringList(map, "0", Encoding.ENCODING_STRING);
        // getFlag treats a missing key as false and only "1" as true.
        enabled = getFlag(map, "1");
        strict = getFlag(map, "2");
        message = removeString(map, "3");
        level = getIntOr(map, "4", 0);
        denyList = removeStringList(map, "5", Encoding.ENCODING_STRING);
        syncGroupAccounts = getFlag(map, "6");
    }

    /**
     * Exact, case-sensitive comparison against each entry, with no prefix or pattern matching;
     * cost grows with the list size.
     */
    public boolean isDenied(String path) {
        for (String denyPath : (ArrayList<String>) denyList) {
            if (TextUtils.equals(denyPath, path)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllowed(String path) {
        for (String allowPath : (ArrayList<String>) allowList) {
            if (TextUtils.equals(allowPath, path)) {
                return true;
            }
        }
        return false;
    }
}
