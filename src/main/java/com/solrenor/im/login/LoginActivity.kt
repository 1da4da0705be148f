package com.solrenor.im.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.solrenor.R
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.data.UserData
import com.solrenor.lib.fim.FIMUIKitImpl
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.room.RoomActivity

/**
 * Account and guest login. On success it opens the room screen and closes itself; a user already
 * restored at start skips the form.
 */
class LoginActivity : BaseStatefulActivity<DefaultViewModel>(), FUIKitCallBack {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started from the launcher after the start's fast login restored the user: no form.
        if (Intent.ACTION_MAIN == intent.action && UserData.user != null) {
            // Skips setContentView. onSuccess only starts the room and finishes, so no view is
            // needed.
            onSuccess(UserData.user)
            return
        }
        setContentView(R.layout.activity_login)
        // Set by start(context, true) to show the notice once, on top of the login form.
        if (intent.getBooleanExtra(EXTRA_OTHER_DEVICE, false)) {
            ToastUtil.toastLongMessage(R.string.loginOnOtherDevice)
        }
        findViewById<View>(R.id.btnLogin).setOnClickListener { login() }
        findViewById<View>(R.id.btnGuest).setOnClickListener { FIMUIKitImpl.guestLogin(this) }
        findViewById<View>(R.id.tvForgot).setOnClickListener { EmailActivity.start(this) }
    }

    private fun login() {
        // The account is trimmed, but the password is sent exactly as typed.
        val account = findViewById<EditText>(R.id.loginAccount).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.loginPassword).text.toString()
        if (account.isEmpty()) {
            ToastUtil.toastShortMessage(R.string.login_account_empty)
            return
        }
        if (pwd.isEmpty()) {
            ToastUtil.toastShortMessage(R.string.prompt_password)
            return
        }
        // The server keeps the MD5 of the password, as the password screens send it.
        FIMUIKitImpl.login(account, Global.md5(pwd), "", 0, "", this)
    }

    override fun onSuccess(data: Any?) {
        // Both login paths and the restored user end here, whatever data holds.
        RoomActivity.start(this, 0, 0)
        finish()
    }

    override fun onError(module: String?, errCode: Int, errMsg: String?) {
        // Shows the server's message when it has one, else a generic network error.
        if (errMsg.isNullOrEmpty()) ToastUtil.toastShortMessage(R.string.netError)
        else ToastUtil.toastShortMessage(errMsg)
    }

    companion object {
        private const val EXTRA_OTHER_DEVICE = "otherDevice"

        /** [b]: show the notice that the account was logged in on another device. */
        fun start(context: Context, b: Boolean) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(EXTRA_OTHER_DEVICE, b)
            // Needed so start works from a non-activity context, such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
