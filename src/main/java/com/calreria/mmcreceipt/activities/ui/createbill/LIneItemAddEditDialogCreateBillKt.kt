/*
 * Fetches the pick lists for a bill line-item dialog from the backend: tax groups, classes,
 * tracking categories and classification categories, each requested for the company id stored in
 * shared preferences. Every function follows the same path: skip entirely when offline, enqueue a
 * Retrofit call, and on an HTTP 200 reply whose body reports success and status 200, clear and
 * refill a label list and a parallel object list, notify the adapter, then preselect the spinner
 * row that matches the line item. Several functions write into companion lists and adapters of
 * LIneItemAddEditDialogCreateBill, so those adapters must already be bound to the same list
 * instances. getMMCReckonTaxGroupApi chains into getReckonClassificationCategories once its reply
 * arrives.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.reckonClassificationAL
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.reckonClassificationAdapter
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.reckonClassificationResponseAL
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.xeroOptionAL
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.xeroOptionAL1
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.xeroOptionResponseAL
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.xeroOptionResponseAL1
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.xeroOptionlistAdapter
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.xeroOptionlistAdapter1
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill.Companion.xeroTaxFilter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.model.AllClass
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.Option
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.ReckonTaxGroup
import com.calreria.mmcreceipt.model.TrackingCategories
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.SearchableSpinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads tax groups through getReckonTaxGroupApi into the caller's label list and object list,
 * which stay index-aligned so spinner position n maps to reckonTaxResponseAL[n]. It then selects
 * the row whose name equals lineItem.taxGroupName. After any reply, including a non-200 one, it
 * starts getReckonClassificationCategories, which fills the option spinner inside dialogView. Both
 * list parameters are nullable, and each list operation is skipped for a null list. The adapter
 * must wrap reckonTaxAL for notifyDataSetChanged to show the new labels.
 */
