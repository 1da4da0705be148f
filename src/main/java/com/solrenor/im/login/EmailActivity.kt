/*
 * Lets a user reset the login password using a verification code sent by email. Requesting a code
 * starts a 45-second countdown on the code view and calls FIMManager. Submitting validates the
 * four fields locally, hashes the new password and calls the reset endpoint, closing the screen
 * when the reply's ret is 0. The activity itself is the text watcher for all four fields, so every
 * edit re-evaluates whether the confirm button is enabled.
 */
package com.solrenor.im.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.solrenor.R
import com.solrenor.im.view.CommButton
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.utils.CountDownTimerUtils
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import rx.Observer

/**
 *
 * 邮箱找回密码
 */
class EmailActivity : BaseStatefulActivity<DefaultViewModel>(), TextWatcher {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_find_psd_by_email)
        findViewById<CommButton>(R.id.tvConfirm).setOnClickListener {
            emailFindPwd()
        }
        findViewById<TextView>(R.id.getCode).setOnClickListener {
            getValidCode()
        }
        // Evaluated before the watchers are attached, so the button starts in the correct state
        // for the initially empty fields.
        checkButton()
        findViewById<EditText>(R.id.emailText).addTextChangedListener(this)
        findViewById<EditText>(R.id.validEdit).addTextChangedListener(this)
        findViewById<EditText>(R.id.passwordEdit).addTextChangedListener(this)
        findViewById<EditText>(R.id.confirmEdit).addTextChangedListener(this)
    }

    /**
     * The email is only checked for being non-empty, not for format. The countdown starts before
     * the request is sent, so it keeps running even if the request fails.
     */
    private fun getValidCode() {
        val email = findViewById<EditText>(R.id.emailText).text.toString()
        if (email.isEmpty()){
            ToastUtil.toastLongMessage(R.string.linkAccountHint8)
            return
        }

        startCountDown()
        val observable = FIMManager.getInstance().getValidByEmail(email, 1)
        observable?.subscribe(object : Observer<HttpData<Int?>> {
            override fun onError(e: Throwable) {
                ToastUtil.toastShortMessage(R.string.netError)
            }

            // A null reply is ignored silently. A non-zero ret shows the server's msg, or a
            // generic retry text when msg is null or empty.
            override fun onNext(t: HttpData<Int?>?) {
                if (t != null) {
                    if (t.ret == 0) {
                        ToastUtil.toastShortMessage(R.string.verifyCodeSendTips)
                    } else if (t.msg.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage(R.string.sendFailedTryAgain)
                    } else {
                        ToastUtil.toastShortMessage(t.msg)
                    }
                }
            }

            override fun onCompleted() {
            }
        })
    }


    /**
     * Checks run in order and stop at the first failure: empty email, code shorter than 4
     * characters, password shorter than 6, then mismatch. For example, the code "123" stops at the
     * second check.
     */
    private fun emailFindPwd() {
        val email = findViewById<EditText>(R.id.emailText).text.toString()
        val validCode = findViewById<EditText>(R.id.validEdit).text.toString()
        val newPwd = findViewById<EditText>(R.id.passwordEdit).text.toString()
        val confirmPwd = findViewById<EditText>(R.id.confirmEdit).text.toString()
        if (email.isEmpty()) {
            ToastUtil.toastLongMessage(R.string.linkAccountHint8)
            return
        }
        if (validCode.length < 4) {
            ToastUtil.toastLongMessage(R.string.prompt_password)
            return
        }
        if (newPwd.length < 6) {
            ToastUtil.toastShortMessage(R.string.pwdLeastSixChar)
            return
        }
        if (confirmPwd != newPwd) {
            ToastUtil.toastShortMessage(R.string.inputNotSame)
            return
        }

        // Unlike the account dialog, the new password is hashed without trimming, so spaces are
        // part of the hash.
        val newPwdMd5 = Global.md5(newPwd)
        val observable =
            FIMManager.getInstance().forgetLoginPassByEmail(email, validCode, newPwdMd5)
        observable?.subscribe(object : Observer<HttpData<Int?>> {
            override fun onError(e: Throwable) {
                ToastUtil.toastShortMessage(R.string.netError)
            }

            override fun onNext(t: HttpData<Int?>?) {
                if (t != null) {
                    if (t.ret == 0) {
                        ToastUtil.toastShortMessage(R.string.setPassSuccess)
                        // Closing the screen is the only success path; on failure the activity
                        // stays open with the entered values.
                        finish()
                    } else {
                        ToastUtil.toastShortMessage(t.msg)
                    }
                }
            }

            override fun onCompleted() {
            }
        })
    }


    /**
     * Assigned only when a code is first requested, so it may still be uninitialised when the
     * activity is destroyed.
     */
    private lateinit var countDownTimerUtils: CountDownTimerUtils
    private fun startCountDown() {
        // Each request builds a fresh timer running 45000 ms in 1000 ms ticks, which is 45
        // one-second steps on the getCode view.
        countDownTimerUtils =
            CountDownTimerUtils(findViewById(R.id.getCode), 45000, 1000)
        countDownTimerUtils.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized guard avoids touching the timer when no code was ever requested.
        if (::countDownTimerUtils.isInitialized) countDownTimerUtils.cancel()
    }
    private fun checkButton() {
        val email = findViewById<EditText>(R.id.emailText).text.toString()
        val validCode = findViewById<EditText>(R.id.validEdit).text.toString()
        val newPwd = findViewById<EditText>(R.id.passwordEdit).text.toString()
        val confirmPwd = findViewById<EditText>(R.id.confirmEdit).text.toString()
        findViewById<CommButton>(R.id.tvConfirm).setEnable(
            email.isNotEmpty() && validCode.isNotEmpty() && newPwd.isNotEmpty() && confirmPwd.isNotEmpty()
        )
    }


    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. A null context
         * does nothing.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(context, EmailActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Back key events are consumed and never reach super, so the hardware back key does not close
     * this screen; it closes only through finish() after a successful reset.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        event?.let {
            if (it.keyCode == KeyEvent.KEYCODE_BACK) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Called for edits in any of the four fields, since the activity is registered as the watcher
     * on each one.
     */
    override fun afterTextChanged(s: Editable?) {
        checkButton()
    }
}
