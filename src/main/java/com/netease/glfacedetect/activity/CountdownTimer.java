/*
 * Runs a countdown on a Handler. start records the elapsed-realtime start and issues a fresh
 * random token, then posts a CountdownTask that calls onTick and reposts itself until no time
 * remains, when it calls onFinish. Each run compares its token with the current one, so pause,
 * stop or a new start drops the older chain by changing the token.
 */
package com.netease.glfacedetect.activity;

import android.os.Handler;
import android.os.SystemClock;

import java.security.SecureRandom;
import java.util.ArrayList;

public abstract class CountdownTimer {

  final Handler handler = new Handler();
  /**
   * Identifies the active run; null means paused, stopped or finished.
   */
  String token = null;
  private long startTime;
  private long millisInFuture, interval;

  /**
   * Clamped at 0, so a task that runs late sees 0 and finishes rather than getting a negative
   * value.
   */
  public long getRemainingMillis() {
    return Math.max(
        millisInFuture - (SystemClock.elapsedRealtime() - startTime), 0);
  }

  public abstract void onFinish();
  public abstract void onCancel();
  public abstract void onTick();

  /** 开始计时 */
  public CountdownTimer start(long millisInFuture, long countDownInterval) {
    startTime = SystemClock.elapsedRealtime();
    this.millisInFuture = millisInFuture;
    this.interval = countDownInterval;

    token = toHexString(randomBytes(32));
    final String token = this.token;
    // One-element list so the posted task can repost itself through tasks.get(0).
    final ArrayList al = new ArrayList();

    CountdownTask task = new CountdownTask(this, token, al, interval);
    al.add(task);
    handler.postDelayed(task, 0);

    return this;
  }

  public String toHexString(byte[] byteArray) {
    StringBuffer md5StrBuff = new StringBuffer();
    for (int i = 0; i < byteArray.length; i++) {
      if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
        md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
      } else {
        md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
      }
    }

    return md5StrBuff.toString();
  }

  public byte[] randomBytes(int byteSize) {
    SecureRandom random = new SecureRandom();
    byte[] salt = new byte[byteSize];
    random.nextBytes(salt);
    return salt;
  }

  public void pause() {
    // Keeps the time left for resume, and clearing the token makes the queued task do nothing when
    // it runs.
    millisInFuture = getRemainingMillis();
    token = null;
  }

  public void resume() {
    // Restarts with the time left when paused, so time spent paused does not count down.
    start(millisInFuture, interval);
  }

  public void stop() {
    token = null;
    onCancel();
  }
}
