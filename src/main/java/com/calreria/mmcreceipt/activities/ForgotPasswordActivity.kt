/*
 * Password-reset screen. Tapping the reset view validates the typed email, checks connectivity,
 * and then sends the address through ApiConnection. A progress dialog stays up until the
 * asynchronous callback runs. On success the server's message is toasted and the screen closes.
 * Any other outcome, including being offline, leaves the screen open with an OK-only dialog.
 * Tapping the sign-in text just closes the screen.
 */
package com.calreria.mmcreceipt.activities

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import kotlinx.android.synthetic.main.activity_forgot_password.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_forgot_password)
        // Kept so the callback can show its toast after the request finishes.
        mContext = this
        forgot_pass_iv.setOnClickListener(this)
        sign_in_tv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.sign_in_tv -> {
                finish()
            }
            R.id.forgot_pass_iv -> {
                forgotPassword()
            }
        }
    }


    private fun forgotPassword() {
        if (TextUtils.isEmpty(email_et.text.toString().trim())) {
            email_et.requestFocus()
            email_et.isCursorVisible = true
            email_et.error = getString(R.string.error_email)
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email_et.text.toString().trim()).matches()) {
            email_et.requestFocus()
            email_et.isCursorVisible = true
            email_et.error = getString(R.string.error_invalid_email)
        } else {
            // When offline, no request is built and no progress dialog is shown.
            if (NetworkUtil.isOnline(this)) {
                try {
                    val email = email_et.text.toString().trim()
                    val call = ApiConnection.forgotPassword(email)

                    // Each callback path hides this dialog before it shows its own message.
                    DialogUtil.showProgress(this@ForgotPasswordActivity)
                    // enqueue returns at once. The result arrives later through one of the two
                    // callbacks below.
                    call.enqueue(object : Callback<BaseResponse> {
                        override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                        ) {
                            println("MMC Receipt forgotPassword success " + response.body().toString())
                            DialogUtil.hideProgress(this@ForgotPasswordActivity)
                            // Only HTTP 200 shows the server message and closes the screen. Any
                            // other code hides the progress and shows an error dialog.
                            // The body may be null here, so the message is passed on as nullable.
                            if (response.code() == 200) {
                                val responseModel = response.body()
                                ProjectUtils.showToast(mContext, responseModel?.message)
                                // Closing only on success keeps the typed email in place for a
                                // retry after an error.
                                finish()
                            } else {
                                DialogUtil.showOkButtonDialog(this@ForgotPasswordActivity, getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                            }
                        }


                        // Runs when no HTTP response is received, such as on a connection error,
                        // instead of onResponse.
                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            DialogUtil.hideProgress(this@ForgotPasswordActivity)
                            println("MMC Receipt forgotPassword error " + t.message)
                            DialogUtil.showOkButtonDialog(this@ForgotPasswordActivity, getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                DialogUtil.showOkButtonDialog(this, getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
            }
        }
    }
}
