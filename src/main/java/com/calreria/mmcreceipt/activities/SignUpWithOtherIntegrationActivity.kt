/*
 * Shows a row of integration buttons and, when one is tapped, opens FreshBooksLoginActivity with
 * an authorization URL for the chosen service. initView routes every button's clicks to this
 * activity's onClick. It also picks the heading text from the "classFrom" extra the caller passed.
 * onClick maps the tapped view id to a "url" and a "loginWith" label. Four buttons open the same
 * target activity and differ only in those extras, while the fifth shows a toast instead. mContext
 * is set in initView and read only by that toast, so initView must run before any click can be
 * handled.
 */
package com.calreria.mmcreceipt.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.ProjectUtils

class SignUpWithOtherIntegrationActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in initView; reading it before onCreate has run would throw, because it is
     * lateinit.
     */
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above the next line.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_sign_up_other_integration)
        initView()
    }

    private fun initView() {
        mContext = this
        findViewById<ImageView>(R.id.freshbooksAuthIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.zarmoneyAuthIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.qboAuthIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.xeroAuthIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.freeAgentAuthIv).setOnClickListener(this)

        // If there is no extras bundle, no "classFrom" key, or a value matching none of the names
        // below, the heading keeps the text set by the layout.
        intent.extras?.let { bundle ->
            if (bundle.containsKey("classFrom")){
                val from = bundle.getString("classFrom")
                // The three sign-up screen names share one heading text, and LoginActivity gets a
                // different one; the comparison is exact and case-sensitive.
                if (from == "SignUpActivity3" || from == "SignUpActivity2" || from == "SignUpActivity1"){
                    findViewById<TextView>(R.id.integrationWithTv).text = getString(
                            R.string.signup_with)
                }else if (from == "LoginActivity"){
                    findViewById<TextView>(R.id.integrationWithTv).text = getString(
                            R.string.login_with)
                }
            }
        }


    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.freshbooksAuthIv -> {
                // All four branches that open FreshBooksLoginActivity pass the same "classFrom"
                // value and the same redirect_uri; only "url" and "loginWith" change between them.
                startActivity(
                        Intent(this, FreshBooksLoginActivity::class.java)
                                .putExtra("classFrom", "SignUpWithOtherIntegrationActivity")
                                .putExtra(
                                        "url",
                                        "https://auth.freshbooks.com/service/auth/oauth/authorize?client_id=YOUR_FRESHBOOKS_CLIENT_ID&response_type=code&redirect_uri=https://www.demo-app.example/freshbooks-login/"
                                )
                                .putExtra("loginWith", "FreshBooks")
                )
            }
            // Unlike the first branch, this URL also sends a space-separated scope list.
            R.id.zarmoneyAuthIv -> {
                startActivity(
                        Intent(this, FreshBooksLoginActivity::class.java)
                                .putExtra("classFrom", "SignUpWithOtherIntegrationActivity")
                                .putExtra(
                                        "url",
                                        "https://accounts.zarmoney.com/core/connect/authorize?client_id=YOUR_ZARMONEY_CLIENT_ID&response_type=code&redirect_uri=https://www.demo-app.example/freshbooks-login/&scope=openid email profile offline_access readwrite:basicCompanyInfo readwrite:expenses readwrite:purchases readwrite:vendors readwrite:customers"
                                )
                                .putExtra("loginWith", "ZarMoney")
                )
            }
            R.id.qboAuthIv -> {
                startActivity(
                        Intent(this, FreshBooksLoginActivity::class.java)
                                .putExtra("classFrom", "SignUpWithOtherIntegrationActivity")
                                .putExtra(
                                        "url",
                                        "https://appcenter.intuit.com/connect/oauth2?client_id=YOUR_QUICKBOOKS_CLIENT_ID&response_type=code&redirect_uri=https://www.demo-app.example/freshbooks-login/&scope=openid email profile address phone&state=878e0f11280831e3401ad1e3a1db38a71a427cac0e86e6cec9031a18fe77e0ad"
                                )
                                .putExtra("loginWith", "QuickBook")
                )
            }
            R.id.xeroAuthIv -> {
                startActivity(
                        Intent(this, FreshBooksLoginActivity::class.java)
                                .putExtra("classFrom", "SignUpWithOtherIntegrationActivity")
                                .putExtra(
                                        "url",
                                        "https://login.xero.com/identity/connect/authorize?response_type=code&client_id=YOUR_XERO_CLIENT_ID&redirect_uri=https://www.demo-app.example/freshbooks-login/&scope=openid email profile &state=123"
                                )
                                .putExtra("loginWith", "Xero")
                )
            }
            R.id.freeAgentAuthIv -> {
                ProjectUtils.showToast(mContext, "Coming soon")
            }
        }
    }
}
