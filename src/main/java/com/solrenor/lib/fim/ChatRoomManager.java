/*
 * Static, process-wide cache of chat rooms keyed by room key, plus a list of the users in the
 * current room. Every method reads or changes these two shared collections directly, with no
 * locking, and the getters hand out the live list instead of a copy.
 */
package com.solrenor.lib.fim;

import com.solrenor.lib.entity.ChatRoom;
import com.solrenor.lib.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ChatRoomManager {
    private static HashMap<Integer, ChatRoom> chatRoomMap = new HashMap<>();
    private static List<User> roomUserList = new LinkedList<>();

    public static void clearUser() {
        roomUserList.clear();
    }

    public static List<User> getRoomUserList() {
        return roomUserList;
    }

    /**
     * Removes entries whose id matches, by index, while walking the list.
     */
    public static void removeUser(int userId) {
        for (int i = 0; i < roomUserList.size(); i++) {
            if (roomUserList.get(i).getId() == userId) {
                roomUserList.remove(i);
            }
        }
    }

    /**
     * A user whose id is already listed replaces that entry in place, keeping its position.
     * Otherwise the user is appended at the end.
     */
    public static void addRoomUser(User roomUser){
        boolean found = false;
        for (int i = 0; i < roomUserList.size(); i++) {
            if (roomUserList.get(i).getId() == roomUser.getId()) {
                found = true;
                roomUserList.set(i, roomUser);
            }
        }

        if (!found) {
            roomUserList.add(roomUser);
        }
    }

    /**
     * Builds a new list each call. Its order follows HashMap iteration, not the order rooms were
     * added.
     */
    public static List<ChatRoom> getChatRoomList() {
        List<ChatRoom> list = new ArrayList<>();
        Set<Integer> keys = chatRoomMap.keySet();
        for (Integer roomKey : keys) {
            list.add(chatRoomMap.get(roomKey));
        }

        return list;
    }

    /**
     * Rooms sharing a room key overwrite each other, so the last one in the list wins.
     */
    public static void addRoomList(List<ChatRoom> roomList) {
        for (int i = 0; i < roomList.size(); i++) {
            chatRoomMap.put(roomList.get(i).getRoomKey(), roomList.get(i));
        }
    }

    public static ChatRoom getChatRoom(int roomKey) {
        return chatRoomMap.get(roomKey);
    }

    public static void addOrUpdateChatRoom(ChatRoom chatRoom) {
        chatRoomMap.put(chatRoom.getRoomKey(), chatRoom);
    }

    public static void clear() {
        chatRoomMap.clear();
    }
}
