/*
 * Keeps a process-wide registry that hands out string ids for callback objects, so a later result
 * can be routed back to its caller. Entries sit in a synchronized, access-ordered LinkedHashMap
 * capped at 100. Adding one more silently evicts the least recently accessed entry. Each entry
 * expires after its own timeout, counted from registration. Expired entries are swept on register,
 * lookup, validity check and count. executeCallbackOnMainThread looks up a callback, posts it to
 * the main looper, and removes its id after it runs.
 */
package com.netease.ntunisdk.paylib.model;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.paylib.log.LogHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 回调管理器
 * 使用 LRU 缓存策略和自动过期清理
 */
public class CallbackManager {
    private static final String TAG = "CallbackManager";

    // 配置常量
    private static final int DEFAULT_MAX_CALLBACKS = 100;
    /**
     * 5 * 60 * 1000 = 300000 ms. This is computed in int, which fits, and then widened to long.
     */
    private static final long DEFAULT_TIMEOUT = 5 * 60 * 1000; // 5分钟

    // 单例实例
    private static volatile CallbackManager instance;

    // 使用 LRU 缓存策略，自动管理回调
    private final LruCallbackCache callbackCache;

    // 回调统计
    private final AtomicInteger totalRegistrations = new AtomicInteger(0);
    /**
     * Counts only entries removed by the sweep in cleanupExpired. Entries removed by the
     * single-entry expiry checks, or evicted by the LRU cap, are not added here.
     */
    private final AtomicInteger expiredCallbacks = new AtomicInteger(0);

    // 主线程Handler
    private final Handler mainHandler;

    /**
     * 回调包装类，包含回调对象和元数据
     */
    private static class CallbackWrapper {
        final Object callback;
        /**
         * Expiry is measured from this time. Later gets update lastAccessTime and the LRU order
         * but never extend an entry's life.
         */
        final long creationTime;
        final long timeoutMillis;
        long lastAccessTime;

        CallbackWrapper(Object callback, long timeoutMillis) {
            this.callback = callback;
            this.creationTime = System.currentTimeMillis();
            this.lastAccessTime = creationTime;
            this.timeoutMillis = timeoutMillis;
        }

        boolean isExpired() {
            // Example: an entry created at t=1000 with a 300000 ms timeout expires once the clock
            // passes 301000. A timeout of 0 expires after the next millisecond.
            return System.currentTimeMillis() > creationTime + timeoutMillis;
        }

        void updateAccessTime() {
            this.lastAccessTime = System.currentTimeMillis();
        }
    }

    /**
     * 自定义 LRU 缓存，基于 LinkedHashMap 实现
     */
    private static class LruCallbackCache {
        private final int maxSize;
        private final Map<String, CallbackWrapper> map;

