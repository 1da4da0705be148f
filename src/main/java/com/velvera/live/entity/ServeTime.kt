/*
 * Holds a server time as a UTC string and a Unix value.
 */
package com.velvera.live.entity

class ServeTime {

    var utc_time: String = ""

    var unix_time: Long = 0
}
