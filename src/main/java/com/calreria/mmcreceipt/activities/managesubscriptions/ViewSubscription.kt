/*
 * Shows the signed-in user's subscription details and keeps a local copy of free-trial data for
 * offline use. After the view is inflated, the text views are bound and a Retrofit request runs
 * with the cached email and company id. The response fills in either a free-trial message or a
 * paid-plan table, and the free-trial path writes type, expiry and grace period to shared
 * preferences. When offline, those cached values are read back to decide whether to open
 * SubscriptionExpireActivity or to work out how many days are left.
 */
package com.calreria.mmcreceipt.activities.managesubscriptions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.SubscriptionExpireActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.SubscriptionModelResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Argument keys read in onCreate. They must match the keys used when the fragment's arguments
 * bundle is built.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ViewSubscription : Fragment() {
    private lateinit var main_layout: TableLayout
    private lateinit var tv_msg: TextView
    private lateinit var tv_header: TextView
    private lateinit var tv_amount: TextView
    private lateinit var tv_status: TextView
    /**
     * Always prints two decimal places and at least one integer digit, so an amount of 0.5 is
     * shown as "0.50" and 12 as "12.00".
     */
    private val df = DecimalFormat("0.00")
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Copies the arguments only when a bundle was supplied, so param1 and param2 stay null for a
     * fragment created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_view_subscription, container, false)
        // The views must be bound before the request starts, because the response callback writes
        // to the lateinit fields set there.
        initFragView(view)
        return view
    }

    private fun initFragView(root: View?) {
        // The !! throws NullPointerException if the root is null or the layout lacks this id, so
        // every id looked up here must exist in fragment_view_subscription.
        main_layout = root?.findViewById<TableLayout>(R.id.main_layout)!!
        tv_msg = root?.findViewById<TextView>(R.id.tv_msg)!!
        tv_header = root?.findViewById<TextView>(R.id.tv_header)!!
        tv_amount = root?.findViewById<TextView>(R.id.tv_amount)!!
        tv_status = root?.findViewById<TextView>(R.id.tv_status)!!
        getSubscriptionInfo()
    }

    fun getSubscriptionInfo() {
        var userType = AppSharedPref.getStringPreferences(
            requireActivity() as Context,
            "prefKeyUserType"
        )
        // The connectivity check picks the path: a live request when online, or only the cached
        // free-trial preferences when offline.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                var user_id =
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                var user_email = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserEmail"
                )
                // The request is keyed by the cached email and company id. Both come from
                // preferences written elsewhere at sign-in.
                var call: Call<SubscriptionModelResponse> =
                    ApiConnection.getSubscriptionInfo(user_email, user_id)
                // Retrofit runs the call in the background and by default delivers these callbacks
                // on the Android main thread, so touching views here is allowed.
                call.enqueue(object : Callback<SubscriptionModelResponse?> {
                    override fun onResponse(
                        call: Call<SubscriptionModelResponse?>,
                        response: Response<SubscriptionModelResponse?>
                    ) {
                        println(
                            "MMC Receipt getSubscriptionInfo success " + Gson().toJson(response.body())
                                .toString() + "\n" + response.body().toString()
                        )
                        // The fragment's view is null once it has been destroyed. Returning here
                        // stops the findViewById(...)!! lookups below from throwing when a late
                        // response arrives.
                        if (view == null) return
                        // Only status 200 with a non-null body updates the screen. Any other code
                        // leaves the layout as it was inflated.
                        if (response.code() == 200) {
                            var subscriptionModelResponse: SubscriptionModelResponse? = response.body()
                            if (subscriptionModelResponse != null) {
                                // Comparing with true sends a null isFreeTrial to the paid-plan
                                // branch.
                                if (subscriptionModelResponse.isFreeTrial == true) {
                                    main_layout.visibility = View.GONE
                                    tv_msg.visibility = View.VISIBLE
                                    tv_header.visibility = View.GONE
                                    var sType = subscriptionModelResponse.subscriptionType
                                    view?.findViewById<TextView>(R.id.tv_subscription_plan)!!.text =
                                        subscriptionModelResponse.subscriptionType
                                    var noOfDays = subscriptionModelResponse.noOfDays
                                    view?.findViewById<TextView>(R.id.tv_start_date)!!.text =
                                        ProjectUtils.changeStringDateFormatWithLocale(
                                            subscriptionModelResponse.subscriptionCreatedDate,
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            "MMM dd, yyyy h:mm a"
                                        )
                                            .toString().trim()
                                    view?.findViewById<TextView>(R.id.tv_expiry_date)!!.text =
                                        ProjectUtils.changeStringDateFormatWithLocale(
                                            subscriptionModelResponse.subscriptionExpiryDate,
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            "MMM dd, yyyy h:mm a"
                                        )
                                            .toString().trim()
                                    var subscriptionExpiryDate =
                                        subscriptionModelResponse.subscriptionExpiryDate
                                    // requireContext throws IllegalStateException when the
                                    // fragment is detached, so the preference writes are skipped
                                    // in that case.
                                    if (context != null) {

                                        // These three cached values are what the offline branch of
                                        // this method reads back later.
                                        AppSharedPref.setStringPreferences(
                                            requireContext(),
                                            "prefKeyUserSubscriptionType",
                                            subscriptionModelResponse.subscriptionType
                                        )
                                        AppSharedPref.setStringPreferences(
                                            requireContext(),
                                            "prefKeyUserSubscriptionExpiryDate",
                                            subscriptionModelResponse.subscriptionExpiryDate
                                        )
                                        AppSharedPref.setIntPreferences(
                                            requireContext(),
                                            "prefKeyUserSubscriptionGracePeriod",
                                            subscriptionModelResponse.gracePeriod
                                        )
                                    }
                                    // The date ProjectUtils.addDaysToDate builds from the expiry
                                    // string and the grace period marks the real end of access.
                                    var expireDate = ProjectUtils.addDaysToDate(
                                        subscriptionExpiryDate,
                                        subscriptionModelResponse.gracePeriod
                                    )

                                    // Both sides are epoch milliseconds, so an end date equal to
                                    // now still counts as not expired.
                                    if (expireDate.getTime() >= Date().time) {
                                        var diffInHours: Double
                                        // Any value other than the string "0", including null,
                                        // only re-sets the plan text. Exactly "0" goes on to the
                                        // day count.
                                        if (noOfDays != "0") {
                                            view?.findViewById<TextView>(R.id.tv_subscription_plan)!!.text =
                                                sType
                                        } else {
                                            // The count works in whole units by integer division,
                                            // then rounds up. With 50 hours left, 50/24.0 = 2.08
                                            // gives 3. With 5 hours left it gives 1. With exactly
                                            // 0 ms left it gives 0.
                                            val currentDate = Date()
                                            val diff = expireDate.time - currentDate.time

                                            val seconds =
                                                diff / 1000
                                            val minutes =
                                                seconds / 60
                                            val hours = minutes / 60
                                            val days = hours % 24
                                            // remaining days including the grace period, rounded up
                                            diffInHours =
                                                Math.ceil(if (hours < 24) (if (minutes > 0 || seconds > 0) 1.0 else 0.0) else hours.toDouble() / 24)
                                        }
                                    }

                                } else {
                                    // The paid path shows the header and details table. The msg
                                    // view keeps whatever visibility the layout gave it.
                                    tv_header.visibility = View.VISIBLE
                                    main_layout.visibility = View.VISIBLE
                                    var sType = subscriptionModelResponse.subscriptionType
                                    view?.findViewById<TextView>(R.id.tv_subscription_plan)!!.text =
                                        subscriptionModelResponse.subscriptionType

                                    // When there is no amount, tv_amount keeps its layout text.
                                    // Otherwise it shows the currency, a space, and the amount
                                    // with two decimals, such as "USD 9.50".
                                    if (subscriptionModelResponse.subscriptionAmount != null) {
                                        tv_amount.text =
                                            subscriptionModelResponse.subscriptionCurrency + " " + df.format(
                                                subscriptionModelResponse.subscriptionAmount
                                            )
                                    }

                                    // The match is exact and case-sensitive. "active" or a null
                                    // status takes the red branch.
                                    if (subscriptionModelResponse.subscriptionStatus.equals("ACTIVE")) {
                                        tv_status.text =
                                            subscriptionModelResponse.subscriptionStatus
                                        tv_status.setTextColor(resources.getColor(R.color.colorLightGreen))
                                    } else {
                                        tv_status.text =
                                            subscriptionModelResponse.subscriptionStatus
                                        tv_status.setTextColor(resources.getColor(R.color.colorRed))
                                    }

                                    var noOfDays =  subscriptionModelResponse.noOfDays
                                    view?.findViewById<TextView>(R.id.tv_start_date)!!.text =
                                        ProjectUtils.changeStringDateFormatWithLocale(
                                            subscriptionModelResponse.subscriptionCreatedDate,
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            "MMM dd, yyyy h:mm a"
                                        )
                                            .toString().trim()
                                    view?.findViewById<TextView>(R.id.tv_expiry_date)!!.text =
                                        ProjectUtils.changeStringDateFormatWithLocale(
                                            subscriptionModelResponse.subscriptionExpiryDate,
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            "MMM dd, yyyy h:mm a"
                                        )
                                            .toString().trim()
                                }
                            }
                        }
                    }

                    // Covers transport failures such as no connection or a parse error. HTTP error
                    // codes arrive in onResponse instead. The dialog is shown only while a context
                    // is attached.
                    override fun onFailure(call: Call<SubscriptionModelResponse?>, t: Throwable) {
                        println("MMC Receipt getSubscriptionInfo error " + t.message)
                        context?.let {
                            DialogUtil.showOkButtonDialog(
                                it,
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    }
                })
            } catch (e: Exception) {
                // Only exceptions thrown while reading preferences or building and enqueueing the
                // call land here. Errors in the callbacks happen later and are not caught by this
                // block.
                e.printStackTrace()
            }
        } else {
            // Offline, nothing is drawn from the server. Only the cached free-trial data decides
            // what happens next.
            if (context != null) {

                // The cached type must equal "Free Trial" exactly. A paid subscription, or no
                // cached type, does nothing offline.
                if (AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserSubscriptionType"
                    ).equals("Free Trial")
                ) {
                    // An empty or missing cached expiry skips the offline check entirely.
                    if (!TextUtils.isEmpty(
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserSubscriptionExpiryDate"
                            )
                        )
                    ) {
                        var sType = AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserSubscriptionType"
                        )
                        var subscriptionExpiryDate = AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserSubscriptionExpiryDate"
                        )
                        // This is the same end-of-access date the online branch computes, now
                        // rebuilt from the cached expiry and grace period.
                        var expireDate = ProjectUtils.addDaysToDate(
                            subscriptionExpiryDate,
                            AppSharedPref.getIntPreferences(
                                requireContext(),
                                "prefKeyUserSubscriptionGracePeriod"
                            )
                        )
                        // Once the grace period has passed, the expiry screen is opened on top of
                        // the current activity.
                        if (expireDate.getTime() < Date().time) {
                            startActivity(
                                Intent(
                                    requireActivity(),
                                    SubscriptionExpireActivity::class.java
                                )
                            )
                        } else {

                            // Starts at 1.0 and is replaced by one of the two counts below.
                            var diffInHours = 1.0
                            // Parses with the device's default locale and time zone. A string that
                            // does not match the pattern makes parse throw ParseException, and
                            // this offline branch does not catch it.
                            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            val startDate = simpleDateFormat.parse(subscriptionExpiryDate)
                            val currentDate = Date()
                            // A positive result means the plain expiry date is still ahead, so
                            // days are counted up to that date rather than to the end of the grace
                            // period.
                            if (startDate.compareTo(currentDate) > 0) {
                                val diff = startDate.time - currentDate.time
                                val seconds = diff / 1000
                                val minutes = seconds / 60
                                val hours = minutes / 60
                                val days = hours % 24
                                // For example, 30 hours until expiry gives 30/24.0 = 1.25, which
                                // rounds up to 2.
                                diffInHours = Math.ceil(if (hours < 24) (if (minutes > 0 || seconds > 0) 1.0 else 0.0) else hours.toDouble() / 24)
                            } else {
                                // still within the grace period
                                val diff = expireDate.time - currentDate.time
                                // Here the expiry has passed but the grace period has not. For
                                // example, 20 hours left until the grace period ends is under 24,
                                // so the count is 1.
                                val seconds = diff / 1000
                                val minutes = seconds / 60
                                val hours = minutes / 60
                                val days = hours % 24
                                diffInHours = Math.ceil(if (hours < 24) (if (minutes > 0 || seconds > 0) 1.0 else 0.0) else hours.toDouble() / 24)
                                println("days" + diffInHours)
                                diffInHours = Math.ceil(diffInHours)
                            }


                        }
                    }
                }
            }
        }



    }
}
