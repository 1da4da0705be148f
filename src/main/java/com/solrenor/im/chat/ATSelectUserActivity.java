/*
 * Shows a group's members and returns the one tapped. The members are fetched from GroupMananger
 * by the "chatId" extra that start() sets. names is built in the same order as users, so one list
 * position selects both the uid and the label sent back.
 */
package com.solrenor.im.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrenor.R;
import com.solrenor.lib.db.GroupMananger;
import com.solrenor.lib.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members of a group chat; picking one returns its uid (extra "uid", a long) and
 * name (extra "name") as the result.
 */
public class ATSelectUserActivity extends AppCompatActivity {
    /**
     * The pick comes back to the caller's onActivityResult under requestCode.
     */
    public static void start(AppCompatActivity activity, int requestCode, long chatId) {
        activity.startActivityForResult(new Intent(activity, ATSelectUserActivity.class).putExtra("chatId", chatId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_select_user);
        setTitle(R.string.chat_at_select_title);
        // A missing extra reads as chat id 0.
        List<User> users = GroupMananger.getInstance().getGroupUser(getIntent().getLongExtra("chatId", 0));
        List<String> names = new ArrayList<>();
        for (User user : users) {
            // A member with a null or empty nickname is listed and returned by its id, e.g. id 42
            // shows and comes back as "42".
            names.add(TextUtils.isEmpty(user.getNickName()) ? String.valueOf(user.getId()) : user.getNickName());
        }
        ListView list = findViewById(R.id.at_user_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("uid", users.get(position).getId()).putExtra("name", names.get(position)));
            finish();
        });
    }
}
