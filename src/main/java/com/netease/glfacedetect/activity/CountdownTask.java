package com.netease.glfacedetect.activity;

import java.util.ArrayList;

/**
 * One countdown step. It reposts itself, taken from tasks, until time runs out or the timer's
 * token changes.
 */
class CountdownTask implements Runnable {

  final String token;
  final ArrayList tasks;
  final long interval;
  final CountdownTimer owner;

  CountdownTask(CountdownTimer owner, String token, ArrayList al, long interval) {
    this.owner = owner;
    this.token = token;
    this.tasks = al;
    this.interval = interval;
  }

  @Override
  public void run() {
    // 只处理当前这一轮计时
    if (token.equals(owner.token)) {
      long leftTime = owner.getRemainingMillis();
      if (leftTime > 0) {
        owner.onTick();
        // Aligns to the next interval edge. With 2999 ms left and a 1000 ms interval, it runs
        // again in 999 ms; on an edge (3000 ms left), one interval later.
        long delay = leftTime % interval;
        owner.handler.postDelayed((Runnable) tasks.get(0), delay == 0 ? interval : delay);
      } else {
        owner.token = null;
        owner.onFinish();
      }
    }
  }
}
