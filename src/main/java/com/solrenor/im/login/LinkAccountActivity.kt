/*
 * Screen that collects account name, password, nickname and email, prefilled with the phone from
 * the launching intent, and sends them with the intent's uid through FIMManager.setAccountInfo.
 * Each edit re-runs checkButton, which enables confirm only when all four fields are non-empty.
 * Tapping confirm runs linkAccount, which also demands six characters per field before sending an
 * MD5 of the password. A ret of 0 updates the cached user and closes the screen. Back presses are
 * ignored, so success is the only exit shown here.
 */
package com.solrenor.im.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText
import com.solrenor.R
import com.solrenor.im.view.CommButton
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.AccountInfo
import com.solrenor.lib.data.UserData
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import rx.Observer

class LinkAccountActivity : BaseStatefulActivity<DefaultViewModel>(), TextWatcher {
    private val phone by lazy { intent.getStringExtra("phone") }
    /**
     * Defaults to 0 when the intent carries no uid extra.
     */
    private val uid by lazy { intent.getLongExtra("uid", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_link_account)
        findViewById<CommButton>(R.id.tvConfirm).setOnClickListener { linkAccount() }
        findViewById<EditText>(R.id.inputAccount).setText(phone)
        findViewById<EditText>(R.id.inputAccount).addTextChangedListener(this)
        findViewById<EditText>(R.id.inputPassword).addTextChangedListener(this)
        findViewById<EditText>(R.id.inputNick).addTextChangedListener(this)
        findViewById<EditText>(R.id.inputEmail).addTextChangedListener(this)

        // The phone was set before the listeners were attached, so the button state must be
        // computed explicitly once.
        checkButton()
    }

    private fun linkAccount(){
        val account = findViewById<EditText>(R.id.inputAccount).text.toString()
        val pwd = findViewById<EditText>(R.id.inputPassword).text.toString()
        val nick = findViewById<EditText>(R.id.inputNick).text.toString()
        val email = findViewById<EditText>(R.id.inputEmail).text.toString()
        // Checks run in order and stop at the first failure; for example, account "abc" (3 chars)
        // shows hint2 even if the other fields are also short.
        if (account.length < 6){
            ToastUtil.toastLongMessage(R.string.linkAccountHint2)
            return
        }

        if (pwd.length < 6){
            ToastUtil.toastLongMessage(R.string.linkAccountHint4)
            return
        }

        if (nick.length < 6){
            ToastUtil.toastLongMessage(R.string.linkAccountHint6)
            return
        }

        if (email.length < 6){
            ToastUtil.toastLongMessage(R.string.linkAccountHint8)
            return
        }

        // Only the hash is sent; the plain password never leaves this method.
        val pwdMd5 = Global.md5(pwd)

        FIMManager.getInstance().setAccountInfo(uid, account, pwdMd5, nick, "", email)
            .subscribe(object : Observer<AccountInfo> {
                override fun onNext(result: AccountInfo?) {
                    // ret 0 means success; any other ret, or a null result, toasts result?.msg,
                    // which is null for a null result.
                    if (result != null && result.ret == 0){
                        // finish runs inside run, so if UserData.user is null the call succeeds
                        // but the screen stays open with no message.
                        UserData.user?.run {
                            fname = account
                            nickname = nick
                            finish()
                        }
                    }else{
                        ToastUtil.toastLongMessage(result?.msg)
                    }
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    // Stream errors show a generic network message and leave the fields as typed.
                    ToastUtil.toastShortMessage(R.string.netError)
                }

            })
    }

    private fun checkButton(){
        val account = findViewById<EditText>(R.id.inputAccount).text.toString()
        val pwd = findViewById<EditText>(R.id.inputPassword).text.toString()
        val nick = findViewById<EditText>(R.id.inputNick).text.toString()
        val email = findViewById<EditText>(R.id.inputEmail).text.toString()

        // Only emptiness is checked here; the six-character rule is enforced later, on tap.
        findViewById<CommButton>(R.id.tvConfirm).setEnable(account.length > 0 && pwd.length > 0 && nick.length > 0 && email.length > 0)
    }

    companion object {
        /**
         * A null context does nothing; NEW_TASK lets a non-Activity context start the screen.
         */
        fun start(context: Context?, phone: String?, uid: Long?) {
            context?.apply {
                val intent = Intent(context, LinkAccountActivity::class.java)
                intent.putExtra("phone", phone)
                intent.putExtra("uid", uid)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    // The back key is swallowed on this screen
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only the key code is compared, so both down and up events for back are consumed.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Fires after any edit in any of the four fields, keeping the button state current.
     */
    override fun afterTextChanged(s: Editable?) {
        checkButton()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
