/*
 * Collects a new user's position, address, city, state, zip, country and phone, checks them, and
 * saves them with one Retrofit call before going to MainActivity. onCreate routes the save icon
 * and the skip text to onClick, which either runs saveUserDetails or goes straight to
 * MainActivity. saveUserDetails stops at the first empty field. When every field is filled and the
 * device is online, it builds a SaveUserDetailRequest from the fields, the launching intent's name
 * extras and the stored user name, shows a progress dialog and enqueues the call. The callbacks
 * hide the progress, then either navigate on success or show a dialog.
 */
package com.calreria.mmcreceipt.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.SaveUserDetailRequest
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveUserDetailsActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because requesting a window feature after content
        // has been added throws an AndroidRuntimeException.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.fragment_save_user_detail)
        // Both views share this activity as their listener, so onClick tells them apart by view
        // id.
        findViewById<ImageView>(R.id.save_user_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.skip_tv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.save_user_iv -> {
                saveUserDetails()
            }

            R.id.skip_tv -> {
                // Skip sends the same classFrom extra as a successful save, the last sign-up step's,
                // for which MainActivity shows the welcome popup. finish() drops this
                // screen from the back stack, so Back does not return here.
                startActivity(
                    Intent(this@SaveUserDetailsActivity, MainActivity::class.java).putExtra(
                        "classFrom",
                        "SignUpActivity3"
                    )
                )
                finish()
            }
        }
    }

    private fun saveUserDetails() {
        // Fields are checked from top to bottom and only the first empty one is flagged; the rest
        // are checked on the next tap. Trimming makes blank input fail too: a position of three
        // spaces trims to "" and stops here, even if later fields are also empty.
        if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.position_et).text.toString().trim())) {
            findViewById<TextInputEditText>(R.id.position_et).requestFocus()
            findViewById<TextInputEditText>(R.id.position_et).isCursorVisible = true
            // The error text is shown on the field itself, and no request is made while any field
            // fails.
            findViewById<TextInputEditText>(R.id.position_et).error =
                getString(R.string.error_position)
        } else if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.address_et).text.toString().trim())) {
            findViewById<TextInputEditText>(R.id.address_et).requestFocus()
            findViewById<TextInputEditText>(R.id.address_et).isCursorVisible = true
            findViewById<TextInputEditText>(R.id.address_et).error =
                getString(R.string.error_address)
        } else if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.city_et).text.toString().trim())) {
            findViewById<TextInputEditText>(R.id.city_et).requestFocus()
            findViewById<TextInputEditText>(R.id.city_et).isCursorVisible = true
            findViewById<TextInputEditText>(R.id.city_et).error =
                getString(R.string.error_city)
        } else if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.state_et).text.toString().trim())) {
            findViewById<TextInputEditText>(R.id.state_et).requestFocus()
            findViewById<TextInputEditText>(R.id.state_et).isCursorVisible = true
            findViewById<TextInputEditText>(R.id.state_et).error =
                getString(R.string.error_state)
        } else if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.zip_et).text.toString().trim())) {
            findViewById<TextInputEditText>(R.id.zip_et).requestFocus()
            findViewById<TextInputEditText>(R.id.zip_et).isCursorVisible = true
            findViewById<TextInputEditText>(R.id.zip_et).error =
                getString(R.string.error_zip)
        } else if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.country_et).text.toString().trim())) {
            findViewById<TextInputEditText>(R.id.country_et).requestFocus()
            findViewById<TextInputEditText>(R.id.country_et).isCursorVisible = true
            findViewById<TextInputEditText>(R.id.country_et).error =
                getString(R.string.error_country)
        } else if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.phone_et).text.toString().trim())) {
            findViewById<TextInputEditText>(R.id.phone_et).requestFocus()
            findViewById<TextInputEditText>(R.id.phone_et).isCursorVisible = true
            findViewById<TextInputEditText>(R.id.phone_et).error =
                getString(R.string.error_mobile)
        } else {
            // Connectivity is checked only after validation, so an offline user still sees field
            // errors first. When offline, no request is built.
            if (NetworkUtil.isOnline(this)) {
                // This try covers only building and enqueuing the call. The callbacks run later,
                // outside it, so exceptions thrown inside them are not caught here.
                try {
                    val request = SaveUserDetailRequest()
                    // extras is null when the launching intent carried none, and then both names
                    // stay null in the request.
                    request.firstName = intent.extras?.getString("userFirstname")
                    request.lastName = intent.extras?.getString("userLastName")
                    // The same stored preference fills emailId, createdBy and assignTo, so the
                    // user is recorded as both creator and assignee of their own details.
                    request.emailId =
                        AppSharedPref.getStringPreferences(
                            this,
                            "prefKeyUserName"
                        )
                    // Each value is trimmed exactly as in validation, so the sent value has no
                    // leading or trailing spaces and is never empty.
                    request.position = findViewById<TextInputEditText>(R.id.position_et)
                        .text.toString().trim()
                    request.address = findViewById<TextInputEditText>(R.id.address_et)
                        .text.toString().trim()
                    request.city = findViewById<TextInputEditText>(R.id.city_et)
                        .text.toString().trim()
                    request.state = findViewById<TextInputEditText>(R.id.state_et)
                        .text.toString().trim()
                    request.zip = findViewById<TextInputEditText>(R.id.zip_et)
                        .text.toString().trim()
                    request.country = findViewById<TextInputEditText>(R.id.country_et)
                        .text.toString().trim()
                    request.phoneNumber = findViewById<TextInputEditText>(R.id.phone_et)
                        .text.toString().trim()
                    request.createdBy =
                        AppSharedPref.getStringPreferences(
                            this,
                            "prefKeyUserName"
                        )
                    request.assignTo =
                        AppSharedPref.getStringPreferences(
                            this,
                            "prefKeyUserName"
                        )
                    val call: Call<SignupLoginResponse?> = ApiConnection.saveUserDetails(request) as Call<SignupLoginResponse?>
                    // The progress dialog is shown before enqueue so it is up when the request
                    // starts; both callbacks hide it.
                    DialogUtil.showProgress(this)
                    // enqueue returns at once. Retrofit on Android delivers onResponse and
                    // onFailure on the main thread, so the callbacks can update views and start
                    // activities.
                    call.enqueue(object : Callback<SignupLoginResponse?> {
                        override fun onResponse(
                            call: Call<SignupLoginResponse?>,
                            response: Response<SignupLoginResponse?>
                        ) {
                            // Gson turns a null body into the text null, so this log line also
                            // runs for error responses.
                            System.out.println("MMC Receipt InviteMember success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                            DialogUtil.hideProgress(this@SaveUserDetailsActivity)
                            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            // Only status 200 is handled here. Any other code, such as 500, ends
                            // with the progress hidden and no message shown.
                            if (response.code() == 200) {
                                val saveUserDetailResponse: SignupLoginResponse? = response.body()
                                // A null body or a null success flag is not equal to true, so it
                                // takes the dialog branch, where message is read null-safely.
                                if (saveUserDetailResponse?.success == true) {
                                    ProjectUtils.showToast(
                                        this@SaveUserDetailsActivity,
                                        saveUserDetailResponse.message
                                    )

                                    // This is the same navigation as Skip, reached only after the
                                    // server reports success.
                                    startActivity(
                                        Intent(
                                            this@SaveUserDetailsActivity,
                                            MainActivity::class.java
                                        ).putExtra("classFrom", "SignUpActivity3")
                                    )
                                    finish()
                                } else {
                                    // The dialog has an empty title and shows the server's
                                    // message, which may be null.
                                    DialogUtil.showOkButtonDialog(
                                        this@SaveUserDetailsActivity,
                                        "",
                                        saveUserDetailResponse?.message
                                    )
                                }
                            }
                        }

                        // This runs when no HTTP response arrives or the body cannot be converted,
                        // and the user gets the generic error dialog.
                        override fun onFailure(call: Call<SignupLoginResponse?>, t: Throwable) {
                            DialogUtil.hideProgress(this@SaveUserDetailsActivity)
                            System.out.println("MMC Receipt InviteMember error " + t.message)
                            DialogUtil.showOkButtonDialog(
                                this@SaveUserDetailsActivity,
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                } catch (e: Exception) {
                    // An exception here is only printed as a stack trace, and the user sees no
                    // dialog.
                    e.printStackTrace()
                }
            } else {
                //Show net not found warning
                DialogUtil.showOkButtonDialog(
                    this,
                    getString(R.string.msg_net_not_found_title),
                    getString(
                        R.string.msg_net_not_found_message
                    )
                )
            }
        }
    }
}
