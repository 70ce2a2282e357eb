package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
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
 * Loads the company's classes into the two parallel lists behind the class spinner. It then
 * preselects the entry whose fullyQualifiedName equals lineItem.class_2. The company id comes from
 * the "prefKeyUserCompanyId" preference.
 */
fun getMMCAllClassApi(requireContext: Context,
                      allClassAL: ArrayList<String>?,
                      allClassResponseAL: ArrayList<AllClass>?,
                      catAdapter3: ArrayAdapter<String>,
                      lineItem: LineItem,
                      line_item_cls_sp: Spinner) {

    // When offline, no request is made, and the lists, adapter and selection keep their current
    // state.
    if (NetworkUtil.isOnline(requireContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            // enqueue runs the request off the calling thread. On Android, Retrofit delivers
            // onResponse and onFailure on the main thread, which lets these callbacks update
            // adapters and spinners directly.
            ApiConnection.getMMCGetAllClass(userId).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    println(
                        "MMC Receipt getMMC all class API success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    // Any other HTTP status leaves the lists and the selection untouched.
                    if (response.code() == 200) {
                        val apiResponse = response.body() as FreshBooksGenricResponse?


                        allClassAL?.clear()
                        // Both lists are emptied as soon as HTTP 200 arrives, before the body is
                        // checked. A body with success false, another statuscode or no entries
                        // therefore leaves them empty, with no placeholder.
                        allClassResponseAL?.clear()



                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data as List<AllClass>?

                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.toLowerCase() }

                                if(sortedAL!=null && sortedAL.size>0) {

                                    // Index 0 holds the placeholder entry
                                    allClassAL?.add(0, "Select class")
                                    // The placeholder keeps the two lists index-aligned, so a
                                    // spinner position can be used directly on the object list.
                                    // For example, classes "b" and "A" give ["Select class", "A",
                                    // "b"] and [placeholder, A, b].
                                    allClassResponseAL?.add(0, AllClass("NA","","NA","",""))


                                    // sortedBy with a nullable key puts entries whose name is null
                                    // first, and toString() shows their name as the text "null".
                                    for (str in sortedAL) {

                                        allClassAL?.add(str.name.toString())
                                        allClassResponseAL?.add(str)
                                    }

                                    // The adapter is refreshed before setSelection, so the spinner
                                    // already knows the new item count when the index is applied.
                                    catAdapter3.notifyDataSetChanged()

                                    if (allClassResponseAL != null) {
                                        for (i in 0 until allClassResponseAL.size) {
                                            Log.e("NUMBER", allClassResponseAL[i].toString())
                                            // equals with ignoreCase false is an exact match. The
                                            // loop does not stop at the first hit, so the last
                                            // matching entry is the one left selected. A null
                                            // class_2 matches only an entry whose
                                            // fullyQualifiedName is also null.
                                            if (allClassResponseAL[i]?.fullyQualifiedName.equals(lineItem?.class_2,false)) {
                                                line_item_cls_sp.setSelection(i, false)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // A network failure is only logged; the lists keep whatever they held before.
                    println("MMC Receipt getMMCreckon Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            // This catch covers only exceptions thrown while reading the preference or enqueuing.
            // The callbacks run later, outside this try.
            e.printStackTrace()
        }
    }
}

/**
 * Loads Reckon tax groups into the tax spinner's lists and preselects the group whose name equals
 * lineItem.taxGroupName. It then loads classification categories for the same dialog.
 */
fun getMMCReckonTaxGroupApi(requireContext: Context,
                            reckonTaxAL: ArrayList<String>?,
                            reckonTaxResponseAL: ArrayList<ReckonTaxGroup>?,
                            catAdapter2: ArrayAdapter<String>,
                            lineItem: LineItem,
                            line_item_taxlisttt: Spinner,
                            dialogView: View) {

    if (NetworkUtil.isOnline(requireContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getReckonTaxGroupApi(userId).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    println(
                        "MMC Receipt getMMCreckon Tax group api success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    if (response.code() == 200) {
                        val apiResponse = response.body() as FreshBooksGenricResponse?


                        reckonTaxAL?.clear()
                        reckonTaxResponseAL?.clear()



                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data as List<ReckonTaxGroup>?

                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.toLowerCase() }

                                if(sortedAL!=null && sortedAL.size>0) {

                                    // Index 0 holds the placeholder entry
                                    reckonTaxAL?.add(0, "Select Tax")
                                    // The placeholder keeps the name list and the object list
                                    // aligned by position.
                                    reckonTaxResponseAL?.add(0, ReckonTaxGroup("0","NA",0.0,false,""))


                                    for (str in sortedAL) {

                                        reckonTaxAL?.add(str.name.toString())
                                        reckonTaxResponseAL?.add(str)
                                    }

                                    catAdapter2.notifyDataSetChanged()

                                    if (reckonTaxResponseAL != null) {
                                        for (i in 0 until reckonTaxResponseAL.size) {
                                            Log.e("NUMBER", reckonTaxResponseAL[i].toString())
                                            // Names are compared exactly, and the last matching
                                            // entry stays selected.
                                            if (reckonTaxResponseAL[i]?.name == lineItem?.taxGroupName) {
                                                line_item_taxlisttt.setSelection(i, false)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The classification request is chained here, so it starts only after the tax
                    // response arrives, whatever its status code. A tax request that ends in
                    // onFailure never starts it.
                    getReckonClassificationCategories(requireContext, dialogView, lineItem)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
/**
 * Fills the classification lists held on LineItemAddEditDialog and preselects an entry. The stored
 * "prefKeyClassificationId" is preferred over the line item's tracking category.
 */
private  fun getReckonClassificationCategories(requireContext: Context,
                                                 dialogView: View,
                                                 lineItem: LineItem) {
    if (NetworkUtil.isOnline(requireContext)) {
        try {
            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getReckonClassificationCategories(userId).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    println(
                        "MMC Receipt getMMCReckon classification api success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    if (response.code() == 200) {
                        // These lists are cleared before the body is checked, so an unsuccessful
                        // body leaves both empty.
                        LineItemAddEditDialog.reckonClassificationAL?.clear()
                        LineItemAddEditDialog.reckonClassificationResponseAL?.clear()

                        val apiResponse = response.body() as FreshBooksGenricResponse?
                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data as List<ReckonClassificationResponse>?

                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.toLowerCase() }

                                if(sortedAL!=null && sortedAL.size>0) {
                                    // The picker title is set only when at least one
                                    // classification arrives.
                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setTitle(requireContext.getString(R.string.classification_category))
                                    LineItemAddEditDialog.reckonClassificationAL?.add(
                                        0,
                                        "Select classification"
                                    )
                                    LineItemAddEditDialog.reckonClassificationResponseAL?.add(
                                        0,
                                        ReckonClassificationResponse(
                                            "null",
                                            " ",
                                            "",
                                            "",
                                            ""
                                        )
                                    )
                                    
                                    for (str in sortedAL) {
                                        LineItemAddEditDialog.reckonClassificationAL?.add(str.name.toString())
                                        LineItemAddEditDialog.reckonClassificationResponseAL?.add(str)
                                    }

                                    // The adapter is refreshed before selection, so the new
                                    // positions exist when setSelection runs.
                                    LineItemAddEditDialog.reckonClassificationAdapter.notifyDataSetChanged()
                                    if (LineItemAddEditDialog.reckonClassificationResponseAL != null) {
                                        val classId: String? =
                                            AppSharedPref.getStringPreferences(
                                                requireContext,
                                                "prefKeyClassificationId"
                                            )

                                        // A missing tracking category is replaced with a fresh
                                        // TrackingCategory so the comparison below has an object
                                        // to read trackingCategoryId1 from.
                                        var trackingCategory = lineItem?.trackingCategory
                                        if (trackingCategory == null) {
                                            trackingCategory = TrackingCategory()
                                        }

                                        // A stored classification id takes precedence over the line item's own category
                                        for (i in 0 until LineItemAddEditDialog.reckonClassificationResponseAL!!.size) {
                                            Log.e(
                                                "NUMBER",
                                                LineItemAddEditDialog.reckonClassificationResponseAL!![i].toString()
                                            )
                                            // The stored id counts as set only when it is
                                            // non-empty and is not the text "null". Otherwise the
                                            // line item's trackingCategoryId1 decides the
                                            // selection.
                                            if (!classId.isNullOrEmpty() && classId != "null" && classId != "") {
                                                if (LineItemAddEditDialog.reckonClassificationResponseAL!![i].classificationId == classId) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setSelection(
                                                        i,
                                                        false
                                                    )
                                                }
                                            } else {
                                                if (LineItemAddEditDialog.reckonClassificationResponseAL!![i].classificationId == trackingCategory?.trackingCategoryId1) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setSelection(
                                                        i,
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

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Loads QBO tax groups, passing isExpenseOrBill through to the request. It preselects by the
 * stored "prefKeyTaxGroupName", or else by lineItem.taxGroupName.
 */
fun getMMCQBOTaxGroupApi(requireContext: Context,
                         qboTaxAL: ArrayList<String>?,
                         QboTaxResponseAL: ArrayList<QBOTaxGroup>?,
                         qBoTaxAdapter: ArrayAdapter<String>,
                         lineItem: LineItem,
                         line_item_taxlisttt: Spinner,
                         isExpenseOrBill: Boolean) {
    if (NetworkUtil.isOnline(requireContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getQBOTaxGroupApi(userId, isExpenseOrBill).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    println(
                        "MMC Receipt qbo Tax group api success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    if (response.code() == 200) {
                        val apiResponse = response.body() as FreshBooksGenricResponse?


                        qboTaxAL?.clear()
                        QboTaxResponseAL?.clear()



                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data as List<QBOTaxGroup>?

                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.toLowerCase() }

                                if(sortedAL!=null && sortedAL.size>0) {

                                    // Index 0 holds the placeholder entry
                                    qboTaxAL?.add(0, "Select Tax")
                                    // The placeholder keeps the name list and the object list
                                    // aligned by position.
                                    QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","","",0.0))


                                    for (str in sortedAL) {

                                        qboTaxAL?.add(str.name.toString())
                                        QboTaxResponseAL?.add(str)
                                    }

                                    qBoTaxAdapter.notifyDataSetChanged()

                                    if (QboTaxResponseAL != null) {

                                        val taxName: String? =
                                            AppSharedPref.getStringPreferences(
                                                requireContext,
                                                "prefKeyTaxGroupName"
                                            )

                                        // A stored tax group name takes precedence over the line item's own tax group
                                        for (i in 0 until QboTaxResponseAL!!.size) {
                                            Log.e("NUMBER", QboTaxResponseAL!![i].toString())
                                            // Here only null and the text "null" count as absent.
                                            // An empty stored name is still used for matching, so
                                            // setSelection then runs only for an entry whose name
                                            // is empty.
                                            if (taxName != null && taxName != "null") {
                                                if (QboTaxResponseAL!![i]?.name == taxName) {
                                                    line_item_taxlisttt.setSelection(i, false)
                                                }
                                            } else {
                                                if (QboTaxResponseAL!![i]?.name == lineItem?.taxGroupName) {
                                                    line_item_taxlisttt.setSelection(i, false)
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

/**
 * Loads Xero tax rates. When catid is set and is not "0", the rates are narrowed to those that
 * apply to xeroCatType before preselecting by lineItem.taxGroupName. No stored tax name is
 * consulted here.
 */
fun getXeroTaxGroupApi(requireContext: Context,
                       qboTaxAL: ArrayList<String>?,
                       QboTaxResponseAL: ArrayList<QBOTaxGroup>?,
                       qBoTaxAdapter: ArrayAdapter<String>,
                       lineItem: LineItem,
                       line_item_taxlisttt: Spinner,
                       isExpenseOrBill: Boolean,
                       xeroCatType: String?,
                       catid: String?,
                       selectedCatPosition: Int) {
    if (NetworkUtil.isOnline(requireContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getXeroTaxGroupApi(userId).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    println(
                        "MMC Receipt qbo Tax group api success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    if (response.code() == 200) {
                        val apiResponse = response.body() as FreshBooksGenricResponse?


                        qboTaxAL?.clear()
                        QboTaxResponseAL?.clear()
                        // xeroTaxFilter receives only the real rates and never the placeholder, so
                        // any list rebuilt from it has no index-0 entry.
                        LineItemAddEditDialog.xeroTaxFilter?.clear()

                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data as List<QBOTaxGroup>?

                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.toLowerCase() }

                                if(sortedAL!=null && sortedAL.size>0) {

                                    // Index 0 holds the placeholder entry
                                    qboTaxAL?.add(0, "Select Tax")
                                    QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","","",0.0))


                                    for (str in sortedAL) {

                                        qboTaxAL?.add(str.name.toString())
                                        QboTaxResponseAL?.add(str)
                                        LineItemAddEditDialog.xeroTaxFilter?.add(str)
                                    }

                                    if (catid != null) {
                                        // A catid of "0" is handled the same as a null catid: the
                                        // full list keeps its placeholder, exactly as built above.
                                        if (catid == "0") {
                                            qBoTaxAdapter.notifyDataSetChanged()
                                        } else {
                                            // Keep only the tax rates that apply to the selected account type
                                            var taxFilter: List<QBOTaxGroup>? =  LineItemAddEditDialog.xeroTaxFilter

                                            // Account types are compared case-sensitively. A null
                                            // type, or any type other than the five listed, leaves
                                            // taxFilter pointing at the full xeroTaxFilter list,
                                            // so every rate is shown, still without the
                                            // placeholder.
                                            if(xeroCatType.equals( "EXPENSE")) {
                                                if(taxFilter!=null){
                                                    taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToExpenses == true }
                                                }
                                            }else if(xeroCatType.equals( "LIABILITY")) {
                                                taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToLiabilities == true }
                                            }
                                            else if(xeroCatType.equals( "ASSET")) {
                                                taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToAssets == true } as ArrayList<QBOTaxGroup>
                                            }
                                            else if(xeroCatType.equals( "EQUITY")) {
                                                taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToEquity == true } as ArrayList<QBOTaxGroup>
                                            }
                                            else if(xeroCatType.equals( "REVENUE")) {
                                                taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToRevenue == true } as ArrayList<QBOTaxGroup>
                                            }

                                            qboTaxAL?.clear()
                                            QboTaxResponseAL?.clear()
                                            // After filtering, both lists are refilled from the
                                            // filtered rates alone. The "Select Tax" placeholder
                                            // is gone, so position 0 is the first matching rate,
                                            // and the preselection loop below indexes into this
                                            // shorter list.
                                            for (strTax in taxFilter!!){
                                                qboTaxAL?.add(strTax.name.toString())
                                                QboTaxResponseAL?.add(strTax)
                                            }

                                            qBoTaxAdapter.notifyDataSetChanged()
                                        }
                                    } else {
                                        qBoTaxAdapter.notifyDataSetChanged()
                                    }


                                    // Selection uses only the line item's taxGroupName, matched
                                    // exactly; the last match wins.
                                    if (QboTaxResponseAL != null) {
                                        for (i in 0 until QboTaxResponseAL.size) {
                                            Log.e("NUMBER", QboTaxResponseAL[i].toString())
                                            if (QboTaxResponseAL[i]?.name == lineItem?.taxGroupName) {
                                                line_item_taxlisttt.setSelection(i, false)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Shows one or two tracking-category pickers depending on how many categories arrive. It
 * preselects options by the line item's optionId1 and optionId2.
 */
fun getMMCXeroTrackingCategories(mContext: Context, dialogView: View, lineItem: LineItem) {
    if (NetworkUtil.isOnline(mContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    mContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getXeroTrackingCategories(userId).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    println(
                        "MMC Receipt getMMCXeroTrackingCategories success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    if (response.code() == 200) {
                        val apiResponse = response.body() as FreshBooksGenricResponse?
                        LineItemAddEditDialog.xeroOptionAL?.clear()
                        LineItemAddEditDialog.xeroOptionResponseAL?.clear()

                        // Both pairs of option lists are cleared, so when the category count drops
                        // from two to one, no stale options remain for the second picker.
                        LineItemAddEditDialog.xeroOptionAL1?.clear()
                        LineItemAddEditDialog.xeroOptionResponseAL1?.clear()


                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data as List<TrackingCategories>?

                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.toLowerCase() }



                                if (sortedAL?.size!! > 0) {
                                    // One tracking category shows a single picker, otherwise the first two are shown
                                    if(sortedAL.size == 1) {
                                        // With exactly one category, the second picker is hidden
                                        // and its lists stay empty after the clear above.
                                        dialogView.findViewById<RelativeLayout>(R.id.ll_track_category1).visibility = View.VISIBLE
                                        dialogView.findViewById<RelativeLayout>(R.id.ll_track_category2).visibility = View.GONE

                                        dialogView.findViewById<TextView>(R.id.track_cat_tv1).text =
                                            mContext.getString(R.string.tracking_category) + " (" + sortedAL.get(
                                                0
                                            ).name + ')'
                                        // The searchable spinner's title repeats the category
                                        // name, so its search dialog shows which category is being
                                        // picked.
                                        dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setTitle(
                                            mContext.getString(
                                                R.string.tracking_category
                                            ) + " (" + sortedAL.get(0).name + ')'
                                        )

                                        LineItemAddEditDialog.xeroOptionAL?.add(
                                            0, mContext.getString(R.string.select_Option)
                                        )
                                        LineItemAddEditDialog.xeroOptionResponseAL?.add(
                                            0,
                                            Option(
                                                "",
                                                "",
                                                false,
                                                false,
                                                false,
                                                false,
                                                "",
                                                "",
                                                ""
                                            )
                                        )


                                        for (str in sortedAL.get(0).options!!) {
                                            LineItemAddEditDialog.xeroOptionAL?.add(str.name.toString())
                                            LineItemAddEditDialog.xeroOptionResponseAL?.add(str)
                                        }

                                        LineItemAddEditDialog.xeroOptionlistAdapter.notifyDataSetChanged()

                                        if (LineItemAddEditDialog.xeroOptionResponseAL != null) {
                                            for (i in 0 until LineItemAddEditDialog.xeroOptionResponseAL!!.size) {

                                                // A missing tracking category is replaced with a
                                                // fresh one so the option id comparison still runs.
                                                var trackingCategory =  lineItem?.trackingCategory

                                                if (trackingCategory == null) {
                                                    trackingCategory = TrackingCategory()
                                                }

                                                // The first picker holds the options of the category
                                                // that sorts first by name, so optionId1 is matched
                                                // against that category. Which category that is
                                                // depends on the names, not on the server's order.
                                                if (LineItemAddEditDialog.xeroOptionResponseAL!![i].trackingOptionID == trackingCategory?.optionId1) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setSelection(i, false)
                                                }
                                            }
                                        }


                                    } else {
                                        // With two or more categories, only the first two in name
                                        // order get pickers; any further categories are not shown.
                                        dialogView.findViewById<RelativeLayout>(R.id.ll_track_category1).visibility = View.VISIBLE
                                        dialogView.findViewById<RelativeLayout>(R.id.ll_track_category2).visibility = View.VISIBLE

                                        dialogView.findViewById<TextView>(R.id.track_cat_tv2).text =
                                            mContext.getString(R.string.tracking_category) + " (" + sortedAL.get(
                                                1
                                            ).name + ')'

                                        dialogView.findViewById<TextView>(R.id.track_cat_tv1).text =
                                            mContext.getString(R.string.tracking_category) + " (" + sortedAL.get(
                                                0
                                            ).name + ')'

                                        dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setTitle(
                                            mContext.getString(
                                                R.string.tracking_category
                                            ) + " (" + sortedAL.get(0).name + ')'
                                        )

                                        dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp1).setTitle(
                                            mContext.getString(
                                                R.string.tracking_category
                                            ) + " (" + sortedAL.get(1).name + ')'
                                        )

                                        LineItemAddEditDialog.xeroOptionAL?.add(0, mContext.getString(R.string.select_Option))
                                        LineItemAddEditDialog.xeroOptionResponseAL?.add(
                                            0,
                                            Option(
                                                "",
                                                "",
                                                false,
                                                false,
                                                false,
                                                false,
                                                "",
                                                "",
                                                ""
                                            )
                                        )

                                        LineItemAddEditDialog.xeroOptionAL1?.add(0, mContext.getString(R.string.select_Option))
                                        LineItemAddEditDialog.xeroOptionResponseAL1?.add(
                                            0,
                                            Option(
                                                "",
                                                "",
                                                false,
                                                false,
                                                false,
                                                false,
                                                "",
                                                "",
                                                ""
                                            )
                                        )


                                        for (str in sortedAL.get(0).options!!) {
                                            LineItemAddEditDialog.xeroOptionAL?.add(str.name.toString())
                                            LineItemAddEditDialog.xeroOptionResponseAL?.add(str)
                                        }

                                        LineItemAddEditDialog.xeroOptionlistAdapter.notifyDataSetChanged()

                                        if (LineItemAddEditDialog.xeroOptionResponseAL != null) {
                                            for (i in 0 until LineItemAddEditDialog.xeroOptionResponseAL!!.size) {

                                                var trackingCategory =  lineItem?.trackingCategory

                                                if (trackingCategory == null) {
                                                    trackingCategory = TrackingCategory()
                                                }

                                                if (LineItemAddEditDialog.xeroOptionResponseAL!![i].trackingOptionID == trackingCategory?.optionId1) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setSelection(i, false)
                                                }
                                            }
                                        }

                                        // The second category's options are added only after the
                                        // first picker's selection is applied. Its own adapter is
                                        // refreshed before its selection runs.
                                        for (str in sortedAL.get(1).options!!) {
                                            LineItemAddEditDialog.xeroOptionAL1?.add(str.name.toString())
                                            LineItemAddEditDialog.xeroOptionResponseAL1?.add(str)
                                        }

                                        LineItemAddEditDialog.xeroOptionlistAdapter1.notifyDataSetChanged()

                                        if (LineItemAddEditDialog.xeroOptionResponseAL1 != null) {
                                            for (i in 0 until LineItemAddEditDialog.xeroOptionResponseAL1!!.size) {

                                                var trackingCategory =  lineItem?.trackingCategory

                                                if (trackingCategory == null) {
                                                    trackingCategory = TrackingCategory()
                                                }
                                                // optionId2 is matched against the options of the
                                                // category that sorts second by name.
                                                if (LineItemAddEditDialog.xeroOptionResponseAL1!![i].trackingOptionID == trackingCategory?.optionId2) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp1).setSelection(i, false)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    println("MMC Receipt getMMCXeroCategories error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
