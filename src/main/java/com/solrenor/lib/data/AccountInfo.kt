package com.solrenor.lib.data

/** Reply of the account info update: ret 0 is success. */
class AccountInfo(val ret: Int = -1, val msg: String? = null)
