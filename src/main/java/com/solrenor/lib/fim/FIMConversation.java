/*
 * Batches conversation updates so subscribers get them in chunks instead of one event per change.
 * Producers enqueue through the add methods, and the first add to find isExecute false starts a
 * drain chain on BackgroundTasks. Each run takes up to 50 conversations and posts them as a sticky
 * ConversationEvent. While items remain, the run waits one second and schedules the next. The
 * queue doubles as the lock for itself and for the isExecute flag.
 */
package com.solrenor.lib.fim;

import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.event.ConversationEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

public class FIMConversation {

    private final static FIMConversation _instance = new FIMConversation();
    private FIMConversation() {
    }
    public static FIMConversation getInstance() {
        return _instance;
    }

    /**
     * Also serves as the monitor for isExecute.
     */
    private final Queue<Conversation> conversationQueue = new LinkedList<>();
    private boolean isExecute = false;

    public void clear() {
        synchronized (conversationQueue) {
            conversationQueue.clear();
        }
    }

    public void addConversations(List<Conversation> con) {
        synchronized (conversationQueue) {
            conversationQueue.addAll(con);
            // isExecute is read and set under the queue's lock, as the task clears it, so one
            // drain chain at a time runs.
            if (isExecute) {
                return;
            }
            isExecute = true;
        }
        updateConversation();
    }

    public void addConversation(Conversation con) {
        synchronized (conversationQueue) {
            conversationQueue.add(con);
            if (isExecute) {
                return;
            }
            isExecute = true;
        }
        updateConversation();
    }

    /**
     * Each call takes at most 50 items. For example, 120 queued conversations go out as 50, 50 and
     * 20 over three runs about a second apart.
     */
    public List<Conversation> getConversations() {
        List<Conversation> list = new ArrayList<>();
        synchronized (conversationQueue) {
            //每批最多取出50条
            for (int i = 0; i < 50 && !conversationQueue.isEmpty(); i++) {
                Conversation con = conversationQueue.poll();
                if (con != null) {
                    list.add(con);
                }
            }
        }

        return list;
    }

    public void updateConversation() {
        BackgroundTasks.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                isExecute = true;
                ConversationEvent event = ConversationEvent.getInstance(ConversationEvent.getConversationInfo(getConversations()));
                // Posted sticky, so a subscriber that registers later still receives the latest
                // batch from EventBus.
                EventBus.getDefault().postSticky(event);
                int size = 0;
                synchronized (conversationQueue) {
                    size = conversationQueue.size();
                    // The flag is cleared under the lock only when the queue is empty. An add that
                    // arrives before this check is picked up by the next run, and one that arrives
                    // after it starts a new chain.
                    if (size == 0) {
                        isExecute = false;
                    }
                }
                System.out.println("updateConversation time = " + (System.currentTimeMillis() - time) + " size = " + size);
                // The next run is scheduled as a new background task, after sleep has held this
                // thread for one second.
                if (size > 0) {
                    sleep();
                    updateConversation();
                }
            }
        });
    }

    /**
     * Waits one second; any interruption or other exception is swallowed.
     */
    private void sleep() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {

        }
    }
}
