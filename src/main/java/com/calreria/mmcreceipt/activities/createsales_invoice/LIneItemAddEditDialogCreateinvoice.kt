package com.calreria.mmcreceipt.activities.createsales_invoice

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.reckonClassificationAL
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.reckonClassificationAdapter
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.reckonClassificationResponseAL
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.xeroOptionAL
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.xeroOptionAL1
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.xeroOptionResponseAL
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.xeroOptionResponseAL1
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.xeroOptionlistAdapter
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.xeroOptionlistAdapter1
import com.calreria.mmcreceipt.activities.createsales_invoice.LIneItemAddEditDialogCreateinvoice.Companion.xeroTaxFilter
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

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Fetches Reckon tax groups for the stored company and fills two index-aligned lists: the display
 * names for the adapter and the matching ReckonTaxGroup objects. It then selects the line item's
 * tax group and chains the classification request. Offline, nothing is requested and both lists
 * keep their old contents.
 */
private fun getMMCReckonTaxGroupApi(
    requireContext: Context,
    reckonTaxAL: java.util.ArrayList<String>?,
    reckonTaxResponseAL: java.util.ArrayList<ReckonTaxGroup>?,
    catAdapter2: ArrayAdapter<String>,
    lineItem: LineItem,
    dialogview: View
) {
    if(NetworkUtil.isOnline(requireContext)) {
        try {
            // Every request is scoped to the company id stored under "prefKeyUserCompanyId".
            val comId: Int = AppSharedPref.getIntPreferences(requireContext,"prefKeyUserCompanyId")

            ApiConnection.getReckonTaxGroupApi(comId).enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    println("MMC Receipt getMMCreckon Tax group api success ${Gson().toJson(response.body())}/n"+response.body())
                    // Any non-200 reply leaves the lists and the spinner selection as they were.
                    if(response.code() == 200) {
                        val response1 = response.body() as FreshBooksGenricResponse?
                        reckonTaxAL?.clear()
                        reckonTaxResponseAL?.clear()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataTaxList = response1.data as List<ReckonTaxGroup>?

                                val configureSalesDataL: List<ReckonTaxGroup>? = dataTaxList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {
                                        // The placeholder goes into both lists at index 0 so they
                                        // stay index-aligned. Spinner position i always maps to
                                        // reckonTaxResponseAL[i]; for example, the first real
                                        // group after sorting sits at position 1.
                                        reckonTaxAL?.add(0 , "Select Tax")
                                        reckonTaxResponseAL?.add(0, ReckonTaxGroup("0","NA",0.0,false,""))

                                        for (item in configureSalesDataL) {
                                            reckonTaxAL?.add(item.name.toString())
                                            reckonTaxResponseAL?.add(item)
                                        }

                                        // The adapter is refreshed before setSelection so the
                                        // spinner already holds the new items when an index is
                                        // chosen.
                                        catAdapter2.notifyDataSetChanged()

                                        reckonTaxResponseAL?.let {
                                            val size: Int = reckonTaxResponseAL.size
                                            // The loop does not stop at the first match, so if two
                                            // groups share a name the last one is selected. The
                                            // "NA" placeholder takes part in the comparison too.
                                            for (i in 0 until size) {
                                                Log.e("NUMBER",reckonTaxResponseAL[i].toString())
                                                if(reckonTaxResponseAL[i].name == lineItem.taxGroupName) {
                                                    val spinner : Spinner = dialogview.findViewById(R.id.line_item_taxlisttt)
                                                    spinner.setSelection(i,false)
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This call sits outside the response-code check. Classification categories
                    // therefore load after every response, including a non-200 one, but never
                    // after onFailure.
                    getReckonClassificationCategories(requireContext,dialogview,lineItem)
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}
/**
 * QBO counterpart of the Reckon tax group load, using the same placeholder and index alignment.
 * Unlike the Reckon version, it does not chain any further request.
 */
private fun getMMCQBOTaxGroupApi(
    requireContext: Context,
    qboTaxAL: java.util.ArrayList<String>?,
    QboTaxResponseAL: java.util.ArrayList<QBOTaxGroup>?,
    qBoTaxAdapter: ArrayAdapter<String>,
    lineItem: LineItem,
    line_item_taxlisttt: Spinner
) {
    if(NetworkUtil.isOnline(requireContext)) {
        try {
            val comId: Int = AppSharedPref.getIntPreferences(requireContext,"prefKeyUserCompanyId")

            ApiConnection.getQBOTaxGroupApi(comId,false).enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    println("MMC Receipt qbo Tax group api success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body() as FreshBooksGenricResponse?
                        qboTaxAL?.clear()
                        QboTaxResponseAL?.clear()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataTaxList = response1.data as List<QBOTaxGroup>?

                                val configureSalesDataL: List<QBOTaxGroup>? = dataTaxList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {
                                        qboTaxAL?.add(0 , "Select Tax")
                                        QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","","",0.0))

                                        for (item in configureSalesDataL) {
                                            qboTaxAL?.add(item.name.toString())
                                            QboTaxResponseAL?.add(item)
                                        }

                                        qBoTaxAdapter.notifyDataSetChanged()

                                        QboTaxResponseAL?.let {
                                            // A saved tax group name takes precedence over the line item's own
                                            val tgpname = AppSharedPref.getStringPreferences(requireContext,"prefKeyTaxGroupName")
                                            val size: Int = QboTaxResponseAL.size
                                            for (i in 0 until size) {
                                                // When a saved name exists, the line item's own tax
                                                // group is never consulted, even if nothing matches
                                                // the saved name.
                                                if(tgpname!=null){
                                                    if(QboTaxResponseAL[i].name == tgpname) {
                                                        line_item_taxlisttt.setSelection(i,false)
                                                    }
                                                }else{
                                                    if(QboTaxResponseAL[i].name == lineItem.taxGroupName) {
                                                        line_item_taxlisttt.setSelection(i,false)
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

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}

/**
 * Shows at most two Xero tracking categories, in name order. The first feeds
 * create_sales_option_list_sp and matches optionId1; the second feeds createSalesOption_list_sp1
 * and matches optionId2. Any categories beyond the second are not shown.
 */
@SuppressLint("SetTextI18n")
private fun getMMCXeroTrackingCategories(mContext: Context,dialogview: View,lineItem: LineItem) {
    if(NetworkUtil.isOnline(mContext)) {
        try {
            val comId: Int = AppSharedPref.getIntPreferences(mContext,"prefKeyUserCompanyId")

            ApiConnection.getXeroTrackingCategories(comId).enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    println("MMC Receipt getMMCXeroTrackingCategories success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body() as FreshBooksGenricResponse?
                        xeroOptionAL?.clear()
                        xeroOptionResponseAL?.clear()
                        xeroOptionAL1?.clear()
                        xeroOptionResponseAL1?.clear()
                        if (response1?.success == true) {
                            val statuscode : Int? = response1.statuscode
                            if (statuscode == 200) {
                                val dataTaxList = response1.data as List<TrackingCategories>?

                                val configureSalesDataL: List<TrackingCategories>? = dataTaxList?.sortedBy { it.name?.lowercase() }

                                val size : Int? = configureSalesDataL?.size
                                if(size!! >0) {
                                    // One category shows a single option list, otherwise the first two are shown
                                    if(configureSalesDataL?.size==1) {
                                        dialogview.findViewById<RelativeLayout>(R.id.createSales_track_category1).visibility = View.VISIBLE
                                        dialogview.findViewById<RelativeLayout>(R.id.createSales_track_category2).visibility = View.GONE

                                        dialogview.findViewById<TextView>(R.id.salesTrack_cat_tv1).text = mContext.getString(R.string.tracking_category)+" (${configureSalesDataL?.get(0)?.name})"

                                        dialogview.findViewById<SearchableSpinner>(R.id.create_sales_option_list_sp).title = mContext.getString(R.string.tracking_category)+" (${configureSalesDataL?.get(0)?.name})"

                                        xeroOptionAL?.add(0, mContext.getString(R.string.select_Option))
                                        // The placeholder Option carries an empty
                                        // trackingOptionID. It keeps the names and Option lists
                                        // aligned, with real options starting at position 1.
                                        xeroOptionResponseAL?.add(0,Option("","",false,false,false,false,"","",""))

                                        for(op in configureSalesDataL?.get(0)?.options!!){
                                            xeroOptionAL?.add(op.name.toString())
                                            xeroOptionResponseAL?.add(op)
                                        }

                                        xeroOptionlistAdapter.notifyDataSetChanged()

                                        xeroOptionResponseAL?.let {
                                            val lInt: Int = xeroOptionResponseAL?.size!!
                                            for (i in 0 until lInt) {

                                                // A line item without a tracking category is
                                                // compared against a default TrackingCategory
                                                // instead of being skipped.
                                                val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()

                                                if(xeroOptionResponseAL!![i].trackingOptionID == trackingCategory.optionId1){
                                                    dialogview.findViewById<SearchableSpinner>(R.id.create_sales_option_list_sp).setSelection(i,false)
                                                }
                                            }
                                        }

                                    }else {
                                        dialogview.findViewById<RelativeLayout>(R.id.createSales_track_category1).visibility = View.VISIBLE
                                        dialogview.findViewById<RelativeLayout>(R.id.createSales_track_category2).visibility = View.VISIBLE

                                        dialogview.findViewById<TextView>(R.id.SalesTrack_cat_tv2).text = mContext.getString(R.string.tracking_category)+" (${configureSalesDataL?.get(1)?.name})"
                                        dialogview.findViewById<TextView>(R.id.salesTrack_cat_tv1).text = mContext.getString(R.string.tracking_category)+" (${configureSalesDataL?.get(0)?.name})"

                                        dialogview.findViewById<SearchableSpinner>(R.id.create_sales_option_list_sp).title = mContext.getString(R.string.tracking_category)+" (${configureSalesDataL?.get(0)?.name})"
                                        dialogview.findViewById<SearchableSpinner>(R.id.createSalesOption_list_sp1).title = mContext.getString(R.string.tracking_category)+" (${configureSalesDataL?.get(1)?.name})"

                                        xeroOptionAL?.add(0, mContext.getString(R.string.select_Option))
                                        xeroOptionResponseAL?.add(0,

                                            Option("","",false,false,false,false,"","","")
                                        )

                                        // The second category gets its own placeholder at index 0,
                                        // keeping xeroOptionAL1 aligned with
                                        // xeroOptionResponseAL1.
                                        xeroOptionAL1?.add(0, mContext.getString(R.string.select_Option))
                                        xeroOptionResponseAL1?.add(0,
                                            Option("","",false,false,false,false,"","","")
                                        )

                                        for(op in configureSalesDataL?.get(0)?.options!!){
                                            xeroOptionAL?.add(op.name.toString())
                                            xeroOptionResponseAL?.add(op)
                                        }

                                        xeroOptionlistAdapter.notifyDataSetChanged()

                                        xeroOptionResponseAL?.let {
                                            val lInt: Int = xeroOptionResponseAL?.size!!
                                            for (i in 0 until lInt) {

                                                val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()

                                                if(xeroOptionResponseAL!![i].trackingOptionID == trackingCategory.optionId1){
                                                    dialogview.findViewById<SearchableSpinner>(R.id.create_sales_option_list_sp).setSelection(i,false)
                                                }
                                            }
                                        }

                                        // Options for the second category are filled only after
                                        // the first spinner's selection is done. Each spinner is
                                        // notified through its own adapter.
                                        for(op in configureSalesDataL?.get(1)?.options!!){
                                            xeroOptionAL1?.add(op.name.toString())
                                            xeroOptionResponseAL1?.add(op)
                                        }

                                        xeroOptionlistAdapter1.notifyDataSetChanged()

                                        xeroOptionResponseAL1?.let {
                                            val lInt: Int = xeroOptionResponseAL1?.size!!
                                            for (i in 0 until lInt) {

                                                val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()

                                                // The second spinner is matched on optionId2, not
                                                // optionId1.
                                                if(xeroOptionResponseAL1!![i].trackingOptionID == trackingCategory.optionId2){
                                                    dialogview.findViewById<SearchableSpinner>(R.id.createSalesOption_list_sp1).setSelection(i,false)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    println("MMC Receipt getMMCXeroCategories error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}

/**
 * Fetches the company's classes into index-aligned name and AllClass lists, then selects the class
 * whose fullyQualifiedName equals the line item's class_2.
 */
private fun getMMCAllClassApi(
    requireContext: Context,
    allClassAL: java.util.ArrayList<String>?,
    allClassResponseAL: java.util.ArrayList<AllClass>?,
    catAdapter3: ArrayAdapter<String>,
    lineItem: LineItem,
    line_item_cls_sp: Spinner
) {
    if(NetworkUtil.isOnline(requireContext)) {
        try {
            val comId: Int = AppSharedPref.getIntPreferences(requireContext,"prefKeyUserCompanyId")

            ApiConnection.getMMCGetAllClass(comId).enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    println("MMC Receipt getMMC all class API success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body() as FreshBooksGenricResponse?
                        allClassAL?.clear()
                        allClassResponseAL?.clear()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataTaxList = response1.data as List<AllClass>?

                                val configureSalesDataL: List<AllClass>? = dataTaxList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {
                                        // The "Select class" placeholder at index 0 keeps both
                                        // lists aligned. Real classes start at position 1.
                                        allClassAL?.add(0 , "Select class")
                                        allClassResponseAL?.add(0, AllClass("NA","","NA","",""))

                                        for (item in configureSalesDataL) {
                                            allClassAL?.add(item.name.toString())
                                            allClassResponseAL?.add(item)
                                        }

                                        catAdapter3.notifyDataSetChanged()

                                        allClassResponseAL?.let {
                                            val size: Int = allClassResponseAL.size
                                            for (i in 0 until size) {
                                                Log.e("NUMBER",allClassResponseAL[i].toString())
                                                // Matching uses fullyQualifiedName, not the display
                                                // name shown in the spinner. Two classes with the
                                                // same display name under different parents stay
                                                // distinct.
                                                if(allClassResponseAL[i].fullyQualifiedName.equals(lineItem.class_2)) {
                                                    line_item_cls_sp.setSelection(i,false)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}
/**
 * Loads Xero tax groups and filters them by the selected account type. When catid is null or "0",
 * the spinner shows every group after a "Select Tax" entry at position 0. For any other catid, the
 * list is rebuilt from the filtered groups with no placeholder, so position 0 is the first
 * matching group.
 */
fun getXeroTaxGroupApi(
    requireContext: Context,
    qboTaxAL: java.util.ArrayList<String>?,
    QboTaxResponseAL: java.util.ArrayList<QBOTaxGroup>?,
    qBoTaxAdapter: ArrayAdapter<String>,
    lineItem: LineItem,
    line_item_taxlisttt: Spinner,
    xeroCatType: String?,
    catid: String?,
    selectedCatPosition: Int
) {
    if(NetworkUtil.isOnline(requireContext)) {
        try {
            val comId: Int = AppSharedPref.getIntPreferences(requireContext,"prefKeyUserCompanyId")

            ApiConnection.getXeroTaxGroupApi(comId).enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    println("MMC Receipt qbo Tax group api success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body() as FreshBooksGenricResponse?
                        qboTaxAL?.clear()
                        QboTaxResponseAL?.clear()
                        xeroTaxFilter?.clear()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataTaxList = response1.data as List<QBOTaxGroup>?

                                val configureSalesDataL: List<QBOTaxGroup>? = dataTaxList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {
                                        qboTaxAL?.add(0 , "Select Tax")
                                        QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","","",0.0))

                                        for (item in configureSalesDataL) {
                                            qboTaxAL?.add(item.name.toString())
                                            QboTaxResponseAL?.add(item)
                                            // xeroTaxFilter holds the full sorted list without the
                                            // placeholder. The account-type filter below always
                                            // starts from this list, not from QboTaxResponseAL.
                                            xeroTaxFilter?.add(item)
                                        }

                                        // A catid of "0" behaves like a null catid: the full list
                                        // with its placeholder is shown.
                                        catid?.let {
                                            when (catid) {
                                                "0" -> {
                                                    qBoTaxAdapter.notifyDataSetChanged()
                                                }
                                                else -> {
                                                    // Keep only the tax groups usable for the selected account type
                                                    val taxFilter : List<QBOTaxGroup>?
                                                    when (xeroCatType) {
                                                        "EXPENSE" -> {
                                                            taxFilter = xeroTaxFilter?.filter { it.canApplyToExpenses == true }
                                                        }
                                                        "LIABILITY" -> {
                                                            taxFilter = xeroTaxFilter?.filter { it.canApplyToLiabilities == true }
                                                        }
                                                        "ASSET" -> {
                                                            taxFilter = xeroTaxFilter?.filter { it.canApplyToAssets == true } as ArrayList<QBOTaxGroup>
                                                        }
                                                        "EQUITY" -> {
                                                            taxFilter = xeroTaxFilter?.filter { it.canApplyToEquity == true } as ArrayList<QBOTaxGroup>
                                                        }
                                                        "REVENUE" -> {
                                                            taxFilter = xeroTaxFilter?.filter { it.canApplyToRevenue == true } as ArrayList<QBOTaxGroup>
                                                        }
                                                        else -> {
                                                            // An account type other than the five listed keeps
                                                            // every group. The list is still rebuilt without a
                                                            // placeholder.
                                                            taxFilter = xeroTaxFilter
                                                        }
                                                    }
                                                    // Clearing here also drops the "Select Tax"
                                                    // placeholder added above. It is not re-added, so in
                                                    // the filtered view the spinner positions start at
                                                    // the first real tax group.
                                                    qboTaxAL?.clear()
                                                    QboTaxResponseAL?.clear()
                                                    for (item in taxFilter!!) {
                                                        qboTaxAL?.add(item.name.toString())
                                                        QboTaxResponseAL?.add(item)
                                                    }
                                                    qBoTaxAdapter.notifyDataSetChanged()
                                                }
                                            }
                                        }?:run{
                                            qBoTaxAdapter.notifyDataSetChanged()
                                        }


                                        // Runs against whichever list is now in place, full or
                                        // filtered. If the line item's tax group was filtered out,
                                        // the selection is left unchanged.
                                        QboTaxResponseAL?.let {
                                            val size: Int = QboTaxResponseAL.size
                                            for (i in 0 until size) {
                                                Log.e("NUMBER",QboTaxResponseAL[i].toString())
                                                if(QboTaxResponseAL[i].name == lineItem.taxGroupName) {
                                                    line_item_taxlisttt.setSelection(i,false)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}

/**
 * Loads Reckon classification categories into the same create_sales_option_list_sp spinner used
 * for Xero options and retitles it. It is only reached after a Reckon tax group response.
 */
private fun getReckonClassificationCategories(requireContext: Context,dialogview: View,lineItem: LineItem) {
    if(NetworkUtil.isOnline(requireContext)) {
        try {
            val comId: Int = AppSharedPref.getIntPreferences(requireContext,"prefKeyUserCompanyId")

            ApiConnection.getReckonClassificationCategories(comId).enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    println("MMC Receipt getMMCReckon classification api success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        // The lists are cleared before the body is cast or checked, so any 200
                        // reply empties them even when success is false.
                        reckonClassificationAL?.clear()
                        reckonClassificationResponseAL?.clear()
                        val response1 = response.body() as FreshBooksGenricResponse?
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataClassificationList = response1.data as List<ReckonClassificationResponse>?

                                val configureSalesDataL: List<ReckonClassificationResponse>?
                                configureSalesDataL = dataClassificationList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {

                                        // The spinner is looked up only when there is at least one
                                        // category. An empty or failed reply leaves its title
                                        // unchanged.
                                        val spinner : SearchableSpinner

                                        spinner = dialogview.findViewById(R.id.create_sales_option_list_sp)
                                        spinner.title = requireContext.getString(R.string.classification_category)

                                        reckonClassificationAL?.add(0 , "Select classification")
                                        // Placeholder at index 0 keeps reckonClassificationAL and
                                        // reckonClassificationResponseAL index-aligned. Real
                                        // categories start at position 1.
                                        reckonClassificationResponseAL?.add(0, ReckonClassificationResponse("null"," ","", "",""))

                                        for (item in configureSalesDataL) {
                                            reckonClassificationAL?.add(item.name.toString())
                                            reckonClassificationResponseAL?.add(item)
                                        }

                                        reckonClassificationAdapter.notifyDataSetChanged()

                                        reckonClassificationResponseAL?.let {
                                            // A saved classification id takes precedence over the line item's tracking category
                                            val classificationName = AppSharedPref.getStringPreferences(requireContext,"prefKeyClassificationId")

                                            val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()

                                            val size: Int = reckonClassificationResponseAL!!.size
                                            for (i in 0 until size) {

                                                // Both a missing preference and the literal string
                                                // "null" count as no saved classification. In either
                                                // case the line item's trackingCategoryId1 is used
                                                // instead.
                                                if(classificationName != "null" && classificationName != null){
                                                    if(reckonClassificationResponseAL!![i].classificationId == classificationName){
                                                        spinner.setSelection(i,false)
                                                    }
                                                }else {
                                                    if(reckonClassificationResponseAL!![i].classificationId == trackingCategory.trackingCategoryId1){
                                                        spinner.setSelection(i,false)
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

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}