        LruCallbackCache(int maxSize) {
            this.maxSize = maxSize;
            // Passing true orders the map by access, so each get moves its entry to the end and
            // the head is the least recently used. removeEldestEntry runs after each put. With
            // maxSize 100, the 101st distinct key drops the head.
            this.map = new LinkedHashMap<String, CallbackWrapper>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, CallbackWrapper> eldest) {
                    return size() > maxSize;
                }
            };
        }

        /**
         * Every method locks this cache. In access-order mode even get rewrites the linked order,
         * so reads need the lock too.
         */
        synchronized void put(String key, CallbackWrapper value) {
            map.put(key, value);
        }

        synchronized CallbackWrapper get(String key) {
            CallbackWrapper wrapper = map.get(key);
            if (wrapper != null) {
                wrapper.updateAccessTime();
            }
            return wrapper;
        }

        synchronized CallbackWrapper remove(String key) {
            return map.remove(key);
        }

        synchronized boolean containsKey(String key) {
            return map.containsKey(key);
        }

        synchronized int size() {
            return map.size();
        }

        synchronized void clear() {
            map.clear();
        }

        synchronized int cleanupExpired() {
            int cleaned = 0;
            // Entries must be removed through the iterator. Calling map.remove while iterating
            // would throw ConcurrentModificationException.
            Iterator<Map.Entry<String, CallbackWrapper>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue().isExpired()) {
                    it.remove();
                    cleaned++;
                }
            }
            return cleaned;
        }
    }

    /**
     * 私有构造函数
     */
    private CallbackManager(int maxSize) {
        this.callbackCache = new LruCallbackCache(maxSize);
        // Bound to the main looper, so posted executors run on the main thread whatever thread
        // called execute.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取单例 - 双重检查锁定
     */
    public static CallbackManager getInstance() {
        // The volatile instance field lets this double-checked locking publish a fully built
        // manager to other threads.
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null) {
                    instance = new CallbackManager(DEFAULT_MAX_CALLBACKS);
                }
            }
        }
        return instance;
    }

    /**
     * 注册回调到管理器中
     */
    public <T> String registerCallback(T callback) {
        return registerCallback(callback, DEFAULT_TIMEOUT);
    }

    /**
     * 注册回调到管理器中（自定义超时时间）
     */
    public <T> String registerCallback(T callback, long timeoutMillis) {
        // A null callback registers nothing and returns a null id, so callers must check the
        // result.
        if (callback == null) {
            return null;
        }

        // 每次注册时清理过期回调
        cleanupExpired();

        String callbackId = generateCallbackId();
        CallbackWrapper wrapper = new CallbackWrapper(callback, timeoutMillis);
        // If the cache is already full, this put evicts the least recently used entry. A later
        // lookup of that evicted id returns null.
        callbackCache.put(callbackId, wrapper);

        totalRegistrations.incrementAndGet();
        LogHelper.d(TAG, "Registered callback: " + callback.getClass().getSimpleName()
                + ", id: " + callbackId + ", active: " + callbackCache.size());

        return callbackId;
    }

    /**
     * 根据回调 ID 获取回调对象
     */
    public <T> T getCallback(String callbackId, Class<T> callbackClass) {
        if (callbackId == null || callbackId.isEmpty() || callbackClass == null) {
            return null;
        }

        cleanupExpired();

        CallbackWrapper wrapper = callbackCache.get(callbackId);
        if (wrapper == null) {
            return null;
        }

        // Covers an entry that expires between the sweep above and this check.
        if (wrapper.isExpired()) {
            removeCallback(callbackId);
            return null;
        }

        Object callback = wrapper.callback;
        // If the class does not match, the method returns null but keeps the entry, so a later
        // lookup with the right class still succeeds.
        if (callback != null && callbackClass.isInstance(callback)) {
            return callbackClass.cast(callback);
        }

        return null;
    }

    /**
     * 从管理器中移除指定回调 ID 的回调对象
     */
    public Object removeCallback(String callbackId) {
        if (callbackId == null || callbackId.isEmpty()) {
            return null;
        }

        CallbackWrapper wrapper = callbackCache.remove(callbackId);
        if (wrapper != null) {
            LogHelper.d(TAG, "Removed callback: id=" + callbackId
                    + ", active=" + callbackCache.size());
            return wrapper.callback;
        }
        return null;
    }

    /**
     * 在主线程执行回调并自动清理
     */
    public <T> boolean executeCallbackOnMainThread(String callbackId, CallbackExecutor<T> executor, Class<T> callbackClass) {
        // The lookup happens on the calling thread. Removal waits until the executor has run on
        // the main thread, so until then the id still counts as valid.
        T callback = getCallback(callbackId, callbackClass);
        if (callback == null) {
            return false;
        }

        mainHandler.post(() -> {
            try {
                executor.execute(callback);
            } catch (Exception e) {
                LogHelper.e(TAG, "Error executing callback", e);
            } finally {
                // The finally block removes the entry even if execute throws. The exception is
                // logged and not rethrown.
                removeCallback(callbackId);
            }
        });

        // True means the executor was posted, not that it has already run.
        return true;
    }

    /**
     * 检查回调 ID 是否存在且未过期
     */
    public boolean hasValidCallback(String callbackId) {
        if (callbackId == null || callbackId.isEmpty()) {
            return false;
        }
        cleanupExpired();
        CallbackWrapper wrapper = callbackCache.get(callbackId);
        if (wrapper == null) return false;
        if (wrapper.isExpired()) {
            // Removes straight from the cache, so unlike removeCallback it writes no log line.
            callbackCache.remove(callbackId);
            return false;
        }
        return true;
    }

    /**
     * 清空所有回调
     */
    public void clear() {
        // Clearing leaves the registration and expiry counters untouched.
        int count = callbackCache.size();
        callbackCache.clear();
        LogHelper.d(TAG, "Cleared all callbacks: " + count);
    }

    /**
     * 获取当前活跃回调数量
     */
    public int getActiveCallbackCount() {
        cleanupExpired();
        return callbackCache.size();
    }

    /**
     * 获取总注册次数（统计用）
     */
    public int getTotalRegistrationCount() {
        return totalRegistrations.get();
    }

    /**
     * 获取已过期回调数量（统计用）
     */
    public int getExpiredCallbackCount() {
        return expiredCallbacks.get();
    }

    /**
     * 生成唯一的回调 ID
     */
    private String generateCallbackId() {
        // The 16-character prefix plus a 36-character random UUID gives a 52-character id.
        return "CallbackManager-" + UUID.randomUUID().toString();
    }

    /**
     * 清理过期的回调
     */
    private void cleanupExpired() {
        // Adds the number swept to expiredCallbacks and logs only when at least one entry was
        // removed.
        int cleaned = callbackCache.cleanupExpired();
        if (cleaned > 0) {
            expiredCallbacks.addAndGet(cleaned);
            LogHelper.d(TAG, "Cleaned " + cleaned + " expired callbacks, remaining: " + callbackCache.size());
        }
    }

    /**
     * 回调执行器接口
     */
    public interface CallbackExecutor<T> {
        /**
         * Called on the main thread with the typed callback. Any exception it throws is caught and
         * logged by the posting code.
         */
        void execute(T callback);
    }
}
