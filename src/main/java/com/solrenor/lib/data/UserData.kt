/*
 * Keeps the logged-in user and the IM server from the last successful login reply as process-wide
 * state. Each of the three login methods hands an HTTP reply stream to enter, which copies the
 * user and server, passes the bean to Config under USER_INFO and then calls back. logout clears
 * both fields, the stored bean and the stored fast key. uid and fastKey are derived from user on
 * every read, so they give 0 and an empty string before login or after logout.
 */
package com.solrenor.lib.data

import com.solrenor.lib.FIMCallBack
import com.solrenor.lib.fim.FIMUIKitImpl
import com.solrenor.lib.http.api.been.ServerBeen
import com.solrenor.lib.http.api.been.UserBean
import com.solrenor.lib.http.api.been.UserInfo
import com.solrenor.lib.utils.Config
import rx.Observable

/** The logged-in user, the fast key and the IM server the login reply named. */
object UserData {
    /** Kotlin reads this as UserData.user or UserData.getUser(); Java as INSTANCE.getUser(). */
    @Volatile
    @get:JvmName("getUserProp")
    var user: UserInfo? = null

    fun getUser(): UserInfo? = user

    val uid: Long
        get() = user?.uid?.toLong() ?: 0L

    val fastKey: String
        get() = user?.fastkey ?: ""

    var defaultServer: ServerBeen? = null
        private set

    /** 1 when a pay password is set. */
    private var payPasswd = 0

    fun login(account: String, password: String, extra: String, lan: Int, pcAuthKey: String, callBack: FIMCallBack) {
        enter(HttpEntity.login(account, password), callBack)
    }

    fun fastLogin(account: String, fastKey: String, callBack: FIMCallBack) {
        enter(HttpEntity.fastLogin(account, fastKey), callBack)
    }

    fun guestLogin(callBack: FIMCallBack) {
        enter(HttpEntity.guestLogin(), callBack)
    }

    private fun enter(reply: Observable<HttpData<UserBean>>, callBack: FIMCallBack) {
        reply.subscribe({ r ->
            val bean = r.data
            // A reply with ret 0 but no user still goes to onError, with the ret and msg exactly
            // as the server gave them; a stream error reports -1 and the exception message.
            if (r.ret == 0 && bean?.user != null) {
                copy(bean)
                Config.putObject("USER_INFO", bean)
                callBack.onSuccess()
            } else {
                callBack.onError(r.ret, r.msg)
            }
        }, { e -> callBack.onError(-1, e.message) })
    }

    fun copy(bean: UserBean) {
        user = bean.user
        defaultServer = bean.server
    }

    fun logout() {
        user = null
        defaultServer = null
        Config.putObject("USER_INFO", null)
        Config.putString(FIMUIKitImpl.KEY_FAST_KEY, "")
    }

    fun getPayPasswdState() {
        // Errors are dropped and a non-zero ret leaves the previous value; a null data reads as 0.
        HttpEntity.payPasswdState().subscribe({ r -> if (r.ret == 0) payPasswd = r.data ?: 0 }, {})
    }
}
