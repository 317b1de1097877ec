/*
 * Keeps decoded bitmaps in memory under string keys, bounded by a quarter of the VM's maximum
 * heap. put adds each bitmap's byte size to a running total, and trimToSize evicts from the least
 * recently used end until the total fits again. get refreshes an entry's recency because the map
 * is access-ordered.
 */
package com.netease.mpay.widget.media;

import android.graphics.Bitmap;

import com.netease.mpay.Logger2;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {
    /**
     * Byte total of all cached bitmaps; it is adjusted on every put, replacement and eviction to
     * stay in step with the map.
     */
    private long currentSize = 0;
    private long maxSize = Runtime.getRuntime().maxMemory() / 4;
    // Access-ordered, so the least recently used entries are evicted first
    private Map cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5F, true));

    private static BitmapCache instance;

    private BitmapCache() {

    }

    public synchronized static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    synchronized Bitmap get(String id) {
        try {
            return (Bitmap) cache.get(id);
        } catch (NullPointerException ex) {
            Logger2.logException(ex);
            return null;
        }
    }

    public synchronized void clear() {
        try {
            cache.clear();
        } catch (NullPointerException ex) {
            Logger2.logException(ex);
        }
        currentSize = 0;
        // Dropping the singleton makes the next getInstance build a fresh cache, while code still
        // holding the old reference keeps the emptied one.
        instance = null;
    }

    synchronized void put(String id, Bitmap bitmap) {
        try {
            // On replacement the old bitmap's size is subtracted first so the total does not count
            // both.
            if (cache.containsKey(id)) {
                currentSize -= sizeOf((Bitmap) cache.get(id));
            }
            cache.put(id, bitmap);
            currentSize += sizeOf(bitmap);
            trimToSize();
        } catch (OutOfMemoryError e) {
            clear();
        } catch (Throwable ex) {
            Logger2.logException(ex);
        }
    }

    private void trimToSize() {
        // Iteration starts at the least recently accessed entry. Example: limit 100 and entries
        // A=40, B=40, C=40 in that order give 120; removing A leaves 80 and the loop stops.
        if (currentSize > maxSize) {
            Iterator iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Bitmap bitmap = (Bitmap) entry.getValue();
                currentSize -= sizeOf(bitmap);
                iter.remove();
                if (currentSize <= maxSize) {
                    break;
                }
            }
            Logger2.d("Clean cache. New size " + cache.size());
        }
    }

    private long sizeOf(Bitmap bitmap) {
        // Row stride times height gives the pixel buffer size in bytes; a null bitmap counts as 0.
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }
}
