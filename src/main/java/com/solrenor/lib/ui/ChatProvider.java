package com.solrenor.lib.ui;

import android.os.Handler;
import android.os.Looper;

import com.solrenor.lib.entity.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message list of the open chat, oldest first. ChatManagerKit fills it (from any thread);
 * ChatLayout shows it and is told of each change on the main thread. A message is the same row
 * as another when the ids match, or, in the same chat, the client keys or the chat numbers do.
 */
public class ChatProvider {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Removing inside the for-each loops below is allowed because this copy-on-write list iterates
     * over a snapshot; readers on other threads never see a half-done change.
     */
    private final List<Message> dataSource = new CopyOnWriteArrayList<>();
    /** Set by ChatLayout while it shows this provider. */
    Runnable onChange;

    /** A null message marks a load that found nothing more: only a change is reported. */
    public void addMessageInfo(Message message) {
        if (message != null) {
            upsert(message);
        }
        changed();
    }

    public void clear() {
        dataSource.clear();
        changed();
    }

    /** A page of history, in any order; front = older than what is shown. */
    public synchronized void addMessageList(List<Message> list, boolean front) {
        List<Message> page = new ArrayList<>();
        for (Message m : list) {
            // Rows already shown are skipped, so a page that overlaps the list adds only the new
            // ones.
            if (indexOf(m) < 0) page.add(m);
        }
        // Sorts by time, then by id with a null id as 0. For example, two rows at the same time
        // with ids null and 3 put the null one first.
        Collections.sort(page, (a, b) -> a.getMsgtime() != b.getMsgtime()
                ? Long.compare(a.getMsgtime(), b.getMsgtime())
                : Long.compare(a.getId() == null ? 0 : a.getId(), b.getId() == null ? 0 : b.getId()));
        // With front, the whole sorted page goes before the first shown row. Otherwise it goes
        // after the last.
        dataSource.addAll(front ? 0 : dataSource.size(), page);
        changed();
    }

    /** Removes the rows with this chat number (callers pass a chatmsgno, not a list index). */
    public synchronized void deleteMessageInfo(int chatmsgno) {
        for (Message m : dataSource) {
            if (m.getChatmsgno() == chatmsgno) dataSource.remove(m);
        }
        changed();
    }

    public synchronized void deleteMessageInfoById(long id) {
        for (Message m : dataSource) {
            if (m.getId() != null && m.getId() == id) dataSource.remove(m);
        }
        changed();
    }

    /** Replaces the rows these messages are and adds the others at the end. */
    public void updateMessageList(List<Message> list) {
        addMessageInfoList(list);
    }

    public List<Message> getDataSource() {
        return dataSource;
    }

    /** Adds new messages at the end and replaces those already shown; true when any was given. */
    public boolean addMessageInfoList(List<Message> list) {
        for (Message m : list) {
            upsert(m);
        }
        changed();
        return !list.isEmpty();
    }

    private synchronized void upsert(Message m) {
        int i = indexOf(m);
        if (i >= 0) {
            dataSource.set(i, m);
        } else {
            dataSource.add(m);
        }
    }

    private int indexOf(Message m) {
        for (int i = 0; i < dataSource.size(); i++) {
            Message o = dataSource.get(i);
            if (m.getId() != null && m.getId().equals(o.getId())) return i;
            // Outside an id match, the chat key must agree. An empty client key never matches, and
            // a chat number of 0 or less matches only by id or client key.
            if (m.getChatkey() == o.getChatkey()
                    && (m.getClientkey() != null && !m.getClientkey().isEmpty() && m.getClientkey().equals(o.getClientkey())
                    || m.getChatmsgno() > 0 && m.getChatmsgno() == o.getChatmsgno())) return i;
        }
        return -1;
    }

    private void changed() {
        // Read once, so a listener cleared after the null check is not run as null.
        Runnable r = onChange;
        if (r == null) return;
        // Already on the main thread it runs at once; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