fun getMMCReckonTaxGroupApi(
    dialogView: View,
    requireContext: Context,
    reckonTaxAL: java.util.ArrayList<String>?,
    reckonTaxResponseAL: java.util.ArrayList<ReckonTaxGroup>?,
    reckonTaxAdapter: ArrayAdapter<String>,
    lineItem: LineItem,
    lineItemTaxSpinner: Spinner

) {
    // When offline nothing is requested and nothing is chained, so the spinners keep whatever they
    // already show.
    if (NetworkUtil.isOnline(requireContext)) {

        // The try guards only the synchronous setup and the enqueue call; exceptions thrown later
        // inside onResponse are not caught here.
        try {
            // A missing company-id preference makes the !! throw a NullPointerException, which the
            // catch below absorbs, so no request is sent.
            val prefKeyUserCompanyId = AppSharedPref.getIntPreferences(
                requireContext,
                "prefKeyUserCompanyId"
            )!!

            // enqueue returns at once and the lists are only filled when the callback runs, so
            // callers cannot read the results right after this function returns.
            ApiConnection.getReckonTaxGroupApi(prefKeyUserCompanyId).enqueue(object :
                Callback<FreshBooksGenricResponse<List<ReckonTaxGroup>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<ReckonTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<ReckonTaxGroup>>>) {
                    println("MMC Receipt getMMCreckon Tax group api success ${Gson().toJson(response.body())}" + "/n" + response.body())
                    // Only HTTP 200 is processed; any other code leaves both lists untouched, but
                    // the classification request below still runs.
                    if (response.code() == 200) {
                        val genricResponse = response.body()

                        // The lists are emptied as soon as the status is 200, before the body
                        // checks, so a 200 reply that fails those checks leaves both lists empty
                        // without an adapter refresh.
                        reckonTaxAL?.clear()
                        reckonTaxResponseAL?.clear()

                        // The body must be present, carry success == true and also report
                        // statuscode 200; a null success counts as a failure.
                        if (genricResponse != null) {
                            if (genricResponse.success == true) {
                                if (genricResponse.statuscode == 200) {
                                    // Sorting lowercases each name, so case does not affect order,
                                    // and sortedBy places null names first. For example, names
                                    // "beta", "Alpha" and null come out as null, "Alpha", "beta".
                                    val reckonTaxResponse =
                                        genricResponse.data
                                    // sort  list items in  alphabetically order
                                    val listOfReckonTax =
                                        reckonTaxResponse?.sortedBy { it.name?.lowercase() }
                                    if (listOfReckonTax != null) {
                                        // An empty list gets no placeholder and no adapter
                                        // refresh, so the spinner keeps its old rows even though
                                        // the backing lists were just cleared.
                                        if (listOfReckonTax.size > 0) {
                                            // The placeholder goes in at index 0 of both lists
                                            // together, which keeps labels and objects aligned and
                                            // gives the spinner a "Select Tax" first row.
                                            reckonTaxAL?.add(0, "Select Tax")
                                            // The placeholder object's name is "NA", so a line
                                            // item whose taxGroupName is "NA" matches row 0 in the
                                            // selection loop below.
                                            reckonTaxResponseAL?.add(0,
                                                ReckonTaxGroup("0", "NA", 0.0, false, "")
                                            )
                                            // Labels and objects are appended in the same order; a
                                            // null name becomes the label text "null" through
                                            // toString.
                                            for (index in listOfReckonTax.indices) {
                                                reckonTaxAL?.add(
                                                    listOfReckonTax[index].name.toString()
                                                )
                                                reckonTaxResponseAL?.add(listOfReckonTax[index])
                                            }
                                            // The adapter is notified before the selection loop,
                                            // so the positions passed to setSelection already
                                            // exist in the spinner.
                                            reckonTaxAdapter.notifyDataSetChanged()
                                            if (reckonTaxResponseAL != null) {
                                                // The scan does not stop at the first hit, so the
                                                // last matching row wins. With sorted names "GST"
                                                // and "Input" the rows are "Select Tax", "GST",
                                                // "Input", and a taxGroupName of "Input" selects
                                                // position 2.
                                                for (x in 0 until reckonTaxResponseAL.size) {
                                                    Log.e("NUMBER", reckonTaxResponseAL[x].toString())
                                                    if (reckonTaxResponseAL[x].name == lineItem.taxGroupName) {
                                                        // The false argument makes the selection jump
                                                        // without animation; if no row matches, the spinner
                                                        // keeps its current position.
                                                        lineItemTaxSpinner!!.setSelection(x, false)

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs after every onResponse, whatever the status code, but not after
                    // onFailure, so the classification list is loaded only once the tax request
                    // completes with some HTTP reply.
                    getReckonClassificationCategories(requireContext, dialogView, lineItem)
                }

                // On a network or parsing failure only the message is printed: the lists keep
                // their previous contents and the classification request is not made.
                override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonTaxGroup>>>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}

//get MMC-> QBO-> Tax group
fun getMMCQBOTaxGroupApi(
    requireContext: Context,
    qboTaxAL: java.util.ArrayList<String>?,
    qboTaxResponseAL: java.util.ArrayList<QBOTaxGroup>?,
    qBoTaxAdapter: ArrayAdapter<String>,
    lineItem: LineItem,
    lineItemTaxSpinner: Spinner

) {
    // Like the Reckon tax loader but without a follow-up call. The true flag is passed straight to
    // getQBOTaxGroupApi, and the reply is turned into a "Select Tax" row plus tax groups sorted by
    // lowercased name.
    if (NetworkUtil.isOnline(requireContext)) {

        try {
            val prefKeyUserCompanyId = AppSharedPref.getIntPreferences(
                requireContext,
                "prefKeyUserCompanyId"
            )!!

            // The second argument is forwarded unchanged; this function always passes true.
            ApiConnection.getQBOTaxGroupApi(prefKeyUserCompanyId, true)
                .enqueue(object :
                    Callback<FreshBooksGenricResponse<List<QBOTaxGroup>>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<QBOTaxGroup>>>) {
                        println("MMC Receipt qbo Tax group api success ${Gson().toJson(response.body())}" + "/n" + response.body())
                        if (response.code() == 200) {
                            val genricResponse = response.body()

                            // Both lists are cleared on any HTTP 200 before the body is checked,
                            // so a failed body leaves them empty.
                            qboTaxAL?.clear()
                            qboTaxResponseAL?.clear()

                            if (genricResponse != null) {
                                if (genricResponse.success == true) {
                                    if (genricResponse.statuscode == 200) {
                                        val taxGroupList =
                                            genricResponse.data
                                        // sort  list items in  alphabetically order
                                        val listOfQboTax =
                                            taxGroupList?.sortedBy { it.name?.lowercase() }
                                        if (listOfQboTax != null) {
                                            // An empty result adds no placeholder and leaves the
                                            // adapter un-notified.
                                            if (listOfQboTax.size > 0) {
                                                qboTaxAL?.add(0, "Select Tax")
                                                // The index-0 placeholder keeps qboTaxAL and
                                                // qboTaxResponseAL index-aligned; its name "NA" is
                                                // what the selection loop compares.
                                                qboTaxResponseAL?.add(0,
                                                    QBOTaxGroup("0", "NA", "null", "", 0.0)
                                                )
                                                // Each label is the group name taken directly, and
                                                // the matching object goes to the same index of the
                                                // parallel list.
                                                for (index in listOfQboTax.indices) {
                                                    qboTaxAL?.add(
                                                        listOfQboTax[index].name
                                                    )
                                                    qboTaxResponseAL?.add(listOfQboTax[index])
                                                }
                                                // The adapter is refreshed before the selection so
                                                // the chosen position is valid.
                                                qBoTaxAdapter.notifyDataSetChanged()
                                                if (qboTaxResponseAL != null) {
                                                    // Matching uses the tax-group name, not an id. When
                                                    // two groups share a name, the later one in sorted
                                                    // order is selected.
                                                    for (x in 0 until qboTaxResponseAL.size) {
                                                        Log.e("NUMBER", qboTaxResponseAL[x].toString())
                                                        if (qboTaxResponseAL[x].name == lineItem.taxGroupName) {
                                                            lineItemTaxSpinner!!.setSelection(x, false)

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Failure only prints the message and the lists keep their earlier contents.
                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, t: Throwable) {
                        println("MMC Receipt QBO Tax group api error ${t.message}")
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}

//get MMC-> All Class
fun getMMCAllClassApi(
    requireContext: Context,
    allClassAL: java.util.ArrayList<String>?,
    allClassResponseAL: java.util.ArrayList<AllClass>?,
    catAdapter3: ArrayAdapter<String>,
    lineItem: LineItem,
    lineItemClassSpinner: Spinner

) {
    // Loads classes the same way, but matches a class by its fullyQualifiedName against
    // lineItem.class_2. The first row, "Select class", pairs with a placeholder AllClass so the
    // label and object lists stay aligned.
    if (NetworkUtil.isOnline(requireContext)) {

        try {
            val prefKeyUserCompanyId = AppSharedPref.getIntPreferences(
                requireContext,
                "prefKeyUserCompanyId"
            )!!

            // The request is asynchronous; the caller's lists and adapter are touched only inside
            // the callback.
            ApiConnection.getMMCGetAllClass(prefKeyUserCompanyId).enqueue(object :
                Callback<FreshBooksGenricResponse<List<AllClass>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<AllClass>>>, response: Response<FreshBooksGenricResponse<List<AllClass>>>) {
                    println("MMC Receipt getMMC all class API success ${Gson().toJson(response.body())}" + "/n" + response.body())
                    if (response.code() == 200) {
                        val genricResponse = response.body()

                        // Emptied on every HTTP 200 before the body checks, like the tax lists.
                        allClassAL?.clear()
                        allClassResponseAL?.clear()

                        if (genricResponse != null) {
                            if (genricResponse.success == true) {
                                if (genricResponse.statuscode == 200) {
                                    val allClassResponse =
                                        genricResponse.data
                                    // sort  list items in  alphabetically order
                                    val listOfAllClass =
                                        allClassResponse?.sortedBy { it.name?.lowercase() }
                                    if (listOfAllClass != null) {
                                        // With no classes returned, nothing is added and
                                        // catAdapter3 is not notified.
                                        if (listOfAllClass.size > 0) {
                                            allClassAL?.add(0, "Select class")
                                            allClassResponseAL?.add(0,
                                                AllClass("NA", "", "NA", "", "")
                                            )
                                            for (index in listOfAllClass.indices) {
                                                // A null class name is shown as the text "null".
                                                allClassAL?.add(listOfAllClass[index].name.toString())
                                                allClassResponseAL?.add(listOfAllClass[index])
                                            }
                                            // Refreshing here lets the setSelection call below
                                            // address the new rows.
                                            catAdapter3.notifyDataSetChanged()
                                            if (allClassResponseAL != null) {
                                                for (x in 0 until allClassResponseAL.size) {
                                                    Log.e("NUMBER", allClassResponseAL[x].toString())
                                                    // String?.equals treats two nulls as equal, so a
                                                    // null class_2 matches a class whose
                                                    // fullyQualifiedName is also null. lineItem!! is
                                                    // non-null by its declared type, so the !! changes
                                                    // nothing.
                                                    if (allClassResponseAL[x].fullyQualifiedName.equals(lineItem!!.class_2)) {
                                                        lineItemClassSpinner.setSelection(x, false)

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A failed request leaves the class lists as they were.
                override fun onFailure(call: Call<FreshBooksGenricResponse<List<AllClass>>>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Loads tax groups into the caller's lists and also into the companion list xeroTaxFilter. It then
 * narrows the displayed taxes to those that apply to the account type xeroCatType, unless catId is
 * null or "0". Narrowing rebuilds the lists without the "Select Tax" placeholder, so row 0 becomes
 * the first allowed tax. The selection afterwards matches lineItem.taxGroupName against whichever
 * list survives.
 */
fun getXeroTaxGroupApi(
    requireContext: Context,
    qboTaxAL: java.util.ArrayList<String>?,
    qboTaxResponseAL: java.util.ArrayList<QBOTaxGroup>?,
    qBoTaxAdapter: ArrayAdapter<String>,
    lineItem: LineItem,
    lineItemTaxSpinner: Spinner,
    xeroCatType: String?,
    catId: String?,
    selectedCatPosition: Int

) {
    // Offline devices send no request and leave the lists unchanged.
    if (NetworkUtil.isOnline(requireContext)) {

        try {
            val prefKeyUserCompanyId = AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
            )!!

            // The call is asynchronous; all list changes happen in onResponse.
            ApiConnection.getXeroTaxGroupApi(prefKeyUserCompanyId).enqueue(object :
                    Callback<FreshBooksGenricResponse<List<QBOTaxGroup>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<QBOTaxGroup>>>) {
                    println("MMC Receipt qbo Tax group api success ${Gson().toJson(response.body())}" + "/n" + response.body())
                    if (response.code() == 200) {
                        val genricResponse = response.body()

                        qboTaxAL?.clear()
                        qboTaxResponseAL?.clear()
                        // xeroTaxFilter is companion state shared with the dialog, and it is
                        // rebuilt from each reply without a placeholder.
                        xeroTaxFilter?.clear()

                        if (genricResponse != null) {
                            if (genricResponse.success == true) {
                                if (genricResponse.statuscode == 200) {
                                    val taxGroupList =
                                            genricResponse.data
                                    // sort  list items in  alphabetically order
                                    val listOfXeroTax =
                                            taxGroupList?.sortedBy { it.name?.lowercase() }
                                    if (listOfXeroTax != null) {
                                        // No taxes means no placeholder, no filtering and no
                                        // adapter refresh.
                                        if (listOfXeroTax.size > 0) {
                                            qboTaxAL?.add(0, "Select Tax")
                                            // This placeholder exists only in the unfiltered case;
                                            // the filtered branch below clears it away.
                                            qboTaxResponseAL?.add(0,
                                                    QBOTaxGroup("0", "NA", "", "", 0.0)
                                            )
                                            for (index in listOfXeroTax.indices) {
                                                qboTaxAL?.add(
                                                        listOfXeroTax[index].name
                                                )
                                                qboTaxResponseAL?.add(listOfXeroTax[index])
                                                // xeroTaxFilter receives only real tax groups, which
                                                // is why the filtered lists below start straight at
                                                // a real tax.
                                                xeroTaxFilter?.add(listOfXeroTax[index])
                                            }
                                            // A null catId or the id "0" keeps the full sorted
                                            // list with its placeholder; any other id applies the
                                            // account-type filter.
                                            if (catId != null) {
                                                if (catId == "0") {
                                                    qBoTaxAdapter.notifyDataSetChanged()
                                                } else {
                                                    // Each branch keeps a group only when the matching
                                                    // capability flag is exactly true, so null flags
                                                    // exclude it. For example, with taxes A (expenses
                                                    // true) and B (revenue only) and xeroCatType
                                                    // "EXPENSE", only A remains.
                                                    var filterTax: List<QBOTaxGroup>?
                                                    when (xeroCatType) {
                                                        "EXPENSE" -> filterTax = xeroTaxFilter?.filter { it.canApplyToExpenses == true }
                                                        "LIABILITY" -> filterTax = xeroTaxFilter?.filter { it.canApplyToLiabilities == true }
                                                        "ASSET" -> filterTax = xeroTaxFilter?.filter { it.canApplyToAssets == true }
                                                        "EQUITY" -> filterTax = xeroTaxFilter?.filter { it.canApplyToEquity == true }
                                                        "REVENUE" -> filterTax = xeroTaxFilter?.filter { it.canApplyToRevenue == true }
                                                        else -> {
                                                            // An unrecognised or null xeroCatType keeps every
                                                            // tax group, still without the placeholder.
                                                            filterTax = xeroTaxFilter
                                                        }
                                                    }
                                                    // The display lists are rebuilt from the filtered
                                                    // result, which drops the "Select Tax" row: in the
                                                    // example above the spinner shows just A at position
                                                    // 0.
                                                    qboTaxAL?.clear()
                                                    qboTaxResponseAL?.clear()
                                                    for (i1 in filterTax!!.indices) {
                                                        qboTaxAL?.add(filterTax[i1].name)
                                                        qboTaxResponseAL?.add(filterTax[i1])
                                                    }
                                                    // The adapter is notified once the lists hold the
                                                    // filtered result.
                                                    qBoTaxAdapter.notifyDataSetChanged()
                                                }
                                            } else {
                                                qBoTaxAdapter.notifyDataSetChanged()
                                            }

                                            if (qboTaxResponseAL != null) {
                                                // If the line item's tax was filtered out, no row
                                                // matches and setSelection is not called, so the
                                                // spinner stays at its current position.
                                                for (x in 0 until qboTaxResponseAL.size) {
                                                    Log.e("NUMBER", qboTaxResponseAL[x].toString())
                                                    if (qboTaxResponseAL[x].name == lineItem.taxGroupName) {
                                                        lineItemTaxSpinner!!.setSelection(x, false)

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Failure only logs; the displayed taxes and xeroTaxFilter keep their earlier
                // values.
                override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error ${t.message}")
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Fills one or two tracking-category option spinners in dialogView from the first two categories
 * returned, sorted by lowercased name. The category count decides the layout: with one, panel 1
 * shows and panel 2 hides; with two or more, both show; with none, visibility is left alone.
 * Options go into companion lists xeroOptionAL/xeroOptionResponseAL and
 * xeroOptionAL1/xeroOptionResponseAL1. Each list starts with a "select option" row and existing
 * choices are restored from lineItem.trackingCategory.
 */
fun getMMCXeroTrackingCategories(
    mContext: Context?, dialogView: View?, lineItem: LineItem?
) {
    // The !! on mContext sits outside the try, so a null context throws to the caller rather than
    // being caught below.
    if (NetworkUtil.isOnline(mContext!!)) {
        try {
            // A missing company-id preference throws inside the try and is caught, so no request
            // is made.
            val prefKeyUserCompanyId = AppSharedPref.getIntPreferences(
                mContext,
                "prefKeyUserCompanyId"
            )!!
            ApiConnection.getXeroTrackingCategories(prefKeyUserCompanyId).enqueue(
                object : Callback<FreshBooksGenricResponse<List<TrackingCategories>>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<TrackingCategories>>>, response: Response<FreshBooksGenricResponse<List<TrackingCategories>>>) {
                        println("MMC Receipt getMMCXeroTrackingCategories success ${Gson().toJson(response.body())}" + "/n" + response.body())
                        if (response.code() == 200) {
                            val genricResponse = response.body()
                            // All four companion option lists are cleared on any HTTP 200, before
                            // the body is checked, so a failed body leaves both spinners' data
                            // empty.
                            xeroOptionAL?.clear()
                            xeroOptionResponseAL?.clear()
                            xeroOptionAL1?.clear()
                            xeroOptionResponseAL1?.clear()

                            if (genricResponse != null) {
                                if (genricResponse.success == true) {
                                    if (genricResponse.statuscode == 200) {
                                        val trackingCatres =
                                            genricResponse.data
                                        // sort  list items in  alphabetically order
                                        val listOfTrackingData =
                                            trackingCatres?.sortedBy { it.name?.lowercase() }
                                        if (listOfTrackingData != null) {
                                            if (listOfTrackingData.size > 0) {
                                                // Exactly one category uses only panel 1 and hides
                                                // panel 2; sizes of two or more go to the else
                                                // branch, which reads only indices 0 and 1.
                                                if (listOfTrackingData.size == 1) {
                                                    // dialogView must be non-null whenever categories
                                                    // come back; here !! turns a null view into an
                                                    // exception thrown inside the callback.
                                                    dialogView!!.findViewById<RelativeLayout>(R.id.createBill_track_category1).visibility =
                                                        View.VISIBLE
                                                    dialogView.findViewById<RelativeLayout>(R.id.createBill_track_category2).visibility =
                                                        View.GONE
                                                    // The label and the searchable spinner's title both
                                                    // read the string resource followed by the category
                                                    // name in parentheses.
                                                    dialogView.findViewById<TextView>(R.id.billTrack_cat_tv1).text =
                                                        mContext.getString(R.string.tracking_category) + " (" + listOfTrackingData[0].name + ")"
                                                    dialogView.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).title =
                                                        mContext.getString(R.string.tracking_category) + " (" + listOfTrackingData[0].name + ")"
                                                    xeroOptionAL?.add(
                                                        0, mContext.getString(R.string.select_Option)
                                                    )
                                                    // The blank Option placeholder keeps
                                                    // xeroOptionResponseAL aligned with the label list
                                                    // under its "select option" row.
                                                    xeroOptionResponseAL?.add(
                                                        0, Option("", "", false, false, false, false, "", "", "")
                                                    )
                                                    val response1 = listOfTrackingData[0].options
                                                    // A category whose options list is null makes the !!
                                                    // throw inside the callback.
                                                    for (i1 in response1!!.indices) {
                                                        xeroOptionAL?.add(response1[i1].name)
                                                        xeroOptionResponseAL?.add(response1[i1])
                                                    }
                                                    xeroOptionlistAdapter.notifyDataSetChanged()
                                                    if (xeroOptionResponseAL != null) {
                                                        for (x in xeroOptionResponseAL!!.indices) {
                                                            // When the line item has no tracking category, a
                                                            // fresh TrackingCategory() stands in, so the
                                                            // comparison uses whatever optionId1 that
                                                            // constructor leaves.
                                                            val trackingCategory =
                                                                if (lineItem!!.trackingCategory == null) TrackingCategory() else lineItem.trackingCategory
                                                            // Matching is by trackingOptionID against optionId1,
                                                            // and with no early exit the last matching row is
                                                            // selected.
                                                            if (xeroOptionResponseAL!![x].trackingOptionID == trackingCategory!!.optionId1) {
                                                                dialogView.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).setSelection(
                                                                    x, false
                                                                )
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // With two or more categories both panels show.
                                                    // After sorting, categories "Region" and
                                                    // "Department" place Department in panel 1 and
                                                    // Region in panel 2.
                                                    dialogView!!.findViewById<RelativeLayout>(R.id.createBill_track_category1).visibility =
                                                        View.VISIBLE
                                                    dialogView.findViewById<RelativeLayout>(R.id.createBill_track_category2).visibility =
                                                        View.VISIBLE

                                                    // Category 2's label and spinner title take
                                                    // listOfTrackingData[1]; any categories past the
                                                    // second are ignored.
                                                    dialogView.findViewById<TextView>(R.id.BillTrack_cat_tv2).text =
                                                        mContext.getString(R.string.tracking_category) + " (" + listOfTrackingData[1].name + ")"

                                                    dialogView.findViewById<TextView>(R.id.billTrack_cat_tv1).text =
                                                        mContext.getString(R.string.tracking_category) + " (" + listOfTrackingData[0].name + ")"
                                                    dialogView.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).title =
                                                        mContext.getString(R.string.tracking_category) + " (" + listOfTrackingData[0].name + ")"
                                                    dialogView.findViewById<SearchableSpinner>(R.id.createBillOption_list_sp1).title =
                                                        mContext.getString(R.string.tracking_category) + " (" + listOfTrackingData[1].name + ")"


                                                    //set tracking cat 1 spinner
                                                    xeroOptionAL?.add(
                                                        0,
                                                        mContext.getString(R.string.select_Option)
                                                    )
                                                    xeroOptionResponseAL?.add(
                                                        0, Option("", "", false, false, false, false, "", "", "")
                                                    )

                                                    // The second spinner's lists get their own
                                                    // placeholder, so position n of
                                                    // create_bill_option_list_sp1 maps to
                                                    // xeroOptionResponseAL1[n].
                                                    xeroOptionAL1?.add(
                                                        0,
                                                        mContext.getString(R.string.select_Option)
                                                    )
                                                    xeroOptionResponseAL1?.add(
                                                        0, Option("", "", false, false, false, false, "", "", "")
                                                    )


                                                    val response1 = listOfTrackingData[0].options
                                                    for (i1 in response1!!.indices) {
                                                        xeroOptionAL?.add(response1[i1].name)
                                                        xeroOptionResponseAL?.add(response1[i1])
                                                    }
                                                    // Only spinner 1's adapter is refreshed here;
                                                    // spinner 2's adapter is refreshed after its own
                                                    // lists are filled.
                                                    xeroOptionlistAdapter.notifyDataSetChanged()
                                                    if (xeroOptionResponseAL != null) {
                                                        for (x in xeroOptionResponseAL!!.indices) {
                                                            val trackingCategory =
                                                                if (lineItem!!.trackingCategory == null) TrackingCategory() else lineItem.trackingCategory
                                                            if (xeroOptionResponseAL!![x].trackingOptionID == trackingCategory!!.optionId1) {
                                                                dialogView.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).setSelection(
                                                                    x,
                                                                    false
                                                                )
                                                            }
                                                        }
                                                    }


                                                    //set tracking cat 2 spinner
                                                    val response2 = listOfTrackingData[1].options
                                                    // A null options list on the second category throws
                                                    // here, after spinner 1 has already been filled and
                                                    // refreshed.
                                                    for (i2 in response2!!.indices) {
                                                        xeroOptionAL1?.add(response2[i2].name)
                                                        xeroOptionResponseAL1?.add(response2[i2])
                                                    }
                                                    // The second adapter is notified before its
                                                    // selection so the target position exists.
                                                    xeroOptionlistAdapter1.notifyDataSetChanged()
                                                    if (xeroOptionResponseAL1 != null) {
                                                        for (x in xeroOptionResponseAL1!!.indices) {
                                                            val trackingCategory =
                                                                if (lineItem!!.trackingCategory == null) TrackingCategory() else lineItem.trackingCategory
                                                            // The second spinner matches optionId2, while the
                                                            // first matched optionId1; the index of the category
                                                            // determines which stored id applies.
                                                            if (xeroOptionResponseAL1!![x].trackingOptionID == trackingCategory!!.optionId2) {
                                                                dialogView.findViewById<SearchableSpinner>(R.id.createBillOption_list_sp1).setSelection(
                                                                    x,
                                                                    false
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Failure only prints the message and leaves panel visibility and the option
                    // lists as they were.
                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<TrackingCategories>>>, t: Throwable) {
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Loads classification categories into the companion lists reckonClassificationAL and
 * reckonClassificationResponseAL, then retitles the create_bill_option_list_sp spinner. It selects
 * a row by classification id: the id saved under "prefKeyClassificationId" when present, otherwise
 * trackingCategoryId1 of the line item. getMMCReckonTaxGroupApi calls this after its tax reply,
 * but it can also be called on its own.
 */
fun getReckonClassificationCategories(
    requireContext: Context,
    dialogView: View?,
    lineItem: LineItem?
) {
    // Offline, nothing is requested and the classification spinner is left as it is.
    if (NetworkUtil.isOnline(requireContext)) {

        try {
            // The company-id preference must exist; its !! failure is caught below and stops the
            // request.
            val prefKeyUserCompanyId = AppSharedPref.getIntPreferences(
                requireContext,
                "prefKeyUserCompanyId"
            )!!

            // The request is asynchronous, so the spinner is filled only when the callback runs.
            ApiConnection.getReckonClassificationCategories(prefKeyUserCompanyId)
                .enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>, response: Response<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>) {
                        println("MMC Receipt getMMCReckon classification api success ${Gson().toJson(response.body())}" + "/n" + response.body())
                        if (response.code() == 200) {
                            // Unlike the other loaders, clearing happens before the body is read,
                            // still only on HTTP 200.
                            reckonClassificationAL?.clear()
                            reckonClassificationResponseAL?.clear()
                            val genricResponse = response.body()
                            if (genricResponse != null) {
                                if (genricResponse.success == true) {
                                    if (genricResponse.statuscode == 200) {
                                        val reckonClassificationResponse =
                                            genricResponse.data
                                        //sort list items in alphabetically order
                                        val listOfClassification =
                                            reckonClassificationResponse?.sortedBy { it.name?.lowercase() }

                                        if (listOfClassification != null) {
                                            // An empty result leaves the companion lists cleared,
                                            // keeps the spinner title and skips the adapter
                                            // refresh.
                                            if (listOfClassification.size > 0) {

                                                // This spinner id is the same one the
                                                // tracking-category loader titles, so whichever
                                                // reply arrives last sets the title.
                                                dialogView!!.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).title =
                                                    requireContext.getString(R.string.classification_category)

                                                reckonClassificationAL?.add(
                                                    0,
                                                    "Select classification")
                                                // The placeholder's fields sit at the same index as
                                                // "Select classification", keeping the two lists
                                                // aligned for spinner positions.
                                                reckonClassificationResponseAL?.add(
                                                    0, ReckonClassificationResponse("null", " ", "", "", "")
                                                )

                                                for (index in listOfClassification.indices) {
                                                    // A null classification name is shown as "null".
                                                    reckonClassificationAL?.add(listOfClassification[index].name.toString())
                                                    reckonClassificationResponseAL?.add(
                                                        listOfClassification[index]
                                                    )
                                                }
                                                // The companion adapter is refreshed before any
                                                // setSelection so the new positions exist.
                                                reckonClassificationAdapter.notifyDataSetChanged()

                                                // select the stored classification, else the line item's tracking category
                                                if (reckonClassificationResponseAL != null) {

                                                    // A stored value of the literal text "null" counts
                                                    // the same as no value, so the loop falls back to
                                                    // the line item's tracking category.
                                                    val classificationIdByScan =
                                                        AppSharedPref.getStringPreferences(requireContext, "prefKeyClassificationId")

                                                    // Without a tracking category on the line item, a
                                                    // default TrackingCategory() supplies
                                                    // trackingCategoryId1 for the comparison.
                                                    val trackingCategory =
                                                        if (lineItem!!.trackingCategory == null) TrackingCategory() else lineItem.trackingCategory
                                                    // The preference check is repeated for each row but
                                                    // gives the same result each time; the last matching
                                                    // row wins.
                                                    for (x in reckonClassificationResponseAL!!.indices) {
                                                        if (classificationIdByScan != null && classificationIdByScan != "null") {
                                                            // A stored id takes precedence over the line item.
                                                            // For example, with "12" saved, the row whose
                                                            // classificationId is "12" is selected even if
                                                            // trackingCategoryId1 names another.
                                                            if (reckonClassificationResponseAL!![x].classificationId.equals(classificationIdByScan)) {
                                                                dialogView.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).setSelection(
                                                                    x, false
                                                                )
                                                            }
                                                        } else {
                                                            // The !! on classificationId throws inside the
                                                            // callback for any row whose id is null, since this
                                                            // branch compares each row in turn.
                                                            if (reckonClassificationResponseAL!![x].classificationId!!.equals(trackingCategory!!.trackingCategoryId1)) {
                                                                dialogView.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).setSelection(
                                                                    x, false
                                                                )
                                                            }
                                                        }


                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Failure only prints the message, and the classification lists keep their
                    // earlier contents.
                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>, t: Throwable) {
                        println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
