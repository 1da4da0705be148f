/*
 * Owns the SQLite connection for the current user and gives the manager classes a small query
 * layer over it. init opens im_<uid>.db through a private SQLiteOpenHelper that creates all tables
 * when the file is new; db, query, queryOne and queryLong then run against that helper. Row
 * lambdas turn each cursor row into an entity, and args turns query values into the string
 * arguments SQLite binds. helper stays null until init runs, so init must come before any query.
 */
package com.solrenor.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrenor.lib.FUIKit;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens one SQLite database per user (im_<uid>.db) and runs the managers' queries on it.
 */
public class DaoManager {
    private static final DaoManager INSTANCE = new DaoManager();
    private SQLiteOpenHelper helper;
    private long uid;

    public static DaoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the given user's database, closing another user's first. Calling it again for the
     * same user keeps the open database.
     */
    public synchronized void init(long uid) {
        // The same uid with an open helper returns early, so repeated init calls for one user
        // neither reopen nor close anything.
        if (helper != null && uid == this.uid) return;
        if (helper != null) helper.close();
        this.uid = uid;
        helper = new Helper(FUIKit.getApplicationContext(), "im_" + uid + ".db");
        // Opening here runs onCreate for a new file at once, rather than on the first query.
        helper.getWritableDatabase();
    }

    public synchronized boolean isOpen() {
        return helper != null;
    }

    synchronized SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Maps the current row of a cursor to an entity. */
    interface Row<T> {
        T map(Cursor c);
    }

    /** Runs a query whose values are bound as parameters and maps every row; the list is mutable. */
    <T> List<T> query(Row<T> row, String sql, Object... args) {
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a Row mapper throws.
        try (Cursor c = db().rawQuery(sql, args(args))) {
            while (c.moveToNext()) list.add(row.map(c));
        }
        return list;
    }

    /** The first mapped row, or null. */
    <T> T queryOne(Row<T> row, String sql, Object... args) {
        // LIMIT is appended to the caller's SQL, so that SQL must not already end in a LIMIT; any
        // ORDER BY in it still applies before the limit.
        List<T> list = query(row, sql + " LIMIT 1", args);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The number in the first column of the first row (0 for none or NULL). */
    long queryLong(String sql, Object... args) {
        try (Cursor c = db().rawQuery(sql, args(args))) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    static String[] args(Object... values) {
        String[] args = new String[values.length];
        // Each value goes through String.valueOf, so numbers bind as text and INTEGER column
        // affinity makes the comparison numeric. Example: args(5L, 2) gives {"5", "2"}.
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
        return args;
    }

    static String str(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks the column,
        // so each Row needs SELECT * or those named columns.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static long num(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE message(id INTEGER PRIMARY KEY AUTOINCREMENT, chatkey INTEGER, chatmsgno INTEGER,"
                    + " clientkey TEXT, uid INTEGER, msgtype INTEGER, msgtime INTEGER, content TEXT, nickname TEXT,"
                    + " headurl TEXT, isRead INTEGER, isSelf INTEGER, status INTEGER)");
            // These indexes serve MessageManager's lookups by (chatkey, chatmsgno) and by
            // (chatkey, clientkey).
            db.execSQL("CREATE INDEX message_no ON message(chatkey, chatmsgno)");
            db.execSQL("CREATE INDEX message_ck ON message(chatkey, clientkey)");
            db.execSQL("CREATE TABLE conversation(id INTEGER PRIMARY KEY, conversationName TEXT, groupName TEXT,"
                    + " isGroup INTEGER, unreadCount INTEGER, opertime INTEGER, conversionTime TEXT, lastMsgNo INTEGER,"
                    + " chatmsgno INTEGER, extData TEXT, iconUrls TEXT)");
            // The composite primary keys here and on chat_flag and group_user are what the
            // managers' CONFLICT_IGNORE and CONFLICT_REPLACE inserts match against.
            db.execSQL("CREATE TABLE conversation_user(conversationId INTEGER, userId INTEGER, PRIMARY KEY(conversationId, userId))");
            db.execSQL("CREATE TABLE chat_flag(kind INTEGER, chatKey INTEGER, operTime INTEGER, PRIMARY KEY(kind, chatKey))");
            db.execSQL("CREATE TABLE user(id INTEGER PRIMARY KEY, nickName TEXT, headUrl TEXT, sign TEXT, userType INTEGER,"
                    + " alias TEXT, fid INTEGER)");
            db.execSQL("CREATE TABLE im_group(id INTEGER PRIMARY KEY, groupname TEXT, groupheadurl TEXT, memberCnt INTEGER,"
                    + " attrversion INTEGER, chatmsgno INTEGER, add_limits INTEGER)");
            db.execSQL("CREATE TABLE group_user(groupId INTEGER, userId INTEGER, PRIMARY KEY(groupId, userId))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
