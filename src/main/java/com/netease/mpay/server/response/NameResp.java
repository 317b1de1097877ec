package com.netease.mpay.server.response;

import android.text.TextUtils;

/**
 * Holds a name, a display name and a level; hasNoName is true when name is null or empty.
 */
public class NameResp extends BaseLoginResp {
    public String name;
    public String displayName;
    public int level;

    public boolean hasNoName() {
        return TextUtils.isEmpty(name);
    }
}
