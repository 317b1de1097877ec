/*
 * Base for stores, holding a store name and a long-lived context.
 */
package com.netease.mpay.storage.store.base;

import android.content.Context;

public abstract class ContextStore {

    protected Context context;
    protected String name;

    protected ContextStore(Context sharedContext, String name) {
        this.name = name;
        // The application context avoids holding a short-lived one; if it is null, the given
        // context is kept.
        context = sharedContext.getApplicationContext();
        if (context == null) {
            context = sharedContext;
        }
    }
}
