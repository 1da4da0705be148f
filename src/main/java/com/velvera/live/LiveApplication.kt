package com.velvera.live

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.melvirex.Push
import com.solrenor.im.IMApp
import com.solrenor.lib.FUIKit
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.fim.FIMUIKitImpl
import com.solrenor.lib.utils.Config
import com.solrenor.lib.voice.VoiceUtil
import com.velvera.net.retrofit.RetrofitManager

/**
 * The app's start: the IM library, the one host setting, the voice engine and push, then the
 * fast login when a fast key was saved by an earlier login.
 */
class LiveApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // First, because App.getApplicationContext reads the context from FUIKit.
        FUIKit.init(this)
        Utils.init(this)
        // Set before any login, which needs the host.
        RetrofitManager.setHost(IMApp.HOST, false)
        VoiceUtil.initVoice(this)
        Push.initPre(this)
        Push.init(this)
        val fastKey = Config.getString(FIMUIKitImpl.KEY_FAST_KEY)
        // Runs only when an earlier login saved a non-empty fast key.
        if (!fastKey.isNullOrEmpty()) {
            FIMUIKitImpl.fastLogin(Config.getString(FIMUIKitImpl.KEY_ACCOUNT) ?: "", fastKey, object : FUIKitCallBack {
                override fun onSuccess(data: Any?) {}
                override fun onError(module: String?, errCode: Int, errMsg: String?) {}
            })
        }
    }
}
