/*
 * Collects the second sign-up step: email, password with confirmation, and an optional referral.
 * It passes these on together with the step-one values it received. Both password fields are
 * masked. signUpUser validates in order and stops at the first failure; on success it rebuilds a
 * bundle from the incoming intent extras plus the new fields and opens SignUpActivity3.
 */
package com.calreria.mmcreceipt.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.model.GetAllCountriesResponse
import com.calreria.mmcreceipt.utility.ProjectUtils
import kotlinx.android.synthetic.main.activity_sign_up_2.*

class SignUpActivity2 : AppCompatActivity(), View.OnClickListener {
    private lateinit var mContext: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE) //will hide the title
        setContentView(R.layout.activity_sign_up_2)
        initView()
    }

    private fun initView() {
        mContext = this@SignUpActivity2

        sign_in_tv.setOnClickListener(this)
        sign_up_iv.setOnClickListener(this)
        rlOtherSignup2.setOnClickListener(this)
        ivBack.setOnClickListener(this)

        // Assigned in code, so both password fields show masked characters whatever the layout
        // sets.
        pass_et.transformationMethod = PasswordTransformationMethod()
        confirm_pass_et.transformationMethod = PasswordTransformationMethod()

        ProjectUtils.makeLinks(sign_in_tv, Pair("Log In", View.OnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }))
    }

    // The back icon calls onBackPressed, returning to the first step if that activity is still on
    // the stack.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sign_up_iv -> {
                signUpUser()
            }
            R.id.rlOtherSignup2 -> {
                startActivity(
                    Intent(mContext, SignUpWithOtherIntegrationActivity::class.java)
                        .putExtra("classFrom", "SignUpActivity2")
                )
            }
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    // The email must be non-empty and match Android's Patterns.EMAIL_ADDRESS after trimming. The
    // password must be non-empty after trimming.
    private fun signUpUser() {
        if (TextUtils.isEmpty(email_et.text.toString().trim())) {
            email_et.requestFocus()
            email_et.isCursorVisible = true
            email_et.error = getString(R.string.error_email)
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email_et.text.toString().trim()).matches()) {
            email_et.requestFocus()
            email_et.isCursorVisible = true
            email_et.error = getString(R.string.error_invalid_email)
        } else if (TextUtils.isEmpty(pass_et.text.toString().trim())) {
            pass_et.requestFocus()
            pass_et.isCursorVisible = true
            pass_et.error = getString(R.string.error_password)
        } else if (TextUtils.isEmpty(confirm_pass_et.text) || confirm_pass_et.text.toString() != pass_et.text.toString()) {
            // The confirm check compares untrimmed text, so a password "abc " with confirmation
            // "abc" is rejected even though the trimmed password is sent.
            confirm_pass_et.requestFocus()
            confirm_pass_et.isCursorVisible = true
            confirm_pass_et.error = getString(R.string.error_confirm_password)
        } else {

            // Uses the same keys SignUpActivity1 put into the intent. The country extra must be
            // present, because the cast to a non-null GetAllCountriesResponse throws on null.
            // referredBy is sent even when empty.
            val bundle = bundleOf(
                "company" to intent.extras?.getString("company"),
                "firstName" to intent.extras?.getString("firstName"),
                "lastName" to intent.extras?.getString("lastName"),
                "country" to intent.extras?.get("country") as GetAllCountriesResponse,
                "phoneNumber" to intent.extras?.getString("phoneNumber"),
                "email" to email_et.text.toString().trim(),
                "password" to pass_et.text.toString().trim(),
                "referredBy" to referred_by_et.text.toString().trim()
            )
            startActivity(
                Intent(mContext, SignUpActivity3::class.java)
                    .putExtra("classFrom", "SignUpActivity2")
                    .putExtras(bundle)
            )
        }
    }

}
