package com.solrenor.lib.data

/** Reply of the HTTP API: ret 0 is success, msg says why not. */
class HttpData<T>(val ret: Int = -1, val msg: String? = null, val data: T? = null)
