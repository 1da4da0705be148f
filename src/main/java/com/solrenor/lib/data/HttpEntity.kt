/*
 * Wraps the app's HTTP API in Retrofit calls that return RxJava 1 Observables. Each call goes
 * through api(), which rebuilds the Retrofit client whenever IMApp.HOST changes. It also goes
 * through form(), which adds the current uid and fast key to the fields, and then through io(),
 * which runs the request on the IO scheduler and delivers results on the main thread. Most calls
 * hand back the cold Observable, so nothing is sent until the caller subscribes; getQRCodeContent
 * and complaint subscribe themselves and drop errors. uploadFile streams a URI's bytes as the raw
 * request body, with the name and credentials in the query.
 */
package com.solrenor.lib.data

import android.net.Uri
import com.google.gson.JsonObject
import com.solrenor.im.IMApp
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.http.UploadListener
import com.solrenor.lib.http.api.been.UpLoadBean
import com.solrenor.lib.http.api.been.UserBean
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

/** The HTTP API at IMApp.HOST. Every request carries the current uid and fast key. */
object HttpEntity {
    private interface Api {
        @FormUrlEncoded @POST
        fun int(@Url path: String, @FieldMap fields: Map<String, String>): Observable<HttpData<Int>>

        @FormUrlEncoded @POST
        fun text(@Url path: String, @FieldMap fields: Map<String, String>): Observable<HttpData<String>>

        @FormUrlEncoded @POST
        fun json(@Url path: String, @FieldMap fields: Map<String, String>): Observable<HttpData<JsonObject>>

        @FormUrlEncoded @POST
        fun user(@Url path: String, @FieldMap fields: Map<String, String>): Observable<HttpData<UserBean>>

        @FormUrlEncoded @POST("api/account/info")
        fun account(@FieldMap fields: Map<String, String>): Observable<AccountInfo>

        @FormUrlEncoded @POST("api/group/qrcode")
        fun qrCode(@FieldMap fields: Map<String, String>): Observable<GroupQRCode>

        @POST("api/upload")
        fun upload(@QueryMap query: Map<String, String>, @Body body: RequestBody): Observable<UpLoadBean>
    }

    /**
     * The cached client and the host it was built for; both are read and written only inside the
     * synchronized api().
     */
    private var api: Api? = null
    private var apiHost = ""

