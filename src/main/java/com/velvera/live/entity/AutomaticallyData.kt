package com.velvera.live.entity

/**
 * Gson model of one canned reply: its text and the message type it is shown as.
 */
class AutomaticallyData {
    /**
     * Gson uses the no-arg constructor, so these defaults remain when the JSON leaves the field
     * out.
     */
    var content: String = ""

    var type: Int = 0
}
