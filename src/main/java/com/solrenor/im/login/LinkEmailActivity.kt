/*
 * Screen that edits the user's email, prefilled from the cached user, and sends it through
 * setAccountInfo with the stored uid and every other field empty. The confirm button is enabled
 * while the field is non-empty. A ret of 0 writes the email into the cached user and closes the
 * screen. Any other result toasts the server message, and stream errors toast a network message.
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
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import rx.Observer

class LinkEmailActivity : BaseStatefulActivity<DefaultViewModel>(), TextWatcher {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_link_email)
        findViewById<CommButton>(R.id.tvConfirm).setOnClickListener { linkEmail() }
        // Runs before the listener exists; the later setText then fires afterTextChanged, so the
        // button reflects the prefilled email.
        checkButton()
        findViewById<EditText>(R.id.emailText).addTextChangedListener(this)
        findViewById<EditText>(R.id.emailText).setText(UserData.user?.email)
    }

    private fun linkEmail(){
        val email = findViewById<EditText>(R.id.emailText).text.toString()
        val uid = UserData.uid
        // No local format or length check is made; only non-emptiness, through the button, gates
        // the call.
        FIMManager.getInstance().setAccountInfo(uid, "", "", "", "", email)
            .subscribe(object : Observer<AccountInfo> {
                override fun onNext(result: AccountInfo?) {
                    if (result != null && result.ret == 0){
                        UserData.user?.run {
                            // The qualifier is needed because the local email shadows the user's
                            // property; finish is skipped when UserData.user is null.
                            this.email = email
                            finish()
                        }
                    }else{
                        ToastUtil.toastLongMessage(result?.msg)
                    }
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    ToastUtil.toastShortMessage(R.string.netError)
                }
            })
    }

    private fun checkButton(){
        val email = findViewById<EditText>(R.id.emailText).text.toString()
        findViewById<CommButton>(R.id.tvConfirm).setEnable(email.length > 0)
    }

    companion object {
        /**
         * A null context does nothing; NEW_TASK allows launching from a non-Activity context.
         */
        fun start(context: Context?) {
            context?.apply {
                val intent = Intent(context, LinkEmailActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    // The back key is swallowed on this screen
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Both down and up back events are consumed, since only the key code is compared.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun afterTextChanged(s: Editable?) {
        checkButton()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
