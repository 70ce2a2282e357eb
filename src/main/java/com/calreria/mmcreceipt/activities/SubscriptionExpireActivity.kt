/*
 * Shows a subscription-expired screen whose content depends on whether the stored user type is
 * owner. For an owner, onCreate hides the go-ahead image and turns "Buy Now" and "Login" in the
 * message into links. The first link opens the subscription URL and the second logs out. For
 * anyone else, it shows the go-ahead image and an expired message. onClick repeats the same owner
 * check, and cancel always logs out. When onActivityResult sees request code 108, the screen sends
 * a local "subscriptionStatusIntent" broadcast and closes.
 */
package com.calreria.mmcreceipt.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.pushnotification.NotificationSettings
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType

class SubscriptionExpireActivity : Activity(), View.OnClickListener {

    /**
     * Refers to the same go_ahead_iv view that onCreate looks up again by id further down.
     */
    private lateinit var btnSusbscription: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expire_subscription)
        btnSusbscription = findViewById(R.id.go_ahead_iv)
        btnSusbscription.setOnClickListener(this)
        findViewById<TextView>(R.id.cancel_tv).setOnClickListener(this)


        // A null or empty stored type goes to the else branch; otherwise the match ignores case,
        // so any casing of the owner value counts.
        if (!TextUtils.isEmpty(AppSharedPref.getStringPreferences(this,"prefKeyUserType")) && UserType.OWNER.userType.equals(AppSharedPref.getStringPreferences(this,"prefKeyUserType"),true) ){
            findViewById<TextView>(R.id.tv_buy_now_msg).text = getString(R.string.msg_buy_now_new)
            findViewById<ImageView>(R.id.go_ahead_iv).visibility = View.GONE
            val tv = findViewById<TextView>(R.id.tv_buy_now_msg)
            ProjectUtils.makeLinks(tv,Pair("Buy Now",View.OnClickListener { ProjectUtils.openSubscriptionUrl(this,this) }),Pair("Login",View.OnClickListener { logoutUser() }))
        }else{
            findViewById<TextView>(R.id.tv_buy_now_msg).text = getString(R.string.msg_owner_sub_expired)
            findViewById<ImageView>(R.id.go_ahead_iv).visibility = View.VISIBLE
        }
    }

    /**
     * Skipping the base implementation means a touch outside a dialog-styled window does not
     * finish this activity.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
//        #################    Prevent cancel selection of screen   #####################
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super already finishes this activity; finishAffinity also closes the activities beneath
        // it in the task, so back leaves the app instead of returning to an earlier screen.
        finishAffinity()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.go_ahead_iv ->{
                // The same owner test as in onCreate, reread at click time: owners go to the
                // subscription URL and every other user type is logged out.
                if (!TextUtils.isEmpty(AppSharedPref.getStringPreferences(this,"prefKeyUserType")) && UserType.OWNER.userType.equals(AppSharedPref.getStringPreferences(this,"prefKeyUserType"),true) ){
                    ProjectUtils.openSubscriptionUrl(this,this)
                }else{
                    logoutUser()
                }



            }

            R.id.cancel_tv ->{
                logoutUser()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        println("onActivityResult onNewIntent" + data + requestCode + resultCode)
        // Only the request code is checked; any result code, including a cancel, triggers the
        // broadcast and closes this screen.
        if (requestCode == 108) {

            val intent = Intent("subscriptionStatusIntent")
            // A LocalBroadcastManager broadcast reaches only receivers registered in this app's
            // process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            finish()
        }
    }

    private fun logoutUser() {
        AppSharedPref.setBooleanPreferences(this,"prefKeyIsUserLoggedIn",false)
        AppSharedPref.setStringPreferences(this,"prefKeyUserLoginAccessToken","")
        AppSharedPref.setStringPreferences(this,"prefKeyUserLoginRefreshToken","")
        AppSharedPref.setStringPreferences(this,"prefKeyUserType","")
        AppSharedPref.setStringPreferences(this,"prefKeyUserName","")

        // The saved user name and password survive logout only when the remember flag is true.
        if(!AppSharedPref.getBooleanPreferences(this,"prefKeyIsRemember")) {
            AppSharedPref.setStringPreferences(this,"prefKeyRememberMeUserName","")
            AppSharedPref.setStringPreferences(this,"prefKeyRememberMePassword","")
        }

        AppSharedPref.setStringPreferences(this,"prefKeyUserCompany","")
        // Numeric ids reset to -1 and the grace period to 0, instead of the empty string used for
        // text values.
        AppSharedPref.setIntPreferences(this,"prefKeyUserCompanyId",-1)
        AppSharedPref.setStringPreferences(this,"prefKeyUserEmail","")
        AppSharedPref.setIntPreferences(this,"prefKeyUserId", -1)
        AppSharedPref.setStringPreferences(this,"prefKeyUserFirstName","")
        AppSharedPref.setStringPreferences(this,"prefKeyUserLastName","")
        AppSharedPref.setStringPreferences(this,"prefKeyUserSubscriptionType","")
        AppSharedPref.setStringPreferences(this,"prefKeyUserSubscriptionExpiryDate","")
        AppSharedPref.setIntPreferences(this,"prefKeyUserSubscriptionGracePeriod",0)
        AppSharedPref.setStringPreferences(this,"prefKeyUserEmailInAddress","")
        AppSharedPref.setBooleanPreferences(this,"prefKeyUserAuthorizedWithFreshBooks",false)
        AppSharedPref.setStringPreferences(this,"prefKeySelectedFreshBooksBusinessName","")
        AppSharedPref.setBooleanPreferences(this,"prefKeyIsPartnerPracticeAccount",false)
        AppSharedPref.setBooleanPreferences(this,"prefKeyCanPushFreshbooksBill",false)
        AppSharedPref.setStringPreferences(this,"prefKeyIntegrationWith","")
        // Notification unregistration runs while this activity is still alive, before the task is
        // cleared.
        NotificationSettings.unregisterFromNotificationHubs(this)
        // Clearing the activities first means back from LoginActivity cannot return to a screen of
        // the logged-out session.
        finishAffinity()
        startActivity(Intent(this, LoginActivity::class.java))
    }
}
