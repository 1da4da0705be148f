/*
 * Pairs a chat id with a name, and both stay mutable.
 */
package com.velvera.live.event

class RoomChatPrivateEvent(var chatId: Long, var name: String)
