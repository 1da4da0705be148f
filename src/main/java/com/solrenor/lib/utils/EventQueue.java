/*
 * Delivers queued objects to the default EventBus from a self-rescheduling background task,
 * posting at most one event per tick spaced by the constructor's delay.
 */
package com.solrenor.lib.utils;

import com.solrenor.lib.BackgroundTasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * 异步循环队列
 */
public class EventQueue {
  private Queue<Object> queue = new ConcurrentLinkedQueue<>();

  public EventQueue(int time) {
    start(time);
  }

  public void addEvent(Object event) {
    queue.add(event);
  }

  public void start(int time) {
    BackgroundTasks.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        if (!queue.isEmpty()) {
          Object event = queue.poll();
          EventBus.getDefault().post(event);
        }
        // Reschedules even when the queue is empty, so with a delay of 100 a burst of five events
        // drains over about five ticks.
        BackgroundTasks.getInstance().postDelayed(this, time);
      }
    });
  }
}
