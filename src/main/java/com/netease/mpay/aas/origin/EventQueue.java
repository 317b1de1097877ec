/*
 * Keeps game events waiting for upload and saves them through GameEventStore so they outlive the
 * process. Three structures share each event's key: keys holds every queued key in insertion order
 * and drives getEvents and the saved list, orderQueue holds the keys not yet handed to the
 * uploader, and events maps each key to its event. offer and offerEvents add entries under a lock
 * on EventQueue.class and save. upload and init poll orderQueue and pass each event to
 * AntiExecutor through sendEvent. When an upload succeeds or fails, sendEvent's listener removes
 * the event and saves again.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.AasResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EventQueue {
    /**
     * Every queued key in insertion order, including keys already polled from orderQueue whose
     * upload has not finished.
     */
    private final ArrayList<String> keys = new ArrayList<>();
    /**
     * Keys still to be sent. A key leaves here when it is polled for upload, but it stays in keys
     * and events until removeEvent runs.
     */
    private final ArrayDeque<String> orderQueue = new ArrayDeque<>();
    private final HashMap<String, GameEvent> events = new HashMap<>();
    private final AntiExecutor uploader = AntiExecutor.getInstance();

    /**
     * Runs from the upload listener once a send finishes either way. It drops the event from keys
     * and events (its key has already left orderQueue) and saves what is left. It returns the
     * removed event, or null for a null event, an empty key or a key that is not in the map.
     */
    private GameEvent removeEvent(GameEvent excludeForOfflineEvent) {
        String key;
        GameEvent ret;
        if (excludeForOfflineEvent == null) {
            return null;
        }
        synchronized (EventQueue.class) {
            key = excludeForOfflineEvent.getKey();
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            this.keys.remove(key);
            ret = this.events.remove(key);
            Logger2.trace("poll from queue >>>", new Object[]{ret});
            GameEventStore.saveGameEvents(getEvents());
            Logger2.d("poll queue >>> left data:" + toString());
        }
        return ret;
    }

    /**
     * Builds the list in keys order and skips any key with no mapped event; the callers in this
     * class call it while holding the lock.
     */
    public ArrayList<GameEvent> getEvents() {
        ArrayList<GameEvent> ret = new ArrayList<>();
        Iterator<String> it = this.keys.iterator();
        while (it.hasNext()) {
            String ckey = it.next();
            GameEvent event = this.events.get(ckey);
            if (event != null) {
                ret.add(event);
            }
        }
        return ret;
    }

    public String toString() {
        return new StringBuffer().append("ALL:").append(this.keys.toString()).append(",cache").append(this.orderQueue.toString()).append(",size=").append(this.events.size()).toString();
    }

    /**
     * Restores the stored events by walking them in order and stopping at the first ENTER after
     * index 0, so only the first session is kept. Each stored QUIT gets quit reason 1. When an
     * event is not relevant to the one before it, the earlier session is closed: an ENTER gets a
     * new QUIT with zero online time, and a TIMING is turned into a QUIT in place. Example: stored
     * [ENTER, TIMING, ENTER] keeps [ENTER, TIMING], stops at index 2, and the trailing TIMING
     * becomes a QUIT.
     */
    public void init(AntiExecutor.ExecuteListener listener) {
        String key;
        Logger2.d("EventQueue init");
        ArrayList<GameEvent> offlineEvents = GameEventStore.loadGameEvents();
        ArrayList<GameEvent> events = new ArrayList<>();
        GameEvent previousEvent = null;
        int nof_offline_events = offlineEvents.size();
        int i = 0;
        // Rebuild the stored sessions up to the next ENTER, closing any session left open
        while (true) {
            if (i >= nof_offline_events) {
                break;
            }
            GameEvent e = offlineEvents.get(i);
            if (e.type != EventType.ENTER || i == 0) {
                if (e.type == EventType.QUIT) {
                    e.setQuitReason(1);
                }
                if (previousEvent != null && !previousEvent.isRelevant(e)) {
                    if (previousEvent.type == EventType.ENTER) {
                        GameEvent quit = new GameEvent(EventType.QUIT, previousEvent);
                        quit.setOnlineTime(0L);
                        events.add(quit);
                    } else if (previousEvent.type == EventType.TIMING) {
                        events.remove(previousEvent);
                        previousEvent.type = EventType.QUIT;
                        previousEvent.setQuitReason(1);
                        events.add(previousEvent);
                    }
                }
                events.add(e);
                previousEvent = e;
                i++;
            } else {
                break;
            }
        }
        // The last kept event is closed the same way, so a session that was left open ends with a
        // QUIT.
        if (previousEvent != null) {
            if (previousEvent.type == EventType.ENTER) {
                GameEvent quit = new GameEvent(EventType.QUIT, previousEvent);
                quit.setOnlineTime(0L);
                events.add(quit);
            } else if (previousEvent.type == EventType.TIMING) {
                events.remove(previousEvent);
                previousEvent.type = EventType.QUIT;
                previousEvent.setQuitReason(1);
                events.add(previousEvent);
            }
        }
        // Restored events are sent silently: failures still reach the listener, but successes do
        // not.
        offerEvents(events);
        while (true) {
            key = this.orderQueue.poll();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            GameEvent pending = this.events.get(key);
            if (pending != null) {
                sendEvent(pending, true, listener);
            }
        }
    }

    /**
     * Unlike clearQueue, this takes no lock and does not write the store.
     */
    public void reset() {
        this.uploader.reset();
        this.orderQueue.clear();
        this.keys.clear();
        this.events.clear();
    }

    /**
     * A null event does nothing. ENTER, TIMING and QUIT events are stored and sent through the
     * queue together with anything still pending. The loop ends only by returning once orderQueue
     * is empty, so only other event types reach the direct enqueue below, and those are not kept
     * in this queue.
     */
    public void upload(GameEvent e, final AntiExecutor.ExecuteListener listener) {
        String key;
        Logger2.trace("upload queue >>>", new Object[]{e});
        if (e != null) {
            if (e.type == EventType.TIMING || e.type == EventType.QUIT || e.type == EventType.ENTER) {
                offer(e);
                while (true) {
                    key = this.orderQueue.poll();
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    GameEvent pending = this.events.get(key);
                    if (pending != null) {
                        sendEvent(pending, false, listener);
                    }
                }
            }
            this.uploader.enqueue(e, new AntiExecutor.ExecuteListener() {
                @Override
                public void onSuccess(GameEvent ge, AasResponse response) {
                    if (listener != null) {
                        listener.onSuccess(ge, response);
                    }
                }

                @Override
                public boolean onError(GameEvent ge, int errorCode, String errorMessage, int errorStatusCode) {
                    if (listener != null) {
                        return listener.onError(ge, errorCode, errorMessage, errorStatusCode);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Wraps the caller's listener so the event is removed from the queue on success or error. With
     * silent set, or with a null response, success is not passed on. An error is passed to the
     * listener when there is one and its result is returned; without a listener the result is
     * false.
     */
    private void sendEvent(GameEvent e, final boolean silent, final AntiExecutor.ExecuteListener listener) {
        if (e != null) {
            AntiExecutor.ExecuteListener executeListener = new AntiExecutor.ExecuteListener() {
                @Override
                public void onSuccess(GameEvent ge, AasResponse response) {
                    Logger2.trace("left event >>> onFinish", new Object[]{response});
                    EventQueue.this.removeEvent(ge);
                    if (response != null && !silent && listener != null) {
                        listener.onSuccess(ge, response);
                    }
                }

                @Override
                public boolean onError(GameEvent ge, int errorCode, String errorMessage, int errorStatusCode) {
                    EventQueue.this.removeEvent(ge);
                    if (listener != null) {
                        return listener.onError(ge, errorCode, errorMessage, errorStatusCode);
                    }
                    return false;
                }
            };
            // A timing event without online time has nothing to report
            if (e.type == EventType.TIMING && e.onlineTime <= 0) {
                // Completing with a null response removes the event without calling the uploader
                // or the caller's success callback.
                executeListener.onSuccess(e, null);
            } else {
                this.uploader.enqueue(e, executeListener);
            }
        }
    }

    /**
     * Applies the same per-event rule as offer but saves once after the whole batch; a null or
     * empty list changes nothing and saves nothing.
     */
    private void offerEvents(ArrayList<GameEvent> events) {
        synchronized (EventQueue.class) {
            if (events != null) {
                if (!events.isEmpty()) {
                    Iterator<GameEvent> it = events.iterator();
                    while (it.hasNext()) {
                        GameEvent e = it.next();
                        String key = e.getKey();
                        if (!TextUtils.isEmpty(key)) {
                            if (this.keys.contains(key) && this.orderQueue.contains(key)) {
                                this.keys.remove(key);
                                this.orderQueue.remove(key);
                                this.events.remove(key);
                            }
                            this.keys.add(key);
                            this.orderQueue.offer(key);
                            this.events.put(key, e);
                        }
                    }
                    GameEventStore.saveGameEvents(getEvents());
                }
            }
        }
    }

    /**
     * A key still waiting in orderQueue is replaced and moved to the end, so offering an event
     * again leaves one pending copy. An event with an empty key is ignored.
     */
    public void offer(GameEvent e) {
        synchronized (EventQueue.class) {
            if (e != null) {
                String key = e.getKey();
                if (!TextUtils.isEmpty(key)) {
                    if (this.keys.contains(key) && this.orderQueue.contains(key)) {
                        this.keys.remove(key);
                        this.orderQueue.remove(key);
                        this.events.remove(key);
                    }
                    Logger2.trace("offer queue >>>", new Object[]{e});
                    this.keys.add(key);
                    this.orderQueue.offer(key);
                    this.events.put(key, e);
                    GameEventStore.saveGameEvents(getEvents());
                    Logger2.d("offer queue >>> left data:" + toString());
                }
            }
        }
    }

    /**
     * Returns a description of the queue as it was before clearing, then resets the uploader and
     * saves the now empty list.
     */
    public String clearQueue() {
        synchronized (EventQueue.class) {
            String str = toString();
            Logger2.d("clear queue >>>");
            this.keys.clear();
            this.orderQueue.clear();
            this.events.clear();
            this.uploader.reset();
            GameEventStore.saveGameEvents(getEvents());
            return str;
        }
    }
}
