/*
 * Drives a provider sign-in from an authorize page in a WebView to either a connected company or a
 * new session. onCreate rewrites the state of the url extra and loads the page. The WebViewClient
 * catches the redirect, checks its state and hands the code to onAuthorizationCode, which picks a
 * provider chain by loginWith. Every network step goes through request, so all steps share one
 * connectivity check, the progress dialog, the 200-only gate and the generic failure through
 * showMessageAndFinish. From account settings, the chains save tokens for the current company and
 * set RESULT_OK. Otherwise they end in onSignIn, which narrows the choice to one company, stores
 * the session in AppSharedPref and starts MainActivity.
 */
package com.calreria.mmcreceipt.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListMembersRVAdapter
import com.calreria.mmcreceipt.adpter.CompanyListRVAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.AuthorizeWithFreshBooksRequest
import com.calreria.mmcreceipt.model.AuthorizeWithXeroRequest
import com.calreria.mmcreceipt.model.AuthorizeWithZarMoneyRequest
import com.calreria.mmcreceipt.model.FreshBookUserDetailByEmailIDIntegrationReq
import com.calreria.mmcreceipt.model.FreshBooksSignupRequestAS
import com.calreria.mmcreceipt.model.FreshBooksTokenRequest
import com.calreria.mmcreceipt.model.FreshBooksTokenResponse
import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.model.GetUserDetailByEmailIdCompanyIdResponse
import com.calreria.mmcreceipt.model.QBOTokenResponse
import com.calreria.mmcreceipt.model.QBOUserInfoResponse
import com.calreria.mmcreceipt.model.SaveFreshBooksDetailsRequest
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.model.TokenIdentityModel
import com.calreria.mmcreceipt.model.XeroDisconnectRequest
import com.calreria.mmcreceipt.model.XeroUserTokenInfoResponse
import com.calreria.mmcreceipt.model.ZarMoneyTokenResponse
import com.calreria.mmcreceipt.model.ZarMoneyUserDetailResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.PasswordUtils
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.UUID

/**
 * Sign-in screen of the accounting providers (FreshBooks, ZarMoney, QuickBooks Online, Xero,
 * Reckon). The extra "url" is the provider's authorize URL, shown in a WebView, and "loginWith"
 * names the provider. When the provider redirects to the app's freshbooks-login page with a code,
 * the code is exchanged for the provider's tokens and:
 * - from AccountSettingFragment ("classFrom"), the logged-in company is connected and the screen
 *   returns RESULT_OK with "isAuthorized"; for QuickBooks and Xero the user may instead start a new
 *   company for the provider's company (createAccountFromASByFreshBooksBusinessMember);
 * - from the login and sign-up screens, the user signs in (or up) with the provider, picks one of
 *   their companies, and MainActivity opens with classFrom "FreshBooksLoginActivity".
 * The FAQ passes "otherURL" (the FreshBooks sign-up page), which is only shown.
 * The helper listeners of this package (…FinishOption, …ReinstateOption, …SelectionListener,
 * Company…ClickListener, BusinessMembership…) take this activity and call the members below.
 */
class FreshBooksLoginActivity : AppCompatActivity() {

    companion object {
        // The client ids and the redirect URI are read from the authorize URL; the secrets are
        // placeholders like the client ids.
        private const val FRESHBOOKS_CLIENT_SECRET = "YOUR_FRESHBOOKS_CLIENT_SECRET"
        private const val ZARMONEY_CLIENT_SECRET = "YOUR_ZARMONEY_CLIENT_SECRET"
        private const val QBO_CLIENT_SECRET = "YOUR_QBO_CLIENT_SECRET"
        /**
         * getQBOCompanyInfo fills %s with the realm id and passes the whole URL to the
         * company-details call.
         */
        private const val QBO_COMPANY_INFO_URL = "https://quickbooks.api.intuit.com/v3/company/%s/query?query=select * from CompanyInfo"
    }

    /**
     * mContext is set to this activity in onCreate and is the context of every dialog; it is
     * public, so the helper listeners can reach it too.
     */
    lateinit var mContext: Context
    private lateinit var webView: WebView
    /**
     * classFrom drives fromAccountSetting, loginWith picks the chain in onAuthorizationCode and
     * the listener in finishOption, and authorizeUrl is the rewritten URL that authorizeParam
     * reads.
     */
    private var classFrom: String? = null
    private var loginWith: String? = null
    private var authorizeUrl: String? = null

    // The redirect can be reported more than once; a code is exchanged only once.
    private var isCodeHandled = false

