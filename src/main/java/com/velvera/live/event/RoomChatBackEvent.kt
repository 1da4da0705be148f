/*
 * Empty class whose type alone is the message it carries.
 */
package com.velvera.live.event

class RoomChatBackEvent
