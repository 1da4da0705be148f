/*
 * Shows a bottom sheet where the signed-in user sets an account name, password and nickname. One
 * shared text watcher keeps the submit button enabled only while all four fields hold text. On
 * click, the inputs are checked in a fixed order against local patterns, the password is hashed,
 * and the values are sent through FIMManager together with UserData.uid. A successful reply
 * updates the cached user and posts a UserChangeEvent on the default EventBus, so listeners can
 * refresh.
 */
package com.solrenor.im.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import com.solrenor.R
import com.solrenor.im.view.CommButton
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.AccountInfo
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.UserChangeEvent
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.ToastUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import rx.Observer

/**
 *
 * 设置登录账号弹窗
 */
class AccountDialog {

    companion object {

        // 显示弹窗
        fun showAccountDialog(context: Context) {
            // The dialog is shown before its views are looked up; the lookups go through the
            // inflated contentView, so this order does not affect finding them.
            val dialog = BottomSheetDialog(context)
            val contentView =
                LayoutInflater.from(context).inflate(R.layout.activity_fr_account, null)
            dialog.setContentView(contentView)
            dialog.show()

            val loginButton = contentView.findViewById<CommButton>(R.id.tvLogin)
            val accountText = contentView.findViewById<EditText>(R.id.accountEdit)
            val pwdText = contentView.findViewById<EditText>(R.id.phonePwdEdit)
            val confirmPwdText = contentView.findViewById<EditText>(R.id.confirmPwdEdit)
            val nickText = contentView.findViewById<EditText>(R.id.nickEdit)

            val closeImage = contentView.findViewById<ImageView>(R.id.imageClose)

            // A single watcher instance is attached to all four fields, so an edit in any of them
            // re-runs the same enable check.
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    checkButton(accountText, pwdText ,confirmPwdText ,nickText,loginButton)
                }

            }
            accountText.addTextChangedListener(textWatcher)
            pwdText.addTextChangedListener(textWatcher)
            confirmPwdText.addTextChangedListener(textWatcher)
            nickText.addTextChangedListener(textWatcher)
            // Runs once before any typing so the button starts disabled while the fields are
            // empty.
            checkButton(accountText, pwdText ,confirmPwdText ,nickText,loginButton)

            loginButton.setOnClickListener {
                val account = accountText.text.toString()
                val pwd = pwdText.text.toString()
                val confirmPwd = confirmPwdText.text.toString()
                val nick = nickText.text.toString()
                // Checks stop at the first failure with one toast, in this order: account,
                // password, nickname, then password match. For example, a too-short account hides
                // any password error.
                if(!validateAccount(account)){
                    ToastUtil.toastShortMessage(R.string.accountNotRight)
                    return@setOnClickListener
                }

                // The password is trimmed for the pattern check and the hash, but the match check
                // below compares the untrimmed texts, so any trailing spaces must be identical in
                // both fields.
                if(!validatePassword(pwd.trim())){
                    ToastUtil.toastShortMessage(R.string.pwdNotRight)
                    return@setOnClickListener
                }

                if(!validateNick(nick)){
                    ToastUtil.toastShortMessage(R.string.nickNotRight)
                    return@setOnClickListener
                }

                if(pwd != confirmPwd){
                    ToastUtil.toastShortMessage(R.string.twoPwdNotRight)
                    return@setOnClickListener
                }
                // Only the MD5 digest of the trimmed password is sent, never the plain text.
                val passwordMd5 = Global.md5(pwd.trim())

                val userId = UserData.uid
                // A uid of zero ends the click with no message and no request.
                if (userId.toInt() == 0) {
                    return@setOnClickListener
                }

                // The two trailing arguments are sent as empty strings. If the call returns null,
                // the safe-call skips subscribing and the click has no visible effect.
                val observable =
                    FIMManager.getInstance().setAccountInfo(userId, account, passwordMd5, nick, "", "")
                observable?.subscribe(object : Observer<AccountInfo> {
                    // On a network error the dialog is closed, so the user must reopen it and
                    // retype everything.
                    override fun onError(e: Throwable) {
                        ToastUtil.toastShortMessage(R.string.netError)
                        dialog.dismiss()
                    }

                    override fun onNext(t: AccountInfo?) {
                        // A ret of 0 means success: the cached user's fname and nickname are
                        // updated before the change event is posted, so listeners read the new
                        // values.
                        if (t != null && t.ret == 0) {
                            UserData.getUser()?.fname = account
                            UserData.getUser()?.nickname = nick
                            dialog.dismiss()
                            ToastUtil.toastShortMessage(R.string.setSuccess)
                            EventBus.getDefault().post(UserChangeEvent.getInstance(UserData.getUser()))
                        } else {
                            // On failure the dialog stays open and shows the server's msg.
                            ToastUtil.toastShortMessage(t?.msg)
                        }
                    }

                    override fun onCompleted() {

                    }

                })
            }

            closeImage.setOnClickListener {
                dialog.dismiss()
            }
        }

        // 检查按钮是否可用
        private fun checkButton(
            accountText: EditText,
            pwdText: EditText,
            confirmPwdText: EditText,
            nickText: EditText,
            loginButton: CommButton
        ) {
            val account = accountText.text.toString()
            val pwd = pwdText.text.toString()
            val confirmPwd = confirmPwdText.text.toString()
            val nick = nickText.text.toString()
            // This only checks for non-empty text; length and character rules are enforced on
            // click.
            loginButton.setEnable(pwd.isNotEmpty() && confirmPwd.isNotEmpty() && account.isNotEmpty() && nick.isNotEmpty())
        }
        // 验证密码
        private fun validatePassword(pwd: String): Boolean {
            // Accepts 6 to 20 characters drawn from ASCII letters, digits and the listed
            // punctuation; spaces are excluded. For example, "abc12" (5 chars) fails and "abc123!"
            // passes.
            val pattern = Pattern.compile("^[a-zA-Z0-9!@#$%^&*()_+\\-=\\[\\]{};:\"\\\\|,.<>\\/?]{6,20}$");
            val matcher = pattern.matcher(pwd);
            return matcher.matches();
        }


        // 验证账号
        private fun validateAccount(str: String): Boolean {
            // Accepts only 6 to 20 ASCII letters or digits, so "user_01" fails because of the
            // underscore.
            val pattern = Pattern.compile("^[a-zA-Z0-9]{6,20}$");
            val matcher = pattern.matcher(str);
            return matcher.matches();
        }

        // 校验昵称
        private fun validateNick(str: String): Boolean {
            // 不能有以空格开头，结尾，最多只能有3个空格
            val startWithSpace = "^(?! )";
            // The lookahead and lookbehind reject a leading or trailing space without consuming
            // characters, so the 6–20 length counts inner spaces too.
            val endWithSpace = "(?<! )$";
            val pattern = Pattern.compile("$startWithSpace[a-zA-Z0-9 ]{6,20}$endWithSpace");
            val matcher = pattern.matcher(str);
            if (matcher.matches()) {
                var spaceCount = 0;
                for (element in str) {
                    if (element == ' ') {
                        spaceCount++;
                    }
                }
                // The pattern allows any number of spaces, so they are counted separately. For
                // example, "ab cd ef" has 2 spaces and passes, while "a b c d e f" has 5 and
                // fails.
                return spaceCount <= 3;
            }
            return false;
        }


    }
}
