/*
 * Singleton holding push state: a token string exposed as the registration id, and a process name
 * read once from the app's manifest meta-data and cached. initPre starts FirebaseApp with the
 * given context.
 */
package com.melvirex

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.google.firebase.FirebaseApp

object Push {
    var firebaseToken = ""
    var appProcess: String = ""
    const val APP_PROCESS = "ENGAGELAB_PRIVATES_PROCESS"
    const val PUSH_EXTRA = "PUSH_EXTRA"

    val registerID: String
        get() {
            return firebaseToken
        }

    fun init(context: Context) {
    }

    fun initPre(context: Context) {
        FirebaseApp.initializeApp(context)
    }

    fun setAlias(uid: Int) {
        println("uid:$uid")
    }

    fun setBadgeNumber(num: Int) {
    }

    fun clearAllNotifications() {
    }

    fun getAppProcess(context: Context): String {
        // The cache counts as empty when the key is missing, so a missing key triggers a fresh
        // manifest lookup on every call.
        if (TextUtils.isEmpty(appProcess)) {
            appProcess = getMetaData(context, APP_PROCESS)
        }
        return appProcess
    }

    private fun getMetaData(context: Context, metaDataName: String?): String {
        try {
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (appInfo.metaData != null) {
                // Non-string meta-data values come back as their toString text; a missing key
                // gives "".
                return appInfo.metaData.get(metaDataName)?.toString() ?: ""
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return ""
    }
}
