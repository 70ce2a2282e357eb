/*
 * Hosts a WebView on the authorize page and waits for the provider to redirect back to
 * REDIRECT_URI. The WebViewClient catches that redirect and hands its code to
 * getFreshBooksAccessToken. Only a 200 reply that carries an access token goes on to
 * saveFreshBooksDetails, and only a successful save marks the user as authorized in AppSharedPref.
 * The two calls run one after the other, each behind the progress dialog. Every failure at either
 * step ends in showErrorAndFinish, so each outcome after a redirect closes the screen.
 */
package com.calreria.mmcreceipt.activities

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.FreshBooksTokenRequest
import com.calreria.mmcreceipt.model.FreshBooksTokenResponse
import com.calreria.mmcreceipt.model.SaveFreshBooksDetailsRequest
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Renews the FreshBooks authorization of the logged-in company after FreshBooks refused a call
 * (CreateBill shows it on a 403). The FreshBooks sign-in page runs in a WebView; when it redirects
 * back with a code, the code is exchanged for tokens, which are saved for the company through
 * POST /api/FreshBook/SaveFreshbookDetails. The screen then closes.
 */
class FreshBooksAuthorizationWebActivity : AppCompatActivity() {

    /**
     * REDIRECT_URI must stay identical in all three places that use it: inside AUTHORIZE_URL, as
     * the prefix that shouldOverrideUrlLoading matches, and in the token request, where it is sent
     * together with CLIENT_ID and CLIENT_SECRET.
     */
    companion object {
        private const val REDIRECT_URI = "https://receipts.example/freshbooks-login/"
        private const val AUTHORIZE_URL =
            "https://auth.freshbooks.com/service/auth/oauth/authorize?client_id=YOUR_FRESHBOOKS_CLIENT_ID&response_type=code&redirect_uri=$REDIRECT_URI"
        private const val CLIENT_ID = "YOUR_FRESHBOOKS_CLIENT_ID"
        private const val CLIENT_SECRET = "YOUR_FRESHBOOKS_CLIENT_SECRET"
    }

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    /**
     * The window feature is requested before setContentView because AppCompat throws if a feature
     * is requested after content has been added.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_freshbooks_authorization_web)
        webView = findViewById(R.id.authorize_wv)
        progressBar = findViewById(R.id.web_progress)

        // JavaScript and DOM storage are turned on for the sign-in page loaded below; the
        // SuppressLint on onCreate covers the JavaScript setting.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Only the redirect back from FreshBooks is handled here; every other page loads
                // in the WebView.
                if (url.startsWith(REDIRECT_URI)) {
                    // Returning true keeps the WebView from loading the redirect page itself. A
                    // redirect with no code, or with an empty code=, closes the screen with no
                    // message and no call; any other code starts the exchange.
                    val code = Uri.parse(url).getQueryParameter("code")
                    if (code.isNullOrEmpty()) finish() else getFreshBooksAccessToken(code)
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                // This hides the spinner once any page finishes, and nothing shows it again, so
                // later page loads run without it.
                progressBar.visibility = View.GONE
            }
        }
        // When offline, only the dialog is shown: the WebView stays empty and the screen stays
        // open until the user leaves it.
        if (NetworkUtil.isOnline(this)) {
            webView.loadUrl(AUTHORIZE_URL)
        } else {
            DialogUtil.showOkButtonDialog(
                this,
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    private fun getFreshBooksAccessToken(code: String) {
        // The grant type is authorization_code, and OAuth 2 requires the redirect URI to match the
        // one sent in AUTHORIZE_URL for the code to be accepted.
        val request = FreshBooksTokenRequest(CLIENT_ID, CLIENT_SECRET, code, "authorization_code", REDIRECT_URI)
        DialogUtil.showProgress(this)
        ApiConnection.getFreshBooksAccessToken(request).enqueue(object : Callback<FreshBooksTokenResponse> {
            override fun onResponse(call: Call<FreshBooksTokenResponse>, response: Response<FreshBooksTokenResponse>) {
                // The body holds the tokens, so only the status is logged.
                println("MMC Receipt FreshBooks AccessToken " + response.code())
                DialogUtil.hideProgress(this@FreshBooksAuthorizationWebActivity)
                val token = response.body()
                // Both conditions are needed: a 200 whose body is null or lacks accessToken is
                // handled the same way as a failed call.
                if (response.code() == 200 && token?.accessToken != null) {
                    saveFreshBooksDetails(token)
                } else {
                    showErrorAndFinish()
                }
            }

            override fun onFailure(call: Call<FreshBooksTokenResponse>, t: Throwable) {
                DialogUtil.hideProgress(this@FreshBooksAuthorizationWebActivity)
                println("MMC Receipt FreshBooks AccessToken error " + t.message)
                showErrorAndFinish()
            }
        })
    }

    /** Stores the new tokens for the logged-in company and its selected FreshBooks business. */
    private fun saveFreshBooksDetails(token: FreshBooksTokenResponse) {
        // The company id and the selected business name are read from AppSharedPref. expiresIn and
        // createdAt are widened with toLong, and a null stays null.
        val request = SaveFreshBooksDetailsRequest(
            accessToken = token.accessToken,
            refreshToken = token.refreshToken,
            companyId = AppSharedPref.getIntPreferences(this, "prefKeyUserCompanyId"),
            tokenExpiresIn = token.expiresIn?.toLong(),
            tokenCreatedAt = token.createdAt?.toLong(),
            integrationWith = "FreshBooks",
            selectedFreshBooksBusinessName = AppSharedPref.getStringPreferences(this, "prefKeySelectedFreshBooksBusinessName")
        )
        DialogUtil.showProgress(this)
        ApiConnection.saveFreshBooksDetails(request).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                println("MMC Receipt saveFreshBooksDetails success " + response.body())
                DialogUtil.hideProgress(this@FreshBooksAuthorizationWebActivity)
                // Success needs a 200 and success == true in the body. Only then is the authorized
                // flag set and the server's message shown before the screen closes.
                if (response.code() == 200 && response.body()?.success == true) {
                    AppSharedPref.setBooleanPreferences(
                        this@FreshBooksAuthorizationWebActivity, "prefKeyUserAuthorizedWithFreshBooks", true
                    )
                    ProjectUtils.showToast(this@FreshBooksAuthorizationWebActivity, response.body()?.message)
                    finish()
                } else {
                    showErrorAndFinish()
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                DialogUtil.hideProgress(this@FreshBooksAuthorizationWebActivity)
                println("MMC Receipt saveFreshBooksDetails error " + t.message)
                showErrorAndFinish()
            }
        })
    }

    /**
     * This is the common end of every failure after the redirect: a generic toast, then finish,
     * with no retry on this screen.
     */
    private fun showErrorAndFinish() {
        ProjectUtils.showToast(this, getString(R.string.something_went_wrong_message))
        finish()
    }

    /**
     * Back walks the WebView history first and leaves the screen only from the first page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
