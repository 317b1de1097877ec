package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.net.BaseResponse;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the ENTER, TIMING and QUIT events waiting for upload and saves them in GameEventStore
 * after every change, so they survive a restart. keys keeps the insertion order, orderQueue the
 * keys not yet handed to the executor, and events maps each key to its event.
 */
public class EventQueue {
    private final ArrayList<String> keys = new ArrayList<>();
    private final ArrayDeque<String> orderQueue = new ArrayDeque<>();
    private final HashMap<String, GameEvent> events = new HashMap<>();
    private final AntiExecutor executor = AntiExecutor.getInstance();

    /**
     * Loads the stored events, closes any session left open (an ENTER gets a QUIT with no online
     * time, a TIMING becomes the QUIT), and sends them again. Successes are not reported.
     */
    public void restoreAndFlush(AntiExecutor.ExecutorCallback callback) {
        ArrayList stored = GameEventStore.loadEvents();
        ArrayList<GameEvent> restored = new ArrayList<>();
        GameEvent previous = null;
        for (int i = 0; i < stored.size(); i++) {
            GameEvent e = (GameEvent) stored.get(i);
            // Only the first stored event may be an ENTER; a later one ends the restore.
            if (e.type == EventType.ENTER && i != 0) {
                break;
            }
            if (e.type == EventType.QUIT) {
                e.setQuitReason(GameEvent.QUIT_LAST);
            }
            if (previous != null && !previous.isRelevant(e)) {
                closeSession(previous, restored);
            }
            restored.add(e);
            previous = e;
        }
        if (previous != null) {
            closeSession(previous, restored);
        }
        synchronized (EventQueue.class) {
            for (GameEvent e : restored) {
                put(e);
            }
            GameEventStore.saveEvents(getEvents());
        }
        flush(true, callback);
    }

    private static void closeSession(GameEvent last, ArrayList<GameEvent> events) {
        if (last.type == EventType.ENTER) {
            GameEvent quit = new GameEvent(EventType.QUIT, last);
            quit.setOnlineTime(0L);
            events.add(quit);
        } else if (last.type == EventType.TIMING) {
            events.remove(last);
            last.type = EventType.QUIT;
            last.setQuitReason(GameEvent.QUIT_LAST);
            events.add(last);
        }
    }

    /**
     * TIMING, QUIT and ENTER are queued and saved, then the whole backlog is sent in order. Other
     * types go straight to the executor and are never saved.
     */
    public void upload(GameEvent e, final AntiExecutor.ExecutorCallback callback) {
        if (e == null) {
            return;
        }
        AasLog.detail("upload queue >>>", e);
        if (e.type == EventType.TIMING || e.type == EventType.QUIT || e.type == EventType.ENTER) {
            enqueue(e);
            flush(false, callback);
            return;
        }
        executor.execute(e, callback);
    }

    private void flush(boolean silent, AntiExecutor.ExecutorCallback callback) {
        for (String key = orderQueue.poll(); !TextUtils.isEmpty(key); key = orderQueue.poll()) {
            GameEvent pending = events.get(key);
            if (pending != null) {
                send(pending, silent, callback);
            }
        }
    }

    /**
     * The event leaves the queue and the store on success and on error alike. A timing event
     * without online time has nothing to report and is done at once.
     */
    private void send(GameEvent e, final boolean silent, final AntiExecutor.ExecutorCallback callback) {
        AntiExecutor.ExecutorCallback onDone = new AntiExecutor.ExecutorCallback() {
            @Override
            public void onSuccess(GameEvent event, BaseResponse response) {
                remove(event);
                if (response != null && !silent && callback != null) {
                    callback.onSuccess(event, response);
                }
            }

            @Override
            public boolean onError(GameEvent event, int code, String message, int sub) {
                remove(event);
                return callback != null && callback.onError(event, code, message, sub);
            }
        };
        if (e.type == EventType.TIMING && e.onlineTime <= 0) {
            onDone.onSuccess(e, null);
        } else {
            executor.execute(e, onDone);
        }
    }

    /**
     * Queues and saves the event. A key still waiting to be sent is replaced and moves to the end.
     */
    public void enqueue(GameEvent e) {
        if (e == null || TextUtils.isEmpty(e.getKey())) {
            return;
        }
        synchronized (EventQueue.class) {
            put(e);
            GameEventStore.saveEvents(getEvents());
        }
    }

    private void put(GameEvent e) {
        String key = e.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (keys.contains(key) && orderQueue.contains(key)) {
            keys.remove(key);
            orderQueue.remove(key);
        }
        keys.add(key);
        orderQueue.offer(key);
        events.put(key, e);
    }

    private void remove(GameEvent e) {
        if (e == null || TextUtils.isEmpty(e.getKey())) {
            return;
        }
        synchronized (EventQueue.class) {
            keys.remove(e.getKey());
            events.remove(e.getKey());
            GameEventStore.saveEvents(getEvents());
        }
    }

    private ArrayList<GameEvent> getEvents() {
        ArrayList<GameEvent> ret = new ArrayList<>();
        for (String key : keys) {
            GameEvent e = events.get(key);
            if (e != null) {
                ret.add(e);
            }
        }
        return ret;
    }

    /**
     * Unlike clearQueue, this leaves the stored copy as it is.
     */
    public void reset() {
        executor.clear();
        orderQueue.clear();
        keys.clear();
        events.clear();
    }

    /**
     * Drops every event, stored ones included.
     */
    public void clearQueue() {
        synchronized (EventQueue.class) {
            reset();
            GameEventStore.saveEvents(getEvents());
        }
    }

    @Override
    public String toString() {
        return "ALL:" + keys + ",cache" + orderQueue + ",size=" + events.size();
    }
}