    /**
     * Only the exact value AccountSettingFragment selects the connect path; a missing classFrom,
     * or any other value, takes the sign-in path.
     */
    private val fromAccountSetting: Boolean
        get() = classFrom == "AccountSettingFragment"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_freshbooks_login)
        mContext = this
        classFrom = intent.getStringExtra("classFrom")
        loginWith = intent.getStringExtra("loginWith")
        // The state that an authorize URL carries is replaced by a fresh random one, which the
        // redirect must bring back.
        authorizeUrl = intent.getStringExtra("url")?.replace(Regex("(?<=[?&]state=)[^&]*"), UUID.randomUUID().toString())

        val progressBar = findViewById<ProgressBar>(R.id.web_progress)
        webView = findViewById(R.id.login_wv)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                val code = uri.getQueryParameter("code")
                // Any host matches: only the path prefix and a code parameter are checked, and
                // realmId is used only by the QuickBooks chain. A redirect without a code, such as
                // a refused consent, is not caught and loads in the WebView.
                if (uri.path?.startsWith("/freshbooks-login") == true && code != null) {
                    // Once set, the flag is never cleared, so later redirects are swallowed even
                    // after a failed exchange; a new attempt needs a new screen.
                    if (!isCodeHandled) {
                        isCodeHandled = true
                        // While authorizeUrl carries a state, the redirect must bring back exactly
                        // that UUID; a different or missing state gets the generic dialog instead
                        // of an exchange.
                        if (uri.getQueryParameter("state").orEmpty() == authorizeParam("state")) {
                            onAuthorizationCode(code, uri.getQueryParameter("realmId"))
                        } else showMessageAndFinish(null)
                    }
                    // Returning true keeps the redirect page out of the WebView.
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }
        }

        // otherURL wins when both extras are given. With neither extra, the screen closes at once,
        // and when offline it stays open behind the dialog.
        val pageUrl = intent.getStringExtra("otherURL") ?: authorizeUrl
        if (pageUrl == null) {
            finish()
        } else if (NetworkUtil.isOnline(this)) {
            webView.loadUrl(pageUrl)
        } else {
            DialogUtil.showOkButtonDialog(
                this,
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Back walks the WebView history first and leaves the screen only from the first page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    /**
     * This reads from the rewritten URL, so "state" is the UUID set in onCreate. A missing url
     * extra or a missing parameter gives "". For example, "?client_id=a&state=x1&scope=b" becomes
     * "...state=<uuid>&scope=b". A URL with no state is left unchanged by the regex, so a redirect
     * without state then passes the check, because orEmpty also gives "".
     */
    private fun authorizeParam(name: String): String =
        Uri.parse(authorizeUrl ?: "").getQueryParameter(name) ?: ""

    private fun onAuthorizationCode(code: String, realmId: String?) {
        // Each provider string starts its own chain and must match what the callers put in
        // loginWith. An unknown or missing value closes the screen without a message.
        when (loginWith) {
            "FreshBooks" -> getFreshBooksAccessToken(code)
            "ZarMoney" -> getZarMoneyAccessToken(code)
            "QuickBook" -> getQBOAccessToken(code, realmId)
            "Xero" -> getXeroUserTokenInfo(code)
            "Reckon" -> getReckonUserTokenInfo(code)
            else -> finish()
        }
    }

    /**
     * Runs one call behind the progress dialog. Only an HTTP 200 reaches onSuccess (with a body
     * that may be null); any other code ends the sign-in with the generic message.
     */
    private fun <T> request(call: Call<T>, onSuccess: (T?) -> Unit) {
        // When offline, the dialog is shown and onSuccess never runs, so the chain stops with the
        // screen left open. The check is repeated before every call, not only before the first
        // one.
        if (!NetworkUtil.isOnline(this)) {
            DialogUtil.showOkButtonDialog(
                this,
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }
        DialogUtil.showProgress(this)
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Bodies carry tokens, so only the status is logged.
                println("MMC Receipt FreshBooksLoginActivity ${call.request().url.encodedPath} " + response.code())
                DialogUtil.hideProgress(this@FreshBooksLoginActivity)
                // A 200 with an empty body still reaches onSuccess as null, so each caller checks
                // for null itself. Any other code, such as 401 or 500, ends with the generic
                // message.
                if (response.code() == 200) onSuccess(response.body()) else showMessageAndFinish(null)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Retrofit reports network errors and bodies that fail to convert here; both end
                // the same way as a non-200 reply.
                DialogUtil.hideProgress(this@FreshBooksLoginActivity)
                println("MMC Receipt FreshBooksLoginActivity error " + t.message)
                showMessageAndFinish(null)
            }
        })
    }

    /**
     * ZarMoney, QuickBook and Xero each have their own finish listener; FreshBooks, Reckon and any
     * other value share the FreshBooks one.
     */
    private fun finishOption(): DialogUtil.OnAlertOptionSelection = when (loginWith) {
        "ZarMoney" -> ZarMoneyAccountFinishOption(this)
        "QuickBook" -> QboAccountFinishOption(this)
        "Xero" -> XeroAccountFinishOption(this)
        else -> FreshBooksAccountFinishOption(this)
    }

    /** Shows the message (or the generic one) with a single OK that closes this screen. */
    private fun showMessageAndFinish(message: String?) {
        // The empty title and the null second label leave a single button, whose press goes to the
        // listener from finishOption.
        DialogUtil.showTwoButtonDialog(
            mContext, "", message ?: getString(R.string.something_went_wrong_message),
            getString(R.string.ok), null, finishOption()
        )
    }

    /**
     * This only sets the result, and the caller still has to close the screen.
     * saveIntegrationDetails finishes right away, while the Xero and Reckon paths set the result
     * and then show a dialog.
     */
    private fun setAuthorizedResult() {
        setResult(Activity.RESULT_OK, Intent().putExtra("isAuthorized", true))
    }

    /**
     * The push token, sent as registrationId in every provider authorize request.
     */
    private fun registrationId() = AppSharedPref.getStringPreferences(this, "prefKeyFCMToken")

    /**
     * The logged-in company from the stored session; it is the company that the account-settings
     * path connects.
     */
    private fun userCompanyId() = AppSharedPref.getIntPreferences(this, "prefKeyUserCompanyId")

    //==================================FreshBooks

    private fun getFreshBooksAccessToken(code: String) {
        // client_id and redirect_uri are taken from the authorize URL itself, so the exchange
        // repeats exactly what the WebView was sent with.
        val tokenRequest = FreshBooksTokenRequest(
            authorizeParam("client_id"), FRESHBOOKS_CLIENT_SECRET, code, "authorization_code", authorizeParam("redirect_uri")
        )
        // A null body, or a token without accessToken, stops here. Account settings then saves the
        // tokens for the current company, with expiresIn and createdAt widened to Long. A sign-in
        // first reads the user to find their businesses.
        request(ApiConnection.getFreshBooksAccessToken(tokenRequest)) { token ->
            if (token?.accessToken == null) {
                showMessageAndFinish(null)
            } else if (fromAccountSetting) {
                saveIntegrationDetails(
                    SaveFreshBooksDetailsRequest(
                        token.accessToken, token.refreshToken, userCompanyId(),
                        token.expiresIn?.toLong(), token.createdAt?.toLong(), "FreshBooks"
                    )
                )
            } else {
                getFreshBooksUserDetail(token)
            }
        }
    }

    private fun getFreshBooksUserDetail(token: FreshBooksTokenResponse) {
        // The new access token goes in a Bearer header.
        request(ApiConnection.getFreshBooksUserDetail("Bearer " + token.accessToken)) { userDetail ->
            val memberships = userDetail?.response?.businessMemberships.orEmpty()
                .sortedWith(BusinessMembershipNameComparator<Any>())
            // Memberships are sorted by name before this check, so both the picker and the single
            // case see them in name order. No user or no membership shows the no-company message;
            // exactly one skips the picker and passes a null dialog; two or more open the picker.
            when {
                userDetail == null || memberships.isEmpty() ->
                    showMessageAndFinish(getString(R.string.accounting_no_company_error_message))
                memberships.size == 1 -> getFreshBooksMMCCompanyByBusinessId(memberships[0], token, userDetail, null)
                else -> showBusinessMemberships(memberships, token, userDetail)
            }
        }
    }

    /** Lets the user pick one of several FreshBooks businesses; Done goes on with the ticked one. */
    private fun showBusinessMemberships(
        memberships: List<FreshBooksUserDetailResponse.Response.BusinessMembership>,
        token: FreshBooksTokenResponse,
        userDetail: FreshBooksUserDetailResponse
    ) {
        val dialog = selectionDialog()
        // The adapter keeps the ticked row, and LoginMembershipItemClickListener handles taps on
        // rows. BusinessMembershipClickListener on Done receives the adapter, the list, the tokens
        // and the dialog itself, so the pick can go on and the dialog can be closed.
        val adapter = BusinessListMembersRVAdapter(this, memberships, LoginMembershipItemClickListener())
        val businessMembersRv = dialog.findViewById<RecyclerView>(R.id.business_members_rv)
        businessMembersRv.adapter = adapter
        businessMembersRv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        dialog.findViewById<TextView>(R.id.btn_done)
            .setOnClickListener(BusinessMembershipClickListener(adapter, this, memberships, token, userDetail, dialog))
        dialog.show()
    }

    /** The list dialog shared with the login screen; closing it ends the sign-in. */
    private fun selectionDialog(): Dialog {
        // The dialog is not cancelable, so Back and taps outside do nothing. The close icon is the
        // only way out, and it ends the whole sign-in, not just the dialog.
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_select_business)
        dialog.window?.setBackgroundDrawableResource(R.drawable.pop_corner)
        dialog.setCancelable(false)
        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
            finish()
        }
        return dialog
    }

    /**
     * Checks whether the business already has a company here. A new one is created by the sign-in,
     * so the user confirms that first; an existing one signs in straight away.
     */
    fun getFreshBooksMMCCompanyByBusinessId(
        membership: FreshBooksUserDetailResponse.Response.BusinessMembership,
        token: FreshBooksTokenResponse,
        userDetail: FreshBooksUserDetailResponse,
        dialog: Dialog?
    ) {
        // A null or empty list means the business has no company here yet, so the user confirms
        // first. The confirm option also gets the picker dialog, which is null when there was only
        // one membership.
        request(ApiConnection.getCompanyByBusinessId(membership.business?.id)) { companies ->
            if (companies.isNullOrEmpty()) {
                DialogUtil.showTwoButtonDialog(
                    mContext, "",
                    String.format(getString(R.string.freshbooks_owner_company_confirmation), membership.business?.name),
                    getString(R.string.ok), getString(R.string.cancel),
                    BusinessMembershipAuthorizeOption(dialog, this, token, userDetail, membership)
                )
            } else {
                // For an existing company, the picker is closed (a no-op when it is null) and only
                // this one membership is sent on.
                dialog?.dismiss()
                authorizeWithFreshBooksAccount(token, userDetail, listOf(membership))
            }
        }
    }

    fun authorizeWithFreshBooksAccount(
        token: FreshBooksTokenResponse,
        userDetail: FreshBooksUserDetailResponse,
        memberships: List<FreshBooksUserDetailResponse.Response.BusinessMembership?>
    ) {
        // filterNotNull drops null entries from the list that callers pass in. appVersion is fixed
        // at 3.1 here, as in every request built in this class.
        val authorizeRequest = AuthorizeWithFreshBooksRequest(
            freshBooksTokenResponse = token,
            freshBooksUserDetailResponse = userDetail,
            freshBooksBusinessMembersResponse = memberships.filterNotNull(),
            registrationId = registrationId(),
            mobileDeviceType = "Android",
            appVersion = "3.1"
        )
        // The reply goes to onSignIn together with the FreshBooks token, which is the token that
        // company switching later receives.
        request(ApiConnection.authorizeWithFreshBooks(authorizeRequest)) { onSignIn(it, "FreshBooks", token) }
    }

    //==================================ZarMoney

    private fun getZarMoneyAccessToken(code: String) {
        // The code is exchanged through ApiConnection using the client id and redirect URI of the
        // authorize URL.
        request(
            ApiConnection.getZarMonenyAccessToken(
                "authorization_code", authorizeParam("client_id"), ZARMONEY_CLIENT_SECRET, code, authorizeParam("redirect_uri")
            )
        ) { token ->
            if (token?.accessToken == null) {
                showMessageAndFinish(null)
                // This leaves only this callback; nothing else runs after the message.
                return@request
            }
            // The user detail is read on both paths. A null body still goes on with a null user,
            // so the names and ids below may be null.
            request(ApiConnection.getZarMoneyUserDetail("Bearer " + token.accessToken)) { user ->
                if (fromAccountSetting) {
                    // The ZarMoney company name becomes the business name of the saved record;
                    // expiresIn and createdAt are passed as they come.
                    saveIntegrationDetails(
                        SaveFreshBooksDetailsRequest(
                            token.accessToken, token.refreshToken, userCompanyId(),
                            token.expiresIn, token.createdAt, "ZarMoney", user?.company?.name
                        )
                    )
                } else {
                    getZarMoneyIntegratedCompanyCount(token, user)
                }
            }
        }
    }

    /** The server tells whether this ZarMoney company may sign in; if not, its message is shown. */
    private fun getZarMoneyIntegratedCompanyCount(token: ZarMoneyTokenResponse, user: ZarMoneyUserDetailResponse?) {
        // A missing name or email is sent as an empty string. Only success == true goes on to
        // authorize; otherwise the server's message, which may be null, is shown with
        // ZarMoneyCountDialogListener.
        request(
            ApiConnection.showZarMoneyIntegratedCompanyCount(user?.company?.name ?: "", user?.email ?: "", "ZarMoney")
        ) { count ->
            if (count?.success == true) {
                authorizeWithZarMoney(token, user)
            } else {
                DialogUtil.showTwoButtonDialog(
                    mContext, "", count?.message, getString(R.string.ok), null, ZarMoneyCountDialogListener(this)
                )
            }
        }
    }

    private fun authorizeWithZarMoney(token: ZarMoneyTokenResponse, user: ZarMoneyUserDetailResponse?) {
        // PasswordUtils makes a new random password for each attempt. The ZarMoney user and
        // company fields are copied as they are, nulls included.
        val authorizeRequest = AuthorizeWithZarMoneyRequest(
            appVersion = "3.1",
            integrationWith = "ZarMoney",
            mobileDeviceType = "Android",
            password = PasswordUtils.generatePassword(),
            registrationId = registrationId(),
            signInWith = "ZarMoney",
            tokenModel = AuthorizeWithZarMoneyRequest.TokenModel(token.accessToken, token.createdAt, token.expiresIn, token.refreshToken),
            userModel = AuthorizeWithZarMoneyRequest.UserModel(
                AuthorizeWithZarMoneyRequest.UserModel.Company(user?.company?.id, user?.company?.name, user?.company?.phone),
                user?.email, user?.fullName, user?.id
            )
        )
        request(ApiConnection.authorizeWithZarmoney(authorizeRequest)) {
            // onSignIn takes a FreshBooksTokenResponse, so only the access and refresh tokens are
            // copied into one; its other fields keep their defaults.
            onSignIn(it, "ZarMoney", FreshBooksTokenResponse(accessToken = token.accessToken, refreshToken = token.refreshToken))
        }
    }

    //==================================QuickBooks Online

    private fun getQBOAccessToken(code: String, realmId: String?) {
        // realmId comes from the redirect's query. Account settings uses an empty string when it
        // is missing, while sign-in passes the null on.
        request(
            ApiConnection.getQBOToken(
                "authorization_code", authorizeParam("client_id"), QBO_CLIENT_SECRET, code, authorizeParam("redirect_uri")
            )
        ) { token ->
            if (token?.accessToken == null) {
                showMessageAndFinish(null)
            } else if (fromAccountSetting) {
                getQBOCompanyInfo(token, realmId ?: "")
            } else {
                // On sign-in, the user info is read with the Bearer token, and authorize runs even
                // when the body is null.
                request(ApiConnection.getQBOUserDetails("Bearer " + token.accessToken)) { user ->
                    authorizeWithQBO(token, user, realmId)
                }
            }
        }
    }

    private fun authorizeWithQBO(token: QBOTokenResponse, user: QBOUserInfoResponse?, realmId: String?) {
        // QuickBooks reuses the ZarMoney request type, with no company in the user model. The
        // creation time is now in whole seconds; for example, 12,345,678 ms gives 12,345, because
        // integer division drops the remainder.
        val authorizeRequest = AuthorizeWithZarMoneyRequest(
            appVersion = "3.1",
            integrationWith = "QuickBook",
            mobileDeviceType = "Android",
            password = PasswordUtils.generatePassword(),
            registrationId = registrationId(),
            signInWith = "QuickBook",
            tokenModel = AuthorizeWithZarMoneyRequest.TokenModel(
                token.accessToken, System.currentTimeMillis() / 1000, token.expiresIn, token.refreshToken
            ),
            userModel = AuthorizeWithZarMoneyRequest.UserModel(
                null, user?.email, listOfNotNull(user?.givenName, user?.familyName).joinToString(" "), user?.sub
            )
        )
        // The realm is stored before the authorize call, so it is kept even if sign-in fails;
        // saveCompanyDetailsAndGo may later replace it with the company's selectedAccountId.
        AppSharedPref.setStringPreferences(this, "prefKeyQBORealmId", realmId)
        request(ApiConnection.authorizeWithQBO(authorizeRequest)) {
            onSignIn(it, "QuickBook", FreshBooksTokenResponse(accessToken = token.accessToken, refreshToken = token.refreshToken))
        }
    }

    /**
     * Saves the QuickBooks tokens and realm for the logged-in company, then offers to start a new
     * company for the QuickBooks company instead; declining goes back to connect this one.
     */
    private fun getQBOCompanyInfo(token: QBOTokenResponse, realmId: String) {
        // The realm is stored before the company lookup, so a failure further on still leaves it
        // saved.
        AppSharedPref.setStringPreferences(this, "prefKeyQBORealmId", realmId)
        request(
            ApiConnection.getQBOComapnyDetails(
                "application/json", "Bearer " + token.accessToken, String.format(QBO_COMPANY_INFO_URL, realmId)
            )
        ) { companyInfo ->
            val company = companyInfo?.queryResponse?.companyInfo?.firstOrNull()
            val businessName = company?.companyName ?: ""
            // The arguments are positional: the last two are the business name and the realm id,
            // and the creation time is now in seconds.
            val saveRequest = SaveFreshBooksDetailsRequest(
                token.accessToken, token.refreshToken, userCompanyId(), token.expiresIn,
                System.currentTimeMillis() / 1000, "QuickBook", businessName, realmId
            )
            // A null body, or success other than true, shows the server's message and stops; no
            // result is set on this path before the dialog.
            request(ApiConnection.saveFreshBooksDetails(saveRequest)) { response ->
                if (response?.success != true) {
                    showMessageAndFinish(response?.message)
                    return@request
                }
                // The integration and business name are stored only after the save succeeds. The
                // listener then gets the token, the realm and businessId 0 for a possible new
                // company.
                AppSharedPref.setStringPreferences(this, "prefKeyIntegrationWith", "QuickBook")
                AppSharedPref.setStringPreferences(this, "prefKeySelectedFreshBooksBusinessName", businessName)
                DialogUtil.showTwoButtonDialog(
                    mContext, "",
                    String.format(getString(R.string.new_company_for_business), businessName),
                    getString(R.string.ok), getString(R.string.cancel),
                    QboAccountSelectionListener(this, businessName, company?.country ?: "", token, realmId, 0)
                )
            }
        }
    }

    //==================================Xero

    private fun getXeroUserTokenInfo(code: String) {
        // Only the code is sent, and ApiConnection performs the Xero exchange, through a separate
        // endpoint when coming from account settings.
        val call = if (fromAccountSetting) ApiConnection.getXeroUserTokenASInfo(code) else ApiConnection.getXeroUserTokenInfo(code)
        request(call) { response ->
            val tokenInfo = response?.data
            // Only the first token, organisation and connection are used. If success is not true
            // or any of them is missing, the server's message, or the generic one, goes to
            // XeroTokenInfoDialogListener.
            val token = tokenInfo?.tokenModel?.firstOrNull()
            val organisation = tokenInfo?.organisationsModel?.firstOrNull()
            val tenantId = tokenInfo?.connectionModel?.firstOrNull()?.tenantId
            if (response?.success != true || token == null || organisation == null || tenantId == null) {
                DialogUtil.showTwoButtonDialog(
                    mContext, "", response?.message ?: getString(R.string.something_went_wrong_message),
                    getString(R.string.ok), null, XeroTokenInfoDialogListener(this)
                )
            } else if (fromAccountSetting) {
                // Xero is now connected to the company; the user may start a new company for the
                // organisation instead, and declining disconnects it again.
                AppSharedPref.setStringPreferences(this, "prefKeyIntegrationWith", "Xero")
                // The result is set before the dialog, so it is already RESULT_OK with
                // isAuthorized whichever button the user presses.
                setAuthorizedResult()
                DialogUtil.showTwoButtonDialog(
                    mContext, "",
                    String.format(getString(R.string.new_company_for_business), organisation.name),
                    getString(R.string.ok), getString(R.string.cancel),
                    XeroAccountSelectionListener(this, organisation.name ?: "", token, tenantId, organisation, userCompanyId())
                )
            } else {
                // The first user, if any, goes with the sign-in; when there is none, null is sent.
                authorizeWithXero(token, tenantId, organisation, tokenInfo.usersModel?.firstOrNull())
            }
        }
    }

    private fun authorizeWithXero(
        token: XeroUserTokenInfoResponse.TokenModel,
        tenantId: String,
        organisation: XeroUserTokenInfoResponse.OrganisationsModel,
        user: XeroUserTokenInfoResponse.UsersModel?
    ) {
        val authorizeRequest = AuthorizeWithXeroRequest(
            tokenModel = token,
            tenantId = tenantId,
            organisationsModel = organisation,
            usersModel = user,
            registrationId = registrationId(),
            mobileDeviceType = "Android",
            appVersion = "3.1"
        )
        request(ApiConnection.authorizeWithXero(authorizeRequest)) {
            onSignIn(it, "Xero", FreshBooksTokenResponse(accessToken = token.accessToken, refreshToken = token.refreshToken))
        }
    }

    /**
     * Only the access token and the company id are sent. Any 200 closes the screen, and the
     * connected flag is cleared only when the server reports success; other codes go through the
     * generic message.
     */
    fun xeroDisconnectApi(token: XeroUserTokenInfoResponse.TokenModel, companyId: Int) {
        val disconnectRequest = XeroDisconnectRequest(companyId, XeroDisconnectRequest.TokenModel(token.accessToken))
        request(ApiConnection.MMCXeroDisConnect(disconnectRequest)) { response ->
            if (response?.success == true) {
                AppSharedPref.setBooleanPreferences(this, "prefKeyIsIntegrationSoftwareConnected", false)
            }
            finish()
        }
    }

    //==================================Reckon

    private fun getReckonUserTokenInfo(code: String) {
        // Reckon always uses the account-settings endpoint, whatever classFrom is. On success, the
        // integration is stored, marked connected and the result set. In every case the message is
        // shown, and closing is left to ReckonTokenInfoDialogListener.
        request(ApiConnection.getReckonUserTokenASInfo(code)) { response ->
            if (response?.success == true) {
                AppSharedPref.setStringPreferences(this, "prefKeyIntegrationWith", "Reckon")
                AppSharedPref.setBooleanPreferences(this, "prefKeyIsIntegrationSoftwareConnected", true)
                setAuthorizedResult()
            }
            DialogUtil.showTwoButtonDialog(
                mContext, "", response?.message ?: getString(R.string.something_went_wrong_message),
                getString(R.string.ok), null, ReckonTokenInfoDialogListener(this)
            )
        }
    }

    //==================================Account settings: connect or start a new company

    /** Saves the provider tokens for the logged-in company and reports the authorization. */
    private fun saveIntegrationDetails(saveRequest: SaveFreshBooksDetailsRequest) {
        // The request's own integrationWith is stored, so the same method serves both FreshBooks
        // and ZarMoney. On success the result is set and the screen closes; otherwise the server's
        // message is shown.
        request(ApiConnection.saveFreshBooksDetails(saveRequest)) { response ->
            if (response?.success == true) {
                AppSharedPref.setStringPreferences(this, "prefKeyIntegrationWith", saveRequest.integrationWith)
                setAuthorizedResult()
                finish()
            } else {
                showMessageAndFinish(response?.message)
            }
        }
    }

    /** The owner request for a new company made from the logged-in user, as account settings does. */
    private fun accountSettingSignupRequest(businessName: String, country: String, integrationWith: String) =
        FreshBooksSignupRequestAS(
            company = businessName,
            emailId = AppSharedPref.getStringPreferences(this, "prefKeyUserEmail"),
            firstName = AppSharedPref.getStringPreferences(this, "prefKeyUserFirstName"),
            lastName = AppSharedPref.getStringPreferences(this, "prefKeyUserLastName"),
            password = PasswordUtils.generatePassword(),
            registrationId = AppSharedPref.getStringPreferences(this, "prefKeyPushRegId"),
            tag = AppSharedPref.getStringPreferences(this, "prefKeyUserEmail"),
            isRegisteredByFreshbook = true,
            createdBy = AppSharedPref.getStringPreferences(this, "prefKeyUserEmail"),
            assignTo = AppSharedPref.getStringPreferences(this, "prefKeyUserEmail"),
            role = UserType.OWNER.userType,
            roleId = UserType.OWNER.userId,
            freshBooksBusinessName = businessName,
            loggedInCompanyId = userCompanyId(),
            loggedInCompanyName = AppSharedPref.getStringPreferences(this, "prefKeyUserCompany"),
            mobileDeviceType = "Android",
            appVersion = "3.1",
            canPushFreshBooksBill = true,
            integrationWith = integrationWith,
            IsIntegrationSoftwareConnected = true,
            Country = country
        )

    fun createAccountFromASByFreshBooksBusinessMember(
        businessName: String,
        country: String,
        qboTokenResponse: QBOTokenResponse,
        realmId: String,
        businessId: Int
    ) {
        // This adds QuickBooks fields to the shared owner request. The realm becomes accountId,
        // the tokens are marked as created now (milliseconds divided by 1000), and businessId is
        // whatever the caller passes.
        val signupRequest = accountSettingSignupRequest(businessName, country, "QuickBook").apply {
            this.businessId = businessId
            accountId = realmId
            isQuickBooksConnected = true
            AccessToken = qboTokenResponse.accessToken
            RefreshToken = qboTokenResponse.refreshToken
            TokenCreatedAt = System.currentTimeMillis() / 1000
            TokenExpiresIn = qboTokenResponse.expiresIn
        }
        createAccountFromAS(signupRequest)
    }

    fun createAccountFromASByFreshBooksBusinessMember(
        businessName: String,
        country: String,
        xeroUserTokenInfoResponse: XeroUserTokenInfoResponse.TokenModel,
        tenantId: String,
        organisationsModel: XeroUserTokenInfoResponse.OrganisationsModel
    ) {
        // For Xero, businessId is always 0, the tenant id becomes accountId, and the organisation
        // supplies the country code and default currency.
        val signupRequest = accountSettingSignupRequest(businessName, country, "Xero").apply {
            businessId = 0
            accountId = tenantId
            countryCode = organisationsModel.countryCode
            mmcDefaultCurrency = organisationsModel.baseCurrency
            AccessToken = xeroUserTokenInfoResponse.accessToken
            RefreshToken = xeroUserTokenInfoResponse.refreshToken
            TokenCreatedAt = System.currentTimeMillis() / 1000
            TokenExpiresIn = xeroUserTokenInfoResponse.expiresIn
        }
        createAccountFromAS(signupRequest)
    }

    private fun createAccountFromAS(signupRequest: FreshBooksSignupRequestAS) {
        // A successful new company marks the integration as connected; saveUserDetailsAndGo then
        // moves the session to it and opens the main screen.
        request(ApiConnection.createAccountFromAS(signupRequest)) { response ->
            if (response?.success == true) {
                AppSharedPref.setBooleanPreferences(this, "prefKeyIsIntegrationSoftwareConnected", true)
                saveUserDetailsAndGo(response)
            } else {
                showMessageAndFinish(response?.message)
            }
        }
    }

    //==================================Sign in: pick the company and go

    /**
     * A successful sign-in stores the session tokens and lists the user's companies for the
     * provider; a deleted company is offered for reinstatement to its owner.
     */
    private fun onSignIn(response: SignupLoginResponse?, integrationWith: String, token: FreshBooksTokenResponse) {
        // A null body or a failed sign-in shows the server's message, or the generic one, and
        // stops.
        if (response?.success != true) {
            showMessageAndFinish(response?.message)
            return
        }
        // The session tokens are stored before the deleted check, so they are kept even when the
        // company turns out to be deleted.
        saveUserTokenDetails(response.accessToken, response.refreshToken)
        if (response.isDeleted) {
            // An owner is asked whether to reinstate, with one listener per provider; other users
            // only get a message and the provider's second finish listener. In both cases this
            // method stops at the return below.
            if (response.userType == UserType.OWNER.userType) {
                val reinstateOption = when (integrationWith) {
                    "ZarMoney" -> ZarMoneyAccountReinstateOption(this, response)
                    "QuickBook" -> QboAccountReinstateOption(this, response)
                    "Xero" -> XeroAccountReinstateOption(this, response)
                    else -> FreshBooksAccountReinstateOption(this, response)
                }
                DialogUtil.showTwoButtonDialog(
                    mContext, "", getString(R.string.usertype_owner_unsubscribed),
                    getString(R.string.yes), getString(R.string.no), reinstateOption
                )
            } else {
                val finishOption = when (integrationWith) {
                    "ZarMoney" -> ZarMoneyAccountFinishOptionSecond(this)
                    "QuickBook" -> QboAccountFinishOptionSecond(this)
                    "Xero" -> XeroAccountFinishOptionSecond(this)
                    else -> FreshBooksAccountFinishOptionSecond(this)
                }
                DialogUtil.showTwoButtonDialog(
                    mContext, "", getString(R.string.usertype_other_user_unsubscribed),
                    getString(R.string.ok), null, finishOption
                )
            }
            return
        }
        // The user's companies are listed for this provider by email, then sorted with
        // CompanyNameComparator.
        val companiesRequest = FreshBookUserDetailByEmailIDIntegrationReq(response.emailId, integrationWith)
        request(ApiConnection.getUserDetailByEmailIdIntegrationOnLoginAPI(companiesRequest)) { companyList ->
            val companies = companyList.orEmpty().sortedWith(CompanyNameComparator<Any>())
            when {
                // With no company, the sign-in reply itself becomes the session; with one, the
                // session switches to it directly; with more, the picker opens.
                companies.isEmpty() -> saveUserDetailsAndGo(response)
                companies.size == 1 -> updateIdentityToken(token, companies[0])
                else -> showCompanies(companies, token)
            }
        }
    }

    private fun showCompanies(companies: List<GetCompanyDetailsByEmailIdResponse>, token: FreshBooksTokenResponse) {
        // This uses the same dialog as the business picker, filled with companies instead.
        val dialog = selectionDialog()
        val adapter = CompanyListRVAdapter(this, companies.toMutableList(), CompanyItemClickListener())
        val companiesRv = dialog.findViewById<RecyclerView>(R.id.business_members_rv)
        companiesRv.adapter = adapter
        companiesRv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val selectListener = CompanySelectClickListener(adapter, this, token, companies)
        // Done runs CompanySelectClickListener first. The picker closes only when a row is
        // selected, where -1 means none, so Done with no pick leaves it open.
        dialog.findViewById<TextView>(R.id.btn_done).setOnClickListener {
            selectListener.onClick(it)
            if (adapter.getSelectedCompanyPosition() != -1) dialog.dismiss()
        }
        dialog.show()
    }

    /** Switches the session to the chosen company, then checks the user there. */
    fun updateIdentityToken(token: FreshBooksTokenResponse, company: GetCompanyDetailsByEmailIdResponse) {
        // The identity token is asked for by company id, role and email; on success its tokens
        // replace those that onSignIn stored, before the user check.
        request(ApiConnection.getIdentityToken(TokenIdentityModel(company.companyId, company.role, company.emailId))) { response ->
            if (response?.success == true) {
                saveUserTokenDetails(response.data?.accessToken, response.data?.refreshToken)
                getUserDetailsByEmailIdCompanyId(token, company)
            } else {
                showMessageAndFinish(response?.message)
            }
        }
    }

    /** The same gates as the email login: an inactive user stops, a deleted company is offered back. */
    fun getUserDetailsByEmailIdCompanyId(token: FreshBooksTokenResponse, company: GetCompanyDetailsByEmailIdResponse) {
        // The checks run in order: inactive user first, then deleted company. A null user passes
        // the inactive check, and a null isDeleted counts as not deleted. A deleted company is
        // offered back only to its owner.
        request(ApiConnection.getUserDetailByEmailIdCompanyId(company.emailId, company.id)) { userDetail ->
            if (userDetail != null && !userDetail.isActive) {
                showMessageAndFinish(getString(R.string.usertype_inactive_by_owner))
            } else if (company.isDeleted == true) {
                if (userDetail != null && userDetail.role == UserType.OWNER.userType) {
                    DialogUtil.showTwoButtonDialog(
                        mContext, "", getString(R.string.usertype_owner_unsubscribed),
                        getString(R.string.yes), getString(R.string.no),
                        ReinstateCompanyListener(this, token, company, userDetail)
                    )
                } else {
                    showMessageAndFinish(getString(R.string.usertype_other_user_unsubscribed))
                }
            } else {
                saveCompanyDetailsAndGo(company, userDetail)
            }
        }
    }

    fun reinstateCompanyAccount(
        tokenResponse: Any?,
        company: GetCompanyDetailsByEmailIdResponse,
        getUserDetailByEmailIdCompanyIdResponse: GetUserDetailByEmailIdCompanyIdResponse
    ) {
        // deleteOrReinstateAccount is called with false on both reinstate paths. On success, the
        // picked company becomes the session as if it had been chosen normally.
        request(ApiConnection.deleteOrReinstateAccount(false, company.id)) { response ->
            if (response?.success == true) {
                saveCompanyDetailsAndGo(company, getUserDetailByEmailIdCompanyIdResponse)
            } else {
                showMessageAndFinish(response?.message)
            }
        }
    }

    fun reinstateCompanyAccountOther(response: SignupLoginResponse) {
        // This reinstates the company named in the sign-in reply, which then becomes the session.
        request(ApiConnection.deleteOrReinstateAccount(false, response.companyId)) { reinstateResponse ->
            if (reinstateResponse?.success == true) {
                saveUserDetailsAndGo(response)
            } else {
                showMessageAndFinish(reinstateResponse?.message)
            }
        }
    }

    private fun saveUserTokenDetails(accessToken: String?, refreshToken: String?) {
        // Both tokens are overwritten, nulls included. It runs at sign-in, at the company switch
        // and when the session is stored.
        AppSharedPref.setStringPreferences(this, "prefKeyUserLoginAccessToken", accessToken)
        AppSharedPref.setStringPreferences(this, "prefKeyUserLoginRefreshToken", refreshToken)
    }

    /** Stores the session of a sign-in or new company that came back without a company list. */
    private fun saveUserDetailsAndGo(response: SignupLoginResponse) {
        // Every field of the reply is copied into AppSharedPref, nullable ones as they are,
        // replacing the previous session before MainActivity opens; prefKeyQBORealmId is left as
        // it was.
        saveUserTokenDetails(response.accessToken, response.refreshToken)
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsUserLoggedIn", true)
        AppSharedPref.setStringPreferences(this, "prefKeyUserType", response.userType)
        AppSharedPref.setStringPreferences(this, "prefKeyUserName", response.emailId)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompany", response.company)
        AppSharedPref.setIntPreferences(this, "prefKeyUserCompanyId", response.companyId)
        AppSharedPref.setStringPreferences(this, "prefKeyUserEmail", response.emailId)
        AppSharedPref.setIntPreferences(this, "prefKeyUserId", response.id)
        AppSharedPref.setStringPreferences(this, "prefKeyUserFirstName", response.firstName)
        AppSharedPref.setStringPreferences(this, "prefKeyUserLastName", response.lastName)
        AppSharedPref.setStringPreferences(this, "prefKeyUserSubscriptionType", response.subscriptionType)
        AppSharedPref.setStringPreferences(this, "prefKeyUserSubscriptionExpiryDate", response.subscriptionExpiryDate)
        AppSharedPref.setIntPreferences(this, "prefKeyUserSubscriptionGracePeriod", response.gracePeriod)
        AppSharedPref.setStringPreferences(this, "prefKeyUserEmailInAddress", response.emailInAddress)
        AppSharedPref.setBooleanPreferences(this, "prefKeyUserAuthorizedWithFreshBooks", response.isFreshbookAuthorize)
        AppSharedPref.setStringPreferences(this, "prefKeySelectedFreshBooksBusinessName", response.selectedFreshBooksBusinessName)
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsPartnerPracticeAccount", response.isPartnerPracticeAccount)
        AppSharedPref.setBooleanPreferences(this, "prefKeyCanPushFreshbooksBill", response.canPushFreshBooksBill)
        AppSharedPref.setStringPreferences(this, "prefKeyIntegrationWith", response.integrationWith)
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsQBOConnected", response.isQuickBooksConnected)
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsIntegrationSoftwareConnected", response.isIntegrationSoftwareConnected)
        AppSharedPref.setStringPreferences(this, "quickBooksOnlineRegion", response.quickBooksOnlineRegion)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompanyDefaultCurrency", response.mmcDefaultCurrency)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompanyDefaultSymbol", response.mmcDefaultCurrencySymbol)
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsLineItemProcess", response.isLineItemProcess)
        goToMain()
    }

    /** Stores the session for the company picked after the sign-in, as the email login does. */
    private fun saveCompanyDetailsAndGo(company: GetCompanyDetailsByEmailIdResponse, userDetail: GetUserDetailByEmailIdCompanyIdResponse?) {
        // Nullable company flags are written only when present, so a null keeps the stored value.
        // Strings and ids are passed as they come, so with a null userDetail the user fields
        // receive null.
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsUserLoggedIn", true)
        AppSharedPref.setStringPreferences(this, "prefKeyUserType", userDetail?.role)
        AppSharedPref.setStringPreferences(this, "prefKeyUserName", userDetail?.emailId)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompany", company.name)
        AppSharedPref.setIntPreferences(this, "prefKeyUserCompanyId", company.id)
        AppSharedPref.setStringPreferences(this, "prefKeyUserEmail", userDetail?.emailId)
        AppSharedPref.setIntPreferences(this, "prefKeyUserId", userDetail?.id)
        AppSharedPref.setStringPreferences(this, "prefKeyUserFirstName", userDetail?.firstName)
        AppSharedPref.setStringPreferences(this, "prefKeyUserLastName", userDetail?.lastName)
        AppSharedPref.setStringPreferences(this, "prefKeyUserSubscriptionType", company.subscriptionType)
        AppSharedPref.setStringPreferences(this, "prefKeyUserSubscriptionExpiryDate", company.subscriptionExpiryDate)
        AppSharedPref.setIntPreferences(this, "prefKeyUserSubscriptionGracePeriod", company.gracePeriod)
        AppSharedPref.setStringPreferences(this, "prefKeyUserEmailInAddress", userDetail?.emailInAddress)
        company.isFreshbookAuthorize?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyUserAuthorizedWithFreshBooks", it) }
        AppSharedPref.setStringPreferences(this, "prefKeySelectedFreshBooksBusinessName", company.selectedFreshBooksBusinessName)
        company.isPartnerPracticeAccount?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyIsPartnerPracticeAccount", it) }
        company.canPushFreshBooksBill?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyCanPushFreshbooksBill", it) }
        AppSharedPref.setStringPreferences(this, "prefKeyIntegrationWith", company.integrationWith)
        company.isQuickBooksConnected?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyIsQBOConnected", it) }
        // The company's selected account id replaces any realm id stored during the QuickBooks
        // sign-in.
        AppSharedPref.setStringPreferences(this, "prefKeyQBORealmId", company.selectedAccountId)
        company.isIntegrationSoftwareConnected?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyIsIntegrationSoftwareConnected", it) }
        AppSharedPref.setStringPreferences(this, "quickBooksOnlineRegion", company.quickBooksOnlineRegion)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompanyDefaultCurrency", company.mmcDefaultCurrency)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompanyDefaultSymbol", company.mmcDefaultCurrencySymbol)
        company.isLineItemProcess?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyIsLineItemProcess", it) }
        goToMain()
    }

    /**
     * NEW_TASK together with CLEAR_TASK drops every activity of the task, so Back from
     * MainActivity cannot return to the sign-in screens; classFrom tells MainActivity where the
     * user came from.
     */
    private fun goToMain() {
        startActivity(
            Intent(mContext, MainActivity::class.java)
                .putExtra("classFrom", "FreshBooksLoginActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }
}
