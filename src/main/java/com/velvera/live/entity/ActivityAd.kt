/*
 * Gson model of one ad entry, with each JSON key mapped by SerializedName; non-null fields keep
 * their defaults ("" or 0) when the key is absent.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

class ActivityAd {
    @SerializedName(value = "id")
    var id: Int? = null

    @SerializedName(value = "title")
    var title: String? = null

    @SerializedName(value = "cover")
    var cover: String? = null

    @SerializedName(value = "ad_type")
    var adType: String? = null

    @SerializedName(value = "jump_url")
    var jumpUrl: String = ""

    @SerializedName(value = "jump_event_id")
    var jumpEventId: Int = 0

    @SerializedName(value = "jump_room_id")
    var jumpRoomId: Int = 0

    @SerializedName(value = "pop_interval")
    var popInterval: Long = 0
}
