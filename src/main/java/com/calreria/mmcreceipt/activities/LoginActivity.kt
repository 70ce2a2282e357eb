/*
 * Drives sign-in for the app. It checks the email and password, posts them to the login endpoint,
 * and asks the user to pick a company when the account has more than one. The chosen company is
 * exchanged for a company-scoped identity token, and the user's details for that company are
 * fetched. Only after checks for an inactive user or a deleted company are the session values
 * written to shared preferences and MainActivity started. Each step starts inside the previous
 * Retrofit callback, so the order is loginUser, updateIdentityToken,
 * getUserDetailsByEmailIdCompanyId, an optional reinstateCompanyAccount, then
 * saveUserDetailsAndGo. A separate Google button signs in to Firebase with the Google ID token but
 * only ends in a Snackbar, and the reCAPTCHA button only prints the token it gets.
 */
package com.calreria.mmcreceipt.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.company_list.CompanyListTabDialog
import com.calreria.mmcreceipt.activities.ui.company_list.OnDialogListener
import com.calreria.mmcreceipt.adpter.CompanyListRVAdapter
import com.calreria.mmcreceipt.adpter.OnCompanyItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.model.GetUserDetailByEmailIdCompanyIdResponse
import com.calreria.mmcreceipt.model.LoginRequest
import com.calreria.mmcreceipt.model.SignupLoginResponseNew
import com.calreria.mmcreceipt.model.TokenIdentityModel
import com.calreria.mmcreceipt.model.TokenIdentityModelRes
import com.calreria.mmcreceipt.pushnotification.NotificationSettings
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is the click listener for its own views, and onClick dispatches on the view id.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned to this in initView and used for preferences, toasts and dialogs from inside
     * callbacks; it is lateinit, so reading it before initView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_login)

        Log.e("density","---"+resources.displayMetrics.density)

        // initView looks up views from activity_login, so it can only run after setContentView has
        // inflated that layout.
        initView()
    }

    /**
     * Both are lateinit and assigned in initView; onStart reads auth, which is safe in order
     * because onStart runs after onCreate has finished.
     */
    private lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient

    private fun initView() {
        mContext = this
        // Registers for push notifications on every launch of this screen; saveUserDetailsAndGo
        // registers again after a successful login.
        NotificationSettings.registerWithNotificationHubs(this)

        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // requestIdToken with the web client id makes the returned GoogleSignInAccount carry an ID
        // token, which firebaseAuthWithGoogle needs to build a Firebase credential.
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance()

        val pass: TextInputEditText = findViewById(R.id.pass_et)
        // Shows the password as masked dots; the text itself is read unchanged by loginUser and
        // rememberMe.
        pass.transformationMethod = PasswordTransformationMethod()
        val signup: TextView = findViewById(R.id.sign_up_tv)
        // onClick has no branch for sign_up_tv, so this listener does nothing for it; the way to
        // the sign-up screen is set up further down through ProjectUtils.makeLinks.
        signup.setOnClickListener(this)
        val login: ImageView = findViewById(R.id.sign_in_iv)
        login.setOnClickListener(this)
        val rm: SwitchCompat = findViewById(R.id.rm_switch)
        // onClick has no branch for rm_switch either; its checked state matters only when
        // rememberMe reads it at the end of a successful login.
        rm.setOnClickListener(this)
        val fp: TextView = findViewById(R.id.fp_tv)
        fp.setOnClickListener(this)


        //other login
        val rlOtherLogin: RelativeLayout = findViewById(R.id.rlOtherLogin)
        // Leads to SignUpWithOtherIntegrationActivity through the onClick branch, which tags the
        // intent with classFrom so that screen can tell where it was opened from.
        rlOtherLogin.setOnClickListener(this)

        //Google
        val googleLogin: SignInButton = findViewById(R.id.sign_in_button)
        googleLogin.setOnClickListener(this)

        //CaptchaLogin
        val btnverifyCaptcha: Button = findViewById(R.id.btnverifyCaptcha1)
        btnverifyCaptcha.setOnClickListener(this)


        val googleSignInButton: SignInButton = findViewById(R.id.sign_in_button)
        googleSignInButton.setSize(0)


        val tvSignUp: TextView = findViewById(R.id.sign_up_tv)
        // Passes the text "Sign Up" paired with a click action that opens SignUpActivity1.
        ProjectUtils.makeLinks(tvSignUp, Pair("Sign Up", View.OnClickListener {
            startActivity(Intent(this, SignUpActivity1::class.java))
        }))

        // Reads the flag and credentials that rememberMe wrote on an earlier successful login.
        val isRem = AppSharedPref.getBooleanPreferences(mContext, "prefKeyIsRemember")

        if (isRem) {
            val user = AppSharedPref.getStringPreferences(mContext, "prefKeyRememberMeUserName")
            val pass = AppSharedPref.getStringPreferences(mContext, "prefKeyRememberMePassword")

            // Fills the fields when either stored value is non-empty. When the flag is true but
            // both strings are empty, the fields and switch keep their layout defaults.
            if (!TextUtils.isEmpty(user) || !TextUtils.isEmpty(pass)) {
                email_et.setText(user)
                pass_et.setText(pass)
                rm_switch.isChecked = true
            }
        } else {
            // With no remember flag stored, the switch starts unchecked, so a login without
            // touching it clears any saved credentials in rememberMe.
            rm_switch.isChecked = false
        }
    }


    /**
     * Whenever a Firebase user exists, onStart signs it out and revokes Google access, so each
     * time this screen becomes visible it starts without a Firebase session.
     */
    override fun onStart() {
        super.onStart()
        // Sign out any previously signed-in Google user.
        if (auth.currentUser != null) {
            revokeAccess()
        }

    }

    override fun onClick(v: View?) {

        // v is nullable; a null view gives a null id, which matches no branch, and ids without a
        // branch are ignored.
        when (v?.getId()) {
            R.id.fp_tv -> startActivity(Intent(this, ForgotPasswordActivity::class.java))
            R.id.sign_in_iv -> loginUser()
            R.id.rlOtherLogin -> startActivity(
                Intent(this, SignUpWithOtherIntegrationActivity::class.java)
                    .putExtra("classFrom", "LoginActivity")
            )


            // Clears an existing Firebase session first, then launches the Google sign-in intent;
            // the result comes back in onActivityResult.
            R.id.sign_in_button -> {
                if (auth.currentUser != null) {
                    revokeAccess()
                }
                signIn()
            }

            R.id.btnverifyCaptcha1 -> {
                verifyGoogleReCAPTCHA()
            }
        }
    }


    /**
     * Requests a reCAPTCHA token from SafetyNet with the given site key. On success the token is
     * only printed, and nothing here sends it on or blocks login on it.
     */
    private fun verifyGoogleReCAPTCHA() {

        SafetyNet.getClient(this).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
            .addOnSuccessListener(this) { response ->
                println("token resultoutside" + response.getTokenResult())

                // getTokenResult returns the response token string that the second print shows
                // when it is non-empty.
                val userResponseToken = response.getTokenResult()

                if (userResponseToken!!.isNotEmpty()) {

                    println("token resultinside" + response.getTokenResult())

                }
            }
            .addOnFailureListener(this) { e ->
                if (e is ApiException) {
                    // An error occurred when communicating with the
                    // reCAPTCHA service.
                    val errorCode = e.statusCode
                    // An ApiException carries a status code, and CommonStatusCodes turns it into a
                    // readable name for the log; any other exception type is shown to the user as
                    // a Toast instead.
                    Log.d("TAG", "Error message: " + CommonStatusCodes.getStatusCodeString(errorCode))
                } else {
                    // A different, unknown type of error occurred.
                    Toast.makeText(this, "Error found is : " + e, Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Called only from saveUserDetailsAndGo, so credentials are stored or cleared only after the
     * whole login chain succeeds, not when the login call alone returns. Checked stores the
     * trimmed email and password with the flag; unchecked writes false and empty strings, which
     * initView then treats as nothing to restore.
     */
    private fun rememberMe() {
        if (rm_switch.isChecked) {
            AppSharedPref.setBooleanPreferences(mContext, "prefKeyIsRemember", true)
            AppSharedPref.setStringPreferences(mContext, "prefKeyRememberMeUserName", email_et.text.toString().trim())
            AppSharedPref.setStringPreferences(mContext, "prefKeyRememberMePassword", pass_et.text.toString().trim())
        } else {
            AppSharedPref.setBooleanPreferences(mContext, "prefKeyIsRemember", false)
            AppSharedPref.setStringPreferences(mContext, "prefKeyRememberMeUserName", "")
            AppSharedPref.setStringPreferences(mContext, "prefKeyRememberMePassword", "")
        }
    }

    /**
     * Validates in order: empty email, email pattern, then empty password. The first failure sets
     * an error on that field, focuses it and stops. For example, "a@b" with an empty password
     * shows only the invalid-email error, because Patterns.EMAIL_ADDRESS needs a dot in the domain
     * part. Both fields are trimmed, so a password of only spaces counts as empty.
     */
    private fun loginUser() {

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
        } else {
            // When offline, a dialog is shown and no request is built.
            if (NetworkUtil.isOnline(this)) {
                try {
                    val reqModel = LoginRequest()
                    // registrationId comes from the stored FCM token preference; tag and userName
                    // both carry the trimmed email.
                    reqModel.registrationId = AppSharedPref.getStringPreferences(this, "prefKeyFCMToken")
                    reqModel.tag = email_et.text.toString().trim()
                    reqModel.mobileDeviceType = "Android"
                    reqModel.appVersion = "3.1"
                    reqModel.userName = email_et.text.toString().trim()
                    reqModel.password = pass_et.text.toString().trim()
                    val loginCall = ApiConnection.loginNew(reqModel)
                    // The progress dialog is shown before enqueue and hidden at the top of both
                    // callbacks. A status other than 200 hides it and shows nothing else.
                    DialogUtil.showProgress(this)
                    loginCall.enqueue(object : Callback<SignupLoginResponseNew> {
                        override fun onResponse(call: Call<SignupLoginResponseNew>, response: Response<SignupLoginResponseNew>) {
                            println("MMC Receipt Login success " + response.code())
                            DialogUtil.hideProgress(this@LoginActivity)
                            if (response.code() == 200) {
                                val loginResponse = response.body()
                                if (loginResponse?.success == true) {
                                    // Stores the tokens from the login response at once;
                                    // updateIdentityToken overwrites them with company-scoped
                                    // tokens if its call succeeds.
                                    saveUserTokenDetails(loginResponse.accessToken, loginResponse.refreshToken)
                                    // Sorts companies by lower-cased name into a new list.
                                    // compareBy ranks null before any string, so names "beta",
                                    // "Alpha" and null come out as null, "Alpha", "beta".
                                    var companyList = loginResponse.companyList.sortedWith(compareBy<GetCompanyDetailsByEmailIdResponse> { it.name?.lowercase() }) as MutableList<GetCompanyDetailsByEmailIdResponse>
                                    // More than one company opens a picker, and a single company
                                    // goes straight to updateIdentityToken.
                                    if(companyList.size >1) {
                                        val partnerList = companyList.filter {
                                            it.isPartnerPracticeAccount == true
                                        }
                                        // The partner check only picks the dialog type: when any
                                        // company is a partner practice account, the full sorted
                                        // list, not just the partners, goes to
                                        // CompanyListTabDialog.
                                        if (partnerList.isNotEmpty()) {
                                            // show partner company dialog
                                            val dialog1 = CompanyListTabDialog(companyList, object : OnDialogListener {
                                                // The tab dialog reports the chosen company here,
                                                // and the chain goes on only through this callback.
                                                override fun onDialogClose(company: GetCompanyDetailsByEmailIdResponse, tabdialog: Dialog) {
                                                    updateIdentityToken(loginResponse, company)
                                                    tabdialog.dismiss()
                                                }
                                            })
                                            dialog1.show(supportFragmentManager, "MMCRECEIPT")

                                        } else {
                                            // show company list dialog single select
                                            val myDialog1 = Dialog(this@LoginActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                                            myDialog1.requestWindowFeature(1)
                                            myDialog1.setContentView(R.layout.layout_select_business)
                                            myDialog1.window?.setBackgroundDrawableResource(R.drawable.pop_corner)
                                            val business_members_rv = myDialog1.findViewById<RecyclerView>(R.id.business_members_rv)
                                            val adapter = CompanyListRVAdapter(this@LoginActivity, companyList,
                                                object : OnCompanyItemClickListener {
                                                    // Item taps are not acted on here; the choice is
                                                    // read from the adapter when Done is pressed.
                                                    override fun onCompanyItemClicked(company: GetCompanyDetailsByEmailIdResponse) {

                                                    }
                                                })
                                            business_members_rv.adapter = adapter
                                            business_members_rv.layoutManager = LinearLayoutManager(this@LoginActivity, RecyclerView.VERTICAL, false)
                                            val btnApply: TextView = myDialog1.findViewById(R.id.btn_done)
                                            val iv_close = myDialog1.findViewById<ImageView>(R.id.iv_close)
                                            myDialog1.setCancelable(true)
                                            // The back key cancels the picker but a touch outside
                                            // does not, and closing it either way stops the login
                                            // chain with no company chosen.
                                            myDialog1.setCanceledOnTouchOutside(false)
                                            myDialog1.show()
                                            myDialog1.setOnCancelListener {
                                                myDialog1.dismiss()
                                            }
                                            iv_close.setOnClickListener {
                                                myDialog1.dismiss()
                                                myDialog1.cancel()
                                            }
                                            btnApply.setOnClickListener {
                                                // The adapter reports -1 when nothing is selected;
                                                // any other value indexes the same companyList the
                                                // adapter was built with, so positions match the
                                                // rows shown.
                                                if (adapter.getSelectedCompanyPosition() != -1) {
                                                    updateIdentityToken(loginResponse, companyList[adapter.getSelectedCompanyPosition()])
                                                    myDialog1.dismiss()
                                                } else {
                                                    ProjectUtils.showToast(mContext, getString(R.string.error_select_company))
                                                }
                                            }
                                        }
                                    }else{
                                        updateIdentityToken(loginResponse,companyList[0])
                                    }

                                } else {
                                    // A 200 response with success not true shows the server's
                                    // message; a null body also lands here, with a null message.
                                    DialogUtil.showOkButtonDialog(this@LoginActivity, "", loginResponse?.message)
                                }
                            }
                        }

                        // Called for network or response-conversion failures; the progress dialog
                        // is hidden and a generic error dialog is shown.
                        override fun onFailure(call: Call<SignupLoginResponseNew>, t: Throwable) {
                            DialogUtil.hideProgress(this@LoginActivity)
                            println("MMC Receipt Login error " + t.message)
                            DialogUtil.showOkButtonDialog(this@LoginActivity, getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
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

    /**
     * Reached only from updateIdentityToken after the company-scoped tokens are saved. It looks up
     * the user by the login email and company.id, while updateIdentityToken uses
     * company.companyId.
     */
    private fun getUserDetailsByEmailIdCompanyId(loginResponse: SignupLoginResponseNew, company: GetCompanyDetailsByEmailIdResponse) {
        if (NetworkUtil.isOnline(this)) {
            try {
                val loginCall = ApiConnection.getUserDetailByEmailIdCompanyId(loginResponse.emailId, company.id)
                DialogUtil.showProgress(this)
                loginCall.enqueue(object : Callback<GetUserDetailByEmailIdCompanyIdResponse> {
                    override fun onResponse(call: Call<GetUserDetailByEmailIdCompanyIdResponse>, response: Response<GetUserDetailByEmailIdCompanyIdResponse>) {
                        println("MMC Receipt Login success " + response.body().toString())
                        DialogUtil.hideProgress(this@LoginActivity)
                        if (response.code() == 200) {
                            val userDetailByEmailIdCompanyIdResponse = response.body()
                            if (loginResponse.success == true) {

                                // Checks run in order. An inactive user stops here with a dialog.
                                // A deleted company gives an owner a yes/no offer to reinstate and
                                // any other role a message. Otherwise the session is saved. A null
                                // body skips the inactive check and passes null details onward.
                                if (userDetailByEmailIdCompanyIdResponse != null && !userDetailByEmailIdCompanyIdResponse.isActive) {
                                    DialogUtil.showOkButtonDialog(this@LoginActivity, "", getString(R.string.usertype_inactive_by_owner))
                                    return
                                }

                                if (company.isDeleted == true) {
                                    // ignoreCase is false, so the role must match
                                    // UserType.OWNER.userType exactly, including case.
                                    if (userDetailByEmailIdCompanyIdResponse?.role.equals(UserType.OWNER.userType, false)) {
                                        DialogUtil.showTwoButtonDialog(this@LoginActivity, "", getString(R.string.usertype_owner_unsubscribed),
                                            getString(R.string.yes), getString(R.string.no), object : DialogUtil.OnAlertOptionSelection {
                                                override fun onPositiveButtonSelected() {
                                                    // A Yes answer continues through
                                                    // reinstateCompanyAccount, which saves the session
                                                    // only if reinstatement succeeds.
                                                    reinstateCompanyAccount(loginResponse, company, userDetailByEmailIdCompanyIdResponse)
                                                }

                                                override fun onNegativeButtonSelected() {

                                                }
                                            })

                                    } else {
                                        DialogUtil.showOkButtonDialog(this@LoginActivity, "", getString(R.string.usertype_other_user_unsubscribed))
                                    }
                                } else {
                                    saveUserDetailsAndGo(loginResponse, company, userDetailByEmailIdCompanyIdResponse)
                                }
                            } else {
                                DialogUtil.showOkButtonDialog(this@LoginActivity, "", loginResponse.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<GetUserDetailByEmailIdCompanyIdResponse>, t: Throwable) {
                        DialogUtil.hideProgress(this@LoginActivity)
                        println("MMC Receipt Login error " + t.message)
                        DialogUtil.showOkButtonDialog(this@LoginActivity, getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            DialogUtil.showOkButtonDialog(this, getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Builds TokenIdentityModel from the selected company's emailId, companyId and role and asks
     * for an identity token. On a 200 with success true it stores the new tokens and moves on to
     * the user-details lookup. Any other response shows nothing and ends the chain, and no
     * progress dialog is shown for this call.
     */
    internal fun updateIdentityToken(loginResponse: SignupLoginResponseNew, company: GetCompanyDetailsByEmailIdResponse) {
        if (NetworkUtil.isOnline(mContext)) {
            try {
                val reqModel = TokenIdentityModel()
                reqModel.user = company.emailId
                reqModel.companyId = company.companyId
                reqModel.role = company.role

                val identityToken = ApiConnection.getIdentityToken(reqModel)
                identityToken.enqueue(object : Callback<FreshBooksGenricResponse<TokenIdentityModelRes>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<TokenIdentityModelRes>>, response: Response<FreshBooksGenricResponse<TokenIdentityModelRes>>) {
                        // The body carries access and refresh tokens, so only the status is logged.
                        println("MMC Receipt updateIdentityToken successsss " + response.code())

                        if (response.code() == 200) {
                            val tokenIdentityModelRes = response.body()
                            if (tokenIdentityModelRes?.success == true) {
                                saveUserTokenDetails(tokenIdentityModelRes.data?.accessToken, tokenIdentityModelRes.data?.refreshToken)

                                getUserDetailsByEmailIdCompanyId(loginResponse, company)
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<TokenIdentityModelRes>>, t: Throwable) {
                        println("MMC Receipt updateIdentityToken error " + t.message)
                        // mContext is this activity, so the dialog attaches to the login screen
                        // like the other failure dialogs.
                        DialogUtil.showOkButtonDialog(mContext, getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(mContext, getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }


    /**
     * Reached only when an owner answers Yes for a deleted company. It calls
     * deleteOrReinstateAccount with false and company.id. A 200 with success true goes on to
     * saveUserDetailsAndGo with the details fetched earlier, and any other response stops
     * silently.
     */
    internal fun reinstateCompanyAccount(loginResponse: SignupLoginResponseNew, company: GetCompanyDetailsByEmailIdResponse, getUserDetailByEmailIdCompanyIdResponse: GetUserDetailByEmailIdCompanyIdResponse?) {
        if (NetworkUtil.isOnline(mContext)) {
            try {
                val reinstateCall = ApiConnection.deleteOrReinstateAccount(false, company.id)
                reinstateCall.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        println("MMC Receipt deleteOrReinstateCompanyAccount success " + Gson().toJson(response.body()) + "/n" + response.body().toString())

                        if (response.code() == 200) {
                            val baseResp = response.body()
                            if (baseResp?.success == true) {
                                saveUserDetailsAndGo(loginResponse, company, getUserDetailByEmailIdCompanyIdResponse)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        println("MMC Receipt deleteOrReinstateCompanyAccount error " + t.message)
                        DialogUtil.showOkButtonDialog(mContext, getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(mContext, getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }


    /**
     * Final step of the chain. It writes remember-me, the logged-in flag, and the user, company,
     * subscription, integration and currency values, then starts MainActivity. When the details
     * are null, their fields are passed as null. finish() removes this screen so Back from
     * MainActivity does not return to login.
     */
    private fun saveUserDetailsAndGo(loginResponse: SignupLoginResponseNew, company: GetCompanyDetailsByEmailIdResponse, getUserDetailByEmailIdCompanyIdResponse: GetUserDetailByEmailIdCompanyIdResponse?) {
        rememberMe()
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsUserLoggedIn", true)
        AppSharedPref.setStringPreferences(this, "prefKeyUserType", getUserDetailByEmailIdCompanyIdResponse?.role)
        AppSharedPref.setStringPreferences(this, "prefKeyUserName", getUserDetailByEmailIdCompanyIdResponse?.emailId)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompany", company.name)
        AppSharedPref.setIntPreferences(this, "prefKeyUserCompanyId", company.id)
        AppSharedPref.setStringPreferences(this, "prefKeyUserEmail", getUserDetailByEmailIdCompanyIdResponse?.emailId)
        AppSharedPref.setIntPreferences(this, "prefKeyUserId", getUserDetailByEmailIdCompanyIdResponse?.id)
        AppSharedPref.setStringPreferences(this, "prefKeyUserFirstName", getUserDetailByEmailIdCompanyIdResponse?.firstName)
        AppSharedPref.setStringPreferences(this, "prefKeyUserLastName", getUserDetailByEmailIdCompanyIdResponse?.lastName)
        AppSharedPref.setStringPreferences(this, "prefKeyUserSubscriptionType", company.subscriptionType)
        AppSharedPref.setStringPreferences(this, "prefKeyUserSubscriptionExpiryDate", company.subscriptionExpiryDate)
        AppSharedPref.setIntPreferences(this, "prefKeyUserSubscriptionGracePeriod", company.gracePeriod)
        AppSharedPref.setStringPreferences(this, "prefKeyUserEmailInAddress", getUserDetailByEmailIdCompanyIdResponse?.emailInAddress)
        // The let calls write a Boolean only when the company value is non-null, so a null leaves
        // whatever an earlier session stored under that key.
        company.isFreshbookAuthorize?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyUserAuthorizedWithFreshBooks", it) }

        AppSharedPref.setStringPreferences(this, "prefKeySelectedFreshBooksBusinessName", company.selectedFreshBooksBusinessName)
        company.isPartnerPracticeAccount?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyIsPartnerPracticeAccount", it) }
        company.canPushFreshBooksBill?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyCanPushFreshbooksBill", it) }
        company.isOnlyOCRAndStorage?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyCanPushFreshbooksBill", it) }

        AppSharedPref.setStringPreferences(this, "prefKeyIntegrationWith", company.integrationWith)
        company.isQuickBooksConnected?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyIsQBOConnected", it) }
        AppSharedPref.setStringPreferences(this, "prefKeyQBORealmId", company.selectedAccountId)
        AppSharedPref.setStringPreferences(this, "prefKeyRECKONAccountId", company.accountId)
        company.isIntegrationSoftwareConnected?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyIsIntegrationSoftwareConnected", it) }
        AppSharedPref.setStringPreferences(this, "quickBooksOnlineRegion", company.quickBooksOnlineRegion)

        AppSharedPref.setStringPreferences(this, "prefKeyUserCompanyDefaultCurrency", company.mmcDefaultCurrency)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompanyDefaultSymbol", company.mmcDefaultCurrencySymbol)
        // The connection secret comes from the login response, not from the selected company.
        AppSharedPref.setStringPreferences(this, "connectionSecret", loginResponse.connectionSecret)

        company.isLineItemProcess?.let { AppSharedPref.setBooleanPreferences(this, "prefKeyIsLineItemProcess", it) }
        // Registers for notifications again now that user and company values are stored.
        NotificationSettings.registerWithNotificationHubs(this)
        startActivity(Intent(mContext, MainActivity::class.java))
        finish()
    }

    /**
     * In a normal login this runs twice, after loginNew and after getIdentityToken, and the second
     * write replaces the first.
     */
    private fun saveUserTokenDetails(accessToken: String?, refreshToken: String?) {
        AppSharedPref.setStringPreferences(this, "prefKeyUserLoginAccessToken", accessToken)
        AppSharedPref.setStringPreferences(this, "prefKeyUserLoginRefreshToken", refreshToken)
    }





    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 9001 is the request code that signIn passes to startActivityForResult, so only the
        // Google sign-in result is handled here.
        if (requestCode == 9001) {
            // getResult with ApiException::class.java rethrows a failed sign-in as ApiException,
            // which the catch turns into the "Signed out" Snackbar.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)

                firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e)
                updateUI(null)
            }
        }
    }

    /**
     * Turns the Google ID token requested in initView into a Firebase credential; the access-token
     * argument is null. The progress dialog is hidden in the listener after either outcome.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.id!!)
        DialogUtil.showProgress(this)
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                // Sign in success, update UI with the signed-in user's information
                Log.d(TAG, "signInWithCredential:success")
                val user = auth.currentUser

                updateUI(user)
            } else {
                // If sign in fails, display a message to the user.
                Log.w(TAG, "signInWithCredential:failure", task.exception)
                // main_layout is the root view from activity_login that the Snackbars attach to.
                Snackbar.make(main_layout, "Authentication Failed.", Snackbar.LENGTH_SHORT).show()
                updateUI(null)
            }
            DialogUtil.hideProgress(this@LoginActivity)
        }
    }

    companion object {

        /**
         * The class's simple name, used as the log tag for the Google and Firebase sign-in
         * messages.
         */
        val TAG: String = LoginActivity::class.java.simpleName
    }


    /**
     * Opens the Google account picker configured in initView; the result returns through
     * onActivityResult with request code 9001.
     */
    private fun signIn() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, 9001)
    }

    private fun signOut() {
        // Firebase sign out
        auth.signOut()

        // Google sign out
        googleSignInClient.signOut().addOnCompleteListener(this) {
        }
    }

    /**
     * Firebase signOut takes effect at once, while the Google revoke runs asynchronously with an
     * empty listener, so callers carry on without waiting for it.
     */
    private fun revokeAccess() {
        // Firebase sign out
        auth.signOut()

        // Google revoke access
        googleSignInClient.revokeAccess().addOnCompleteListener(this) {
        }
    }

    /**
     * Only shows a Snackbar with the user's email or "Signed out"; nothing is stored and no screen
     * is opened.
     */
    private fun updateUI(user: FirebaseUser?) {

        if (user != null) {
            Snackbar.make(main_layout, "Welcome " + user.email, Snackbar.LENGTH_SHORT).show()
        } else {
            Snackbar.make(main_layout, "Signed out", Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onNewIntent(intent: Intent?)  {
        super.onNewIntent(intent)

        // Reads the code query parameter from the URI of a newly delivered intent; a missing
        // intent, URI or parameter gives null, which is printed as "null".
        val code = intent?.data?.getQueryParameter("code")
        print("zarmoney code  " + code)

    }

}
