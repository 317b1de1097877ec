/*
 * Process-wide registry that passes each UiKit JSON reply to every registered UiKitCallback in
 * insertion order. Removals requested during dispatch are deferred until the loop ends, so
 * callbacks can unregister themselves from inside onCallback.
 */
package com.netease.ntunisdk.unifix.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class UiKitCallbackDispatcher {
    private static final String TAG = "UiKitCallbackListener";
    /**
     * volatile so that the double-checked lazy init in getInstance gives other threads a fully
     * built object.
     */
    private static volatile UiKitCallbackDispatcher instance;
    private final List<UiKitCallback> listeners = new LinkedList<UiKitCallback>();
    private final List<UiKitCallback> pendingRemoval = new LinkedList<UiKitCallback>();

    public static UiKitCallbackDispatcher getInstance() {
        if (instance == null) {
            synchronized (UiKitCallbackDispatcher.class) {
                if (instance == null) {
                    instance = new UiKitCallbackDispatcher();
                }
            }
        }
        return instance;
    }

    public final void addListener(UiKitCallback callback) {
        // Duplicates are kept, so an object added twice is called twice for each message.
        listeners.add(callback);
    }

    public final void notifyListeners(JSONObject json) {
        Logger2.logDebug(TAG, "notifyListener content: " + json.toString());
        for (UiKitCallback next : listeners) {
            if (next != null) {
                next.onCallback(json);
            } else {
                Logger2.logDebug(TAG, "failed to callback: " + json.toString());
            }
        }
        // Queued removals are applied only here, after the loop, because removing from the
        // LinkedList mid-loop would make its iterator throw ConcurrentModificationException. A
        // removeListener call made outside dispatch therefore takes effect at the next
        // notifyListeners, and each queued entry removes one occurrence.
        if (pendingRemoval.size() > 0) {
            Iterator<UiKitCallback> it = pendingRemoval.iterator();
            while (it.hasNext()) {
                listeners.remove(it.next());
            }
            pendingRemoval.clear();
        }
    }

    public final void removeListener(UiKitCallback callback) {
        pendingRemoval.add(callback);
    }

    public interface UiKitCallback {
        void onCallback(JSONObject json);
    }
}
