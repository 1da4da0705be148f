/*
 * Keeps outgoing frames to FIMSockManager in order through one shared queue and a background
 * thread. The single instance starts that thread when the class loads. Each round, the thread
 * sends up to 20 queued frames while it holds the queue lock. It then sleeps 500 ms if more are
 * waiting, or 1000 ms otherwise. sendData sends at once when nothing is queued and only adds a
 * frame behind frames already waiting.
 */
package com.solrenor.lib.websocket;

import com.solrenor.lib.fim.FIMSockManager;

import java.util.LinkedList;
import java.util.Queue;

import net.MsgDefine;

public class QueueMessage implements Runnable {
    private static QueueMessage _instance = new QueueMessage();

    private final Queue<NetBean> netBeanQueue = new LinkedList<>();

    /**
     * Used only to log the gap between sends.
     */
    private long lastSendTime = 0;

    private boolean openQueue = true;

    private Thread mThread = null;

    private QueueMessage() {
        mThread = new Thread(this);
        mThread.start();
    }

    public static QueueMessage getInstance() {
        return _instance;
    }

    public void addNetBean(NetBean item) {
        synchronized (netBeanQueue) {
            netBeanQueue.add(item);
        }
    }

    public void clear() {
        synchronized (netBeanQueue) {
            netBeanQueue.clear();
        }
    }

    public void sendData(MsgDefine.CLIENT_MSG_ID cmd, byte[] buf) {
        // When the queue is off or empty, the frame is sent at once; it is queued only behind
        // frames already waiting, which keeps send order. The lock waits for a batch in progress.
        synchronized (netBeanQueue) {
            if (!openQueue || netBeanQueue.size() <= 0) {
                FIMSockManager.getInstance().sendData(cmd, buf);
                return;
            }
        }

        NetBean item = new NetBean();
        item.setId(cmd);
        item.setData(buf);

        addNetBean(item);

    }

    @Override
    public void run() {
        while (true) {
            synchronized (netBeanQueue) {
                NetBean item = null;
                int idx = 0;
                // The cap of 20 per round limits how long the lock is held. For example, 45 queued
                // frames go out as 20, 20 and 5, with a 500 ms pause after each of the first two
                // rounds and 1000 ms after the last.
                while (netBeanQueue.size() > 0 && idx < 20) {
                    item = netBeanQueue.poll();
                    if (item == null)
                        break;

                    long curr = System.currentTimeMillis();
                    long diff = (curr - lastSendTime);

                    System.out.println("QueueMessage sendData=" + item.getId() + " idx=" + idx + " time=" + diff);

                    FIMSockManager.getInstance().sendData(item.getId(), item.getData());

                    lastSendTime = curr;

                    idx++;
                }
            }

            sleep(netBeanQueue.size() > 0 ? 500 : 1000);
        }
    }

    private void sleep(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (Exception ex) {
        }
    }
}
