package com.netease.mpay.storage.module;

import java.util.ArrayList;

/** The permissions the SDK has asked the user for. */
public class PermissionRecord extends FieldModule {
    public ArrayList requested = new ArrayList();

    public boolean isRequested(String permission) {
        return requested.contains(permission);
    }

    public void markRequested(String permission) {
        if (!requested.contains(permission)) {
            requested.add(permission);
        }
    }
}