    @Synchronized
    private fun api(): Api {
        val host = IMApp.HOST.trimEnd('/') + "/"
        // Compared after that step, so a host that differs only by a trailing slash does not
        // rebuild the client.
        if (api == null || host != apiHost) {
            api = Retrofit.Builder().baseUrl(host)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api::class.java)
            apiHost = host
        }
        return api!!
    }

    /**
     * subscribeOn moves the network work to the IO pool; observeOn delivers onNext and onError on
     * the Android main thread.
     */
    private fun <T> Observable<T>.io(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * In a Map plus, later keys win, so a caller's own "uid" or "key" replaces the session value;
     * every value goes through toString, e.g. type 3 becomes "3".
     */
    private fun form(vararg fields: Pair<String, Any>): Map<String, String> =
        mapOf("uid" to UserData.uid.toString(), "key" to UserData.fastKey) +
                fields.associate { it.first to it.second.toString() }

    private fun int(path: String, vararg fields: Pair<String, Any>) = api().int(path, form(*fields)).io()

    internal fun login(account: String, password: String) =
        api().user("api/login", form("account" to account, "password" to password)).io()

    /**
     * The fastKey argument overrides UserData.fastKey in the form.
     */
    internal fun fastLogin(account: String, fastKey: String) =
        api().user("api/login/fast", form("account" to account, "key" to fastKey)).io()

    internal fun guestLogin() = api().user("api/login/guest", form()).io()

    internal fun payPasswdState() = int("api/paypwd/state")

    /** type: 1 register, 2 forgotten password, 3 pay password, 4 bind phone, 5 bind email. */
    fun getValidCode(countryCode: String, phone: String, email: String, account: String, type: Int): Observable<HttpData<Int>> =
        int("api/code", "zone" to countryCode, "phone" to phone, "email" to email, "account" to account, "type" to type)

    fun getValidByEmail(email: String, type: Int): Observable<HttpData<Int>> =
        int("api/code", "email" to email, "type" to type)

    fun setPayPassWD(password: String): Observable<HttpData<Int>> = int("api/paypwd/set", "password" to password)

    /** Empty values are left unchanged. */
    fun setAccountInfo(uid: Long, account: String, password: String, nickname: String, extra: String, email: String): Observable<AccountInfo> =
        api().account(form("uid" to uid, "account" to account, "password" to password, "nickname" to nickname, "email" to email)).io()

    fun forgetPayPassWD(account: String, code: String, password: String): Observable<HttpData<Int>> =
        int("api/paypwd/forget", "account" to account, "code" to code, "password" to password)

    fun modifyPayPassWD(oldPassword: String, newPassword: String): Observable<HttpData<Int>> =
        int("api/paypwd/modify", "old" to oldPassword, "password" to newPassword)

    fun setLoginPassWD(password: String): Observable<HttpData<Int>> = int("api/pwd/set", "password" to password)

    /** account: the account, the phone number with its area code, or the email. */
    fun forgetLoginPassWD(account: String, code: String, password: String): Observable<HttpData<Int>> =
        int("api/pwd/forget", "account" to account, "code" to code, "password" to password)

    /**
     * Sends the email as the account through the same path as forgetLoginPassWD.
     */
    fun forgetLoginPassByEmail(email: String, code: String, password: String): Observable<HttpData<Int>> =
        forgetLoginPassWD(email, code, password)

    fun modifyLoginPassWD(oldPassword: String, newPassword: String): Observable<HttpData<Int>> =
        int("api/pwd/modify", "old" to oldPassword, "password" to newPassword)

    /** data 1 when a login password is set. */
    fun getLoginPasswdState(): Observable<HttpData<Int>> = int("api/pwd/state")

    fun setFName(name: String): Observable<HttpData<Int>> = int("api/fname", "name" to name)

    /** Nothing in the app takes invite data. */
    fun getInviteData() {}

    fun getGroupCodeByGroupKey(groupKey: Int): Observable<HttpData<String>> =
        api().text("api/group/code", form("groupkey" to groupKey)).io()

    fun getGroupQRCode(groupKey: Int): Observable<GroupQRCode> = api().qrCode(form("groupkey" to groupKey)).io()

    /** Resolves a scanned group code and asks the IM server to join that group. */
    fun getQRCodeContent(code: String) {
        // Replies with ret other than 0 or without data are dropped, as are errors; otherwise
        // groupkey, expire and key are read from the data object and passed on.
        api().json("api/group/bycode", form("code" to code)).io().subscribe({ r ->
            val group = r.data
            if (r.ret == 0 && group != null) {
                FIMManager.getInstance().joinGroupByQrCode(group["groupkey"].asInt, group["expire"].asInt, group["key"].asString)
            }
        }, {})
    }

    fun complaint(chatKey: Long, type: String, reason: String) {
        // Subscribing is what sends the request; its result and any error are ignored.
        int("api/complaint", "chatkey" to chatKey, "type" to type, "reason" to reason).subscribe({}, {})
    }

    /** chatType 1 private, 2 group. */
    fun sendChatMsg(content: String, chatType: Int, targetId: Int): Observable<HttpData<Int>> =
        int("api/chat/send", "content" to content, "chattype" to chatType, "target" to targetId)

    @JvmOverloads
    fun uploadFile(uri: Uri, listener: UploadListener<UpLoadBean>? = null): Observable<UpLoadBean> {
        // The query carries the file name, falling back to "file" when the URI has no path
        // segment, plus uid and key.
        val query = form("name" to (uri.lastPathSegment ?: "file"))
        return api().upload(query, UriBody(uri, listener)).io()
    }

    /** The file's bytes, reporting progress on the main thread. */
    private class UriBody(val uri: Uri, val listener: UploadListener<UpLoadBean>?) : RequestBody() {
        /**
         * Only file: URIs have a known size here; for others the length is -1, which OkHttp treats
         * as unknown and sends chunked.
         */
        private val length = if (uri.scheme == "file") File(uri.path!!).length() else -1L

        override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

        override fun contentLength() = length

        override fun writeTo(sink: BufferedSink) {
            // Opened through the ContentResolver so content: URIs work as well; use closes the
            // stream even when a write throws.
            FUIKit.getApplicationContext().contentResolver.openInputStream(uri)!!.use { input ->
                val buffer = ByteArray(8192)
                var done = 0L
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    sink.write(buffer, 0, n)
                    done += n
                    // Copied because the lambda would otherwise capture the var done and could
                    // report a later count than this chunk's.
                    val current = done
                    // Progress is reported after each read of up to 8192 bytes, with total -1 for
                    // URIs that are not files; writeTo runs on the IO thread, so the callback is
                    // posted to the main thread.
                    listener?.let { BackgroundTasks.getInstance().runOnUiThread { it.onProgress(current, length) } }
                }
            }
        }
    }
}
