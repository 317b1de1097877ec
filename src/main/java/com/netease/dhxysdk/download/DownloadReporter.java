/*
 * Queues status messages for a MessageConsumer that a background thread polls every interval
 * milliseconds, starting as soon as the reporter is built. Each on* method adds a Message keyed by
 * a unique string and first removes any queued message with that key, so only the latest of each
 * kind waits to be consumed. The active flag, cleared by onError and onCancel and set by onStart,
 * suppresses success and complete messages for every symbol until the next start.
 */
package com.netease.dhxysdk.download;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DownloadReporter {
    // 下载消息队列任务处理
    private long interval = 1000;
    private boolean running = true;
    private boolean active = true;
    private final MessageConsumer consumer;
    private CopyOnWriteArrayList<Message> messages;

    DownloadReporter(MessageConsumer messageConsumer) {
        this.consumer = messageConsumer;
        startPolling();
    }

    private void startPolling() {
        running = true;
        active = true;
        this.messages = new CopyOnWriteArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        consumer.consume(messages);
                        // Because of enqueue's argument order, Message's field named symbol holds
                        // the action argument here, so progress messages are dropped once consumed
                        // while foreground ones stay queued until replaced.
                        for (Message message: messages) {
                            if (message.symbol.equals("background"))
                                messages.remove(message);
                        }
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 仅用于轮询发送
    public interface MessageConsumer {
        void consume(CopyOnWriteArrayList<Message> messages);
    }

    private void post(JSONObject json, String symbol, String status, String action) {
        // 放入消息列表
        enqueue(json, symbol, status, action, symbol+status);
    }

    private void enqueue(JSONObject json, String symbol, String status, String action, String unique) {
        // 放入消息列表
        removeByUnique(unique);
        this.messages.add(new Message(json, symbol, status, action, unique));
    }

    public void removeByUnique(String unique) {
        if (unique.isEmpty()) return;
        // Removing while iterating works because CopyOnWriteArrayList iterates over a snapshot;
        // remove matches through Message.equals, which compares unique only.
        for (Message message: messages) {
            if (message.unique.equals(unique)) {
                messages.remove(message);
            }
        }
    }

    public void onCancel(JSONObject jsonObject, String symbol) {
        this.active = false;
        post(jsonObject, symbol, "cancel", "foreground");
    }

    public void stop() {
        this.running = false;
    }

    public void onComplete(JSONObject jsonObject, String symbol) {
        if (active) post(jsonObject, symbol, "complete", "foreground");
    }

    public void onError(JSONObject jsonObject, String symbol) {
        this.active = false;
        post(jsonObject, symbol, "error", "foreground");
    }

    public void onFinishByte(JSONObject jsonObject, String symbol) {
        // Keyed by the payload's JSON text, so different finish payloads queue side by side and
        // only identical ones collapse.
        enqueue(jsonObject, symbol, "finish_byte", "foreground", String.valueOf(jsonObject));
    }

    public void onFinishDisc(JSONObject jsonObject, String symbol) {
        enqueue(jsonObject, symbol, "finish_disc", "foreground", String.valueOf(jsonObject));
    }

    public void onProgress(JSONObject jsonObject, String symbol) {
        post(jsonObject, symbol, "progress", "background");
    }

    public void onStart(JSONObject jsonObject, String symbol) {
        this.active = true;
        post(jsonObject, symbol, "start", "foreground");
    }

    public void onSuccess(JSONObject jsonObject, String symbol) {
        if (active) post(jsonObject, symbol, "success", "foreground");
    }
}
