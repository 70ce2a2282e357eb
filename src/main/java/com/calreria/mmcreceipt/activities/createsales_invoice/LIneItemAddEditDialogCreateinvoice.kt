/*
 * Loads the chosen accounting integration's tax groups, classes, tracking options and
 * classifications over Retrofit into a dialog for one sales invoice line item, then checks the
 * user's entries and writes them into a LineItem. onCreateView reads the integration from shared
 * preferences, binds adapters to lists owned by the dialog or its companion, and starts the
 * matching top-level fetch. Each callback clears and refills those lists, puts a placeholder at
 * position 0 (except when the Xero tax list is narrowed), notifies the adapter and preselects the
 * row matching the line item. Spinners record positions that onSaveClick maps back into the
 * response lists, so each label list must stay index-aligned with its response list. Companion
 * adapters must be assigned before the fetch that notifies them starts, and the Reckon tax fetch
 * starts the classification fetch once any response arrives.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.calreria.mmcreceipt.MMCReceiptApplication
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
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Fills reckonTaxAL with group names and reckonTaxResponseAL with the groups in the same order,
 * then selects the row whose name equals lineItem.taxGroupName on the spinner found in dialogview.
 * Only the Reckon branch of onCreateView calls it, after reckonClassificationAdapter is assigned,
 * because the callback goes on to load classifications into that adapter's lists.
 */
private fun getMMCReckonTaxGroupApi(
    requireContext: Context,
    reckonTaxAL: java.util.ArrayList<String>?,
    reckonTaxResponseAL: java.util.ArrayList<ReckonTaxGroup>?,
    reckonTaxAdapter: ArrayAdapter<String>,
    lineItem: LineItem,
    dialogview: View
) {
    // When offline, no request is made, the lists keep their contents and the classification fetch
    // chained from the callback does not start either.
    if(NetworkUtil.isOnline(requireContext)) {
        try {
            // The company id stored under "prefKeyUserCompanyId" selects whose tax groups the
            // server returns.
            val comId: Int = AppSharedPref.getIntPreferences(requireContext,"prefKeyUserCompanyId")

            // enqueue returns at once; Retrofit runs the callbacks later on the Android main
            // thread, which is why they can change adapters and views directly.
            ApiConnection.getReckonTaxGroupApi(comId).enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonTaxGroup>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<ReckonTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<ReckonTaxGroup>>>) {
                    println("MMC Receipt getMMCreckon Tax group api success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body()
                        // Both lists are emptied on any 200 reply before success is checked, so a
                        // reply with success false, another status code or no data leaves the
                        // spinner's lists empty, and the adapter is not notified in that case.
                        reckonTaxAL?.clear()
                        reckonTaxResponseAL?.clear()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataTaxList = response1.data

                                // Sorting is by lowercased name, so "Zero", "gst" and "Exempt"
                                // become "Exempt", "gst", "Zero"; a group with a null name sorts
                                // before the others.
                                val configureSalesDataL: List<ReckonTaxGroup>? = dataTaxList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {
                                        // The placeholder label and the placeholder group go in at
                                        // the same index so that spinner position n reads
                                        // reckonTaxResponseAL[n]; the first real group sits at
                                        // position 1.
                                        reckonTaxAL?.add(0 , "Select Tax")
                                        reckonTaxResponseAL?.add(0, ReckonTaxGroup("0","NA",0.0,false,""))

                                        for (item in configureSalesDataL) {
                                            // A null name is added as the text "null" by toString,
                                            // which keeps the label list the same length as the
                                            // response list.
                                            reckonTaxAL?.add(item.name.toString())
                                            reckonTaxResponseAL?.add(item)
                                        }

                                        // Notifying only after both lists are complete keeps the
                                        // spinner from showing labels whose groups have not been
                                        // added yet.
                                        reckonTaxAdapter.notifyDataSetChanged()

                                        reckonTaxResponseAL?.let {
                                            val size: Int = reckonTaxResponseAL.size
                                            for (i in 0 until size) {
                                                Log.e("NUMBER",reckonTaxResponseAL[i].toString())
                                                // Every matching row is selected in turn, so with
                                                // duplicate names the last match stays selected;
                                                // when no name matches, the selection is left as it
                                                // was.
                                                if(reckonTaxResponseAL[i].name == lineItem.taxGroupName) {
                                                    val spinner : Spinner = dialogview.findViewById(R.id.line_item_taxlisttt)
                                                    // When this changes the selection, the tax spinner's
                                                    // listener from onCreateView records the position
                                                    // and stores that group's rate.
                                                    spinner.setSelection(i,false)
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs for every response, whatever its code or body, so the classification
                    // spinner is loaded even when the tax groups were not; it does not run on
                    // onFailure.
                    getReckonClassificationCategories(requireContext,dialogview,lineItem)
                }

                // A failed call is only logged; the tax lists keep whatever they held before.
                override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonTaxGroup>>>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            // Only errors raised while building or enqueuing the call land here; exceptions inside
            // the callbacks happen after this method has returned.
            ee.printStackTrace()
        }
    }
}
/**
 * QuickBooks version of the tax group loader, called from onCreateView only outside the US region.
 * It fills qboTaxAL and QboTaxResponseAL in step, with a placeholder at position 0, and preselects
 * a row by name on line_item_taxlisttt.
 */
private fun getMMCQBOTaxGroupApi(
    requireContext: Context,
    qboTaxAL: java.util.ArrayList<String>?,
    QboTaxResponseAL: java.util.ArrayList<QBOTaxGroup>?,
    qBoTaxAdapter: ArrayAdapter<String>,
    lineItem: LineItem,
    line_item_taxlisttt: Spinner
) {
    // Offline, nothing is requested and the tax spinner keeps its current lists.
    if(NetworkUtil.isOnline(requireContext)) {
        try {
            val comId: Int = AppSharedPref.getIntPreferences(requireContext,"prefKeyUserCompanyId")

            ApiConnection.getQBOTaxGroupApi(comId,false).enqueue(object : Callback<FreshBooksGenricResponse<List<QBOTaxGroup>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<QBOTaxGroup>>>) {
                    println("MMC Receipt qbo Tax group api success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body()
                        // Cleared on any 200 reply before success is checked, so a failed reply
                        // leaves an empty, unnotified tax list.
                        qboTaxAL?.clear()
                        QboTaxResponseAL?.clear()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataTaxList = response1.data

                                // Case-insensitive name order; null names sort first.
                                val configureSalesDataL: List<QBOTaxGroup>? = dataTaxList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {
                                        // Placeholder row at 0 in both lists, so spinner position
                                        // n maps to QboTaxResponseAL[n].
                                        qboTaxAL?.add(0 , "Select Tax")
                                        QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","","",0.0))

                                        for (item in configureSalesDataL) {
                                            qboTaxAL?.add(item.name)
                                            QboTaxResponseAL?.add(item)
                                        }

                                        // The adapter wraps qboTaxAL, so notifying it after both
                                        // lists are complete shows the new labels.
                                        qBoTaxAdapter.notifyDataSetChanged()

                                        QboTaxResponseAL?.let {
                                            // A saved tax group name takes precedence over the line item's own
                                            val tgpname = AppSharedPref.getStringPreferences(requireContext,"prefKeyTaxGroupName")
                                            val size: Int = QboTaxResponseAL.size
                                            for (i in 0 until size) {
                                                // Once "prefKeyTaxGroupName" holds any value,
                                                // lineItem.taxGroupName is not compared at all, even
                                                // when the saved name matches no row; in that case
                                                // nothing is selected.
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

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}

/**
 * Loads the company's Xero tracking categories and shows at most two of them: the first
 * alphabetically feeds xeroOptionAL/xeroOptionResponseAL and create_sales_option_list_sp, the
 * second feeds xeroOptionAL1/xeroOptionResponseAL1 and createSalesOption_list_sp1. With categories
 * "Region", "Department" and "Project", the sort gives Department, Project, Region, so Department
 * and Project are shown and Region is ignored. xeroOptionlistAdapter and xeroOptionlistAdapter1
 * must already be assigned, which the Xero branch of onCreateView does before calling this.
 */
@SuppressLint("SetTextI18n")
private fun getMMCXeroTrackingCategories(mContext: Context,dialogview: View,lineItem: LineItem) {
    if(NetworkUtil.isOnline(mContext)) {
        try {
            val comId: Int = AppSharedPref.getIntPreferences(mContext,"prefKeyUserCompanyId")

            ApiConnection.getXeroTrackingCategories(comId).enqueue(object : Callback<FreshBooksGenricResponse<List<TrackingCategories>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<TrackingCategories>>>, response: Response<FreshBooksGenricResponse<List<TrackingCategories>>>) {
                    println("MMC Receipt getMMCXeroTrackingCategories success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body()
                        // All four companion lists are emptied on any 200 reply, so a failed reply
                        // also clears options left by an earlier dialog.
                        xeroOptionAL?.clear()
                        xeroOptionResponseAL?.clear()
                        xeroOptionAL1?.clear()
                        xeroOptionResponseAL1?.clear()
                        if (response1?.success == true) {
                            val statuscode : Int? = response1.statuscode
                            if (statuscode == 200) {
                                val trackingCategoryList = response1.data

                                // Categories are ordered by lowercased name, which decides which
                                // one becomes the first and which the second section.
                                val configureSalesDataL: List<TrackingCategories>? = trackingCategoryList?.sortedBy { it.name?.lowercase() }

                                val size : Int? = configureSalesDataL?.size
                                // With an empty category list nothing is shown and both sections
                                // keep the visibility the layout gives them.
                                if(size!! >0) {
                                    // One category shows a single option list, otherwise the first two are shown
                                    if(configureSalesDataL?.size==1) {
                                        // With one category the second section is hidden so that
                                        // no empty option list is offered.
                                        dialogview.findViewById<RelativeLayout>(R.id.createSales_track_category1).visibility = View.VISIBLE
                                        dialogview.findViewById<RelativeLayout>(R.id.createSales_track_category2).visibility = View.GONE

                                        // The section label and the spinner title both read as the
                                        // tracking category text followed by the category name in
                                        // parentheses.
                                        dialogview.findViewById<TextView>(R.id.salesTrack_cat_tv1).text = mContext.getString(R.string.tracking_category)+" (${configureSalesDataL?.get(0)?.name})"

                                        dialogview.findViewById<SearchableSpinner>(R.id.create_sales_option_list_sp).title = mContext.getString(R.string.tracking_category)+" (${configureSalesDataL?.get(0)?.name})"

                                        // Placeholder at position 0 keeps labels and Option
                                        // objects aligned; onSaveClick ignores position 0.
                                        xeroOptionAL?.add(0, mContext.getString(R.string.select_Option))
                                        xeroOptionResponseAL?.add(0,Option("","",false,false,false,false,"","",""))

                                        // Options keep the order the server sent; only the
                                        // categories were sorted.
                                        for(op in configureSalesDataL?.get(0)?.options!!){
                                            xeroOptionAL?.add(op.name)
                                            xeroOptionResponseAL?.add(op)
                                        }

                                        xeroOptionlistAdapter.notifyDataSetChanged()

                                        xeroOptionResponseAL?.let {
                                            val lInt: Int = xeroOptionResponseAL?.size!!
                                            for (i in 0 until lInt) {

                                                // A line item without tracking data is compared
                                                // against an empty TrackingCategory, whose option
                                                // ids are expected to match no real option.
                                                val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()

                                                // Matching is by trackingOptionID, not by name,
                                                // against the first option slot of the line item.
                                                if(xeroOptionResponseAL!![i].trackingOptionID == trackingCategory.optionId1){
                                                    dialogview.findViewById<SearchableSpinner>(R.id.create_sales_option_list_sp).setSelection(i,false)
                                                }
                                            }
                                        }

                                    }else {
                                        // Two or more categories: both sections are shown and only
                                        // the first two sorted categories are used.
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

                                        // The second list gets its own placeholder so that its
                                        // positions line up with xeroOptionResponseAL1.
                                        xeroOptionAL1?.add(0, mContext.getString(R.string.select_Option))
                                        xeroOptionResponseAL1?.add(0,
                                            Option("","",false,false,false,false,"","","")
                                        )

                                        for(op in configureSalesDataL?.get(0)?.options!!){
                                            xeroOptionAL?.add(op.name)
                                            xeroOptionResponseAL?.add(op)
                                        }

                                        xeroOptionlistAdapter.notifyDataSetChanged()

                                        xeroOptionResponseAL?.let {
                                            val lInt: Int = xeroOptionResponseAL?.size!!
                                            for (i in 0 until lInt) {

                                                val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()

                                                // The first section is matched against optionId1,
                                                // the same slot onSaveClick writes from
                                                // selectedtrackingoption1.
                                                if(xeroOptionResponseAL!![i].trackingOptionID == trackingCategory.optionId1){
                                                    dialogview.findViewById<SearchableSpinner>(R.id.create_sales_option_list_sp).setSelection(i,false)
                                                }
                                            }
                                        }

                                        // The second sorted category's options go into the lists
                                        // behind createSalesOption_list_sp1.
                                        for(op in configureSalesDataL?.get(1)?.options!!){
                                            xeroOptionAL1?.add(op.name)
                                            xeroOptionResponseAL1?.add(op)
                                        }

                                        // xeroOptionlistAdapter1 is lateinit; it is set in the
                                        // Xero branch of onCreateView before this fetch is
                                        // started.
                                        xeroOptionlistAdapter1.notifyDataSetChanged()

                                        xeroOptionResponseAL1?.let {
                                            val lInt: Int = xeroOptionResponseAL1?.size!!
                                            for (i in 0 until lInt) {

                                                val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()

                                                // The second section pairs with optionId2, matching
                                                // how onSaveClick stores selectedtrackingoption2.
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

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<TrackingCategories>>>, t: Throwable) {
                    println("MMC Receipt getMMCXeroCategories error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}

/**
 * Loads QuickBooks classes into allClassAL and allClassResponseAL in step, with a placeholder at
 * position 0, and preselects the row whose fullyQualifiedName equals lineItem.class_2. Called only
 * from the QuickBook branch of onCreateView.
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

            ApiConnection.getMMCGetAllClass(comId).enqueue(object : Callback<FreshBooksGenricResponse<List<AllClass>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<AllClass>>>, response: Response<FreshBooksGenricResponse<List<AllClass>>>) {
                    println("MMC Receipt getMMC all class API success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body()
                        // Cleared on any 200 reply, so an unsuccessful reply leaves the class
                        // spinner with empty lists.
                        allClassAL?.clear()
                        allClassResponseAL?.clear()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val classList = response1.data

                                // Classes are ordered by lowercased name; classes with a null name
                                // come first.
                                val configureSalesDataL: List<AllClass>? = classList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {
                                        allClassAL?.add(0 , "Select class")
                                        // onSaveClick skips position 0, so this placeholder is
                                        // never written into the line item.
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
                                                // Kotlin's nullable equals makes this comparison
                                                // null-safe; when several classes share the same
                                                // qualified name, the last one stays selected.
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

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<AllClass>>>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}
/**
 * Loads Xero tax rates into the same lists the QuickBooks loader uses (taxAL and qboTaxResponseAL
 * in onCreateView) and keeps the complete sorted set in the companion xeroTaxFilter. When catid is
 * set and is not "0", the lists are replaced by the rates allowed for xeroCatType, with no
 * placeholder row. It is called when the dialog opens and again on each category pick, so the tax
 * list follows the chosen account.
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

            ApiConnection.getXeroTaxGroupApi(comId).enqueue(object : Callback<FreshBooksGenricResponse<List<QBOTaxGroup>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<QBOTaxGroup>>>) {
                    println("MMC Receipt qbo Tax group api success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        val response1 = response.body()
                        qboTaxAL?.clear()
                        QboTaxResponseAL?.clear()
                        // xeroTaxFilter is companion state, so it holds the rates of the latest
                        // fetch from any dialog instance.
                        xeroTaxFilter?.clear()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataTaxList = response1.data

                                val configureSalesDataL: List<QBOTaxGroup>? = dataTaxList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {
                                        // Placeholder first, then every sorted rate; this is the
                                        // final list unless the category filter below replaces it.
                                        qboTaxAL?.add(0 , "Select Tax")
                                        QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","","",0.0))

                                        for (item in configureSalesDataL) {
                                            qboTaxAL?.add(item.name)
                                            QboTaxResponseAL?.add(item)
                                            xeroTaxFilter?.add(item)
                                        }

                                        // let returns the Unit of the when, which is not null, so
                                        // the run block below only runs when catid is null.
                                        catid?.let {
                                            when (catid) {
                                                "0" -> {
                                                    // A category id of "0" keeps the full list with its
                                                    // placeholder.
                                                    qBoTaxAdapter.notifyDataSetChanged()
                                                }
                                                else -> {
                                                    // Keep only the tax groups usable for the selected account type
                                                    val taxFilter : List<QBOTaxGroup>?
                                                    when (xeroCatType) {
                                                        "EXPENSE" -> {
                                                            // Only rates whose flag for this account type is
                                                            // true survive; a null flag counts as not allowed.
                                                            // An unknown or null type keeps every rate.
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
                                                            taxFilter = xeroTaxFilter
                                                        }
                                                    }
                                                    // After filtering there is no placeholder, so
                                                    // position 0 is a real rate. With type "REVENUE" and
                                                    // rates A (revenue allowed) and B (not allowed), the
                                                    // lists become [A], and the default selection 0
                                                    // saves A.
                                                    qboTaxAL?.clear()
                                                    QboTaxResponseAL?.clear()
                                                    for (item in taxFilter!!) {
                                                        qboTaxAL?.add(item.name)
                                                        QboTaxResponseAL?.add(item)
                                                    }
                                                    qBoTaxAdapter.notifyDataSetChanged()
                                                }
                                            }
                                        }?:run{
                                            // No category id yet: the full list with placeholder
                                            // is shown.
                                            qBoTaxAdapter.notifyDataSetChanged()
                                        }


                                        QboTaxResponseAL?.let {
                                            val size: Int = QboTaxResponseAL.size
                                            for (i in 0 until size) {
                                                Log.e("NUMBER",QboTaxResponseAL[i].toString())
                                                // Runs on the list after filtering, so a line item
                                                // whose rate was filtered out gets no selection from
                                                // this loop.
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

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}

/**
 * Loads Reckon classifications into the companion reckonClassificationAL and
 * reckonClassificationResponseAL and shows them on create_sales_option_list_sp, which the Reckon
 * branch of onCreateView wires to reckonClassificationAdapter. It is started only from the Reckon
 * tax group callback, so it runs after the tax request has answered.
 */
private fun getReckonClassificationCategories(requireContext: Context,dialogview: View,lineItem: LineItem) {
    if(NetworkUtil.isOnline(requireContext)) {
        try {
            val comId: Int = AppSharedPref.getIntPreferences(requireContext,"prefKeyUserCompanyId")

            ApiConnection.getReckonClassificationCategories(comId).enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>, response: Response<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>) {
                    println("MMC Receipt getMMCReckon classification api success ${Gson().toJson(response.body())}/n"+response.body())
                    if(response.code() == 200) {
                        // Cleared on any 200 reply before the body is read, so a failed reply also
                        // drops classifications left from an earlier dialog.
                        reckonClassificationAL?.clear()
                        reckonClassificationResponseAL?.clear()
                        val response1 = response.body()
                        if (response1?.success == true) {
                            val statuscode = response1.statuscode
                            if (statuscode == 200) {
                                val dataClassificationList = response1.data

                                val configureSalesDataL: List<ReckonClassificationResponse>?
                                configureSalesDataL = dataClassificationList?.sortedBy { it.name?.lowercase() }

                                if (configureSalesDataL != null) {
                                    if (configureSalesDataL.isNotEmpty()) {

                                        val spinner : SearchableSpinner

                                        spinner = dialogview.findViewById(R.id.create_sales_option_list_sp)
                                        // The shared option spinner is retitled here because in
                                        // the Reckon layout it carries classifications rather than
                                        // Xero options.
                                        spinner.title = requireContext.getString(R.string.classification_category)

                                        reckonClassificationAL?.add(0 , "Select classification")
                                        // Placeholder at 0 keeps both lists aligned; onSaveClick
                                        // skips position 0.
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

                                                // Both a missing value and the text "null" count as
                                                // no saved classification, and the loop falls back
                                                // to the line item's trackingCategoryId1.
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

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error ${t.message}")
                }
            })

        }catch (ee:java.lang.Exception){
            ee.printStackTrace()
        }
    }
}

/**
 * Dialog for adding a line item while creating a sales invoice, the sales twin of
 * LIneItemAddEditDialogCreateBill. T is the category response type of the integration stored under
 * "prefKeyIntegrationWith"; categoriesResponseAL is read by category spinner position, in step with
 * categoryAL. lineItem is filled in place and handed to optionClickListner on save; the watchers of
 * this package keep its tax amount in step with the price.
 */
class LIneItemAddEditDialogCreateinvoice<T>(
    val receipt: ReceiptModel?,
    val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?,
    val categoryAL: ArrayList<String>?,
    val categoriesResponseAL: ArrayList<T>?,
    context: Context,
    val lineItem: LineItem,
    val optionClickListner: OnOptionClickListner1
) : DialogFragment() {

    // The fragment manager recreates a shown dialog (after a rotation or a restart) through this
    // constructor; without its caller's data and listener the dialog closes in onCreate.
    constructor() : this(null, null, null, null, MMCReceiptApplication.appContext, LineItem(), object : OnOptionClickListner1 { override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {} })

    /**
     * Kept for the fetch helpers, which use it for preferences and strings; after recreation
     * through the no-argument constructor it is the application context.
     */
    private val mContext = context

    /**
     * Two decimals with no grouping, as the watchers write the price and tax back.
     */
    val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

    /**
     * Spinner positions of the current choices; 0 is each list's placeholder row.
     */
    private var selectedCatPosition = 0
    /**
     * Position in the tax spinner; indexes qboTaxResponseAL for QuickBooks and Xero and
     * reckonTaxResponseAL for Reckon.
     */
    private var selectedCatPositiontaxgroup = 0
    /**
     * Position in the QuickBooks class spinner, indexing allClassResponseAL.
     */
    private var selectedCatPositionclass = 0
    /**
     * Positions in the two Xero option spinners, indexing the companion xeroOptionResponseAL and
     * xeroOptionResponseAL1.
     */
    private var selectedtrackingoption1 = 0
    private var selectedtrackingoption2 = 0
    /**
     * Position in the Reckon classification spinner, indexing reckonClassificationResponseAL.
     */
    private var selectedClassificationPosition = 0

    /**
     * Labels of the single tax spinner for every integration; paired with qboTaxResponseAL or
     * reckonTaxResponseAL depending on which loader filled it.
     */
    private val taxAL = ArrayList<String>()
    private val qboTaxResponseAL = ArrayList<QBOTaxGroup>()
    private val reckonTaxResponseAL = ArrayList<ReckonTaxGroup>()
    /**
     * QuickBooks class labels and classes, filled in step by getMMCAllClassApi.
     */
    private val allClassAL = ArrayList<String>()
    private val allClassResponseAL = ArrayList<AllClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
        // setStyle has to run before DialogFragment builds its dialog, which is why it sits in
        // onCreate rather than onCreateView.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // container is used only for layout parameters; false leaves attaching the view to
        // DialogFragment.
        val dialogview = inflater.inflate(R.layout.line_item_dialog_create_invoice, container, false)
        // The stored integration name picks the branch below; values other than "QuickBook",
        // "Xero" and "Reckon" take the typed tax percentage path.
        val integration = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
        val taxSpinner = dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt)
        val optionSpinner = dialogview.findViewById<SearchableSpinner>(R.id.create_sales_option_list_sp)
        dialogview.findViewById<EditText>(R.id.line_item_et).setText(lineItem.itemName)
        // A new line item starts with a quantity of 1.
        dialogview.findViewById<EditText>(R.id.line_item_qty_et).setText(lineItem.qty ?: "1")
        // Prefilling happens before any watcher is attached, so these values do not start a tax
        // calculation; a stored price "12.5" is shown as "12.50".
        lineItem.totalPrice?.let { dialogview.findViewById<EditText>(R.id.line_item_price_et).setText(df.format(it.toDouble())) }
        lineItem.freshBooksTaxPercent?.let { dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).setText(it.toString()) }

        // A null category list shows an empty spinner; onSaveClick then reports the missing
        // categories.
        val catAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, categoryAL ?: ArrayList())
        catAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        val categorySpinner = dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
        categorySpinner.adapter = catAdapter
        categorySpinner.setTitle(getString(R.string.select_cateogry))
        // indexOf gives -1 for a category not in the list, and maxOf turns that into 0, the
        // placeholder; "Travel" at index 3 preselects row 3.
        categorySpinner.setSelection(maxOf(0, categoryAL?.indexOf(lineItem.freshBooksCategory) ?: 0), false)
        // Category picks record the position used by onSaveClick and, for Xero, reload the tax
        // list for the new account type.
        categorySpinner.onPick { position ->
            selectedCatPosition = position
            // Xero narrows its tax list to the taxes that apply to the category's type.
            (categoriesResponseAL?.getOrNull(position) as? XeroCategoriesResponse).let {
                // For integrations whose responses are not XeroCategoriesResponse the cast gives
                // null, so catid and xeroCatType are reset to null.
                catid = it?.id
                xeroCatType = it?.categoryType
            }
            // Only Xero tax rates depend on the category; the other tax lists stay as loaded.
            if (integration == "Xero") {
                @Suppress("UNCHECKED_CAST")
                (taxSpinner.adapter as? ArrayAdapter<String>)?.let {
                    getXeroTaxGroupApi(mContext, taxAL, qboTaxResponseAL, it, lineItem, taxSpinner, xeroCatType, catid, selectedCatPosition)
                }
            }
        }

        // A tax list for QuickBooks (outside the US, where the invoice's tax group applies), Xero
        // and Reckon; a typed tax percentage for the others.
        val taxAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, taxAL)
        taxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        taxSpinner.adapter = taxAdapter
        // Tax picks record the position and store the picked rate for the price watchers; a null
        // rate is stored as null.
        taxSpinner.onPick { position ->
            selectedCatPositiontaxgroup = position
            // Reckon rates come from reckonTaxResponseAL and the others from qboTaxResponseAL; at
            // position 0 this is the placeholder's rate.
            val rate = if (integration == "Reckon") reckonTaxResponseAL.getOrNull(position)?.taxRate else qboTaxResponseAL.getOrNull(position)?.rate
            AppSharedPref.setStringPreferences(requireContext(), "prefKeytaxGrouprate", rate?.toString())
            // Setting the price again runs its watcher with the new rate.
            val price = dialogview.findViewById<EditText>(R.id.line_item_price_et)
            price.text = price.text
        }
        // QuickBooks in the US region uses neither the tax list nor the percentage field: its tax
        // group comes from preferences at save time.
        val usesTaxList = integration == "Xero" || integration == "Reckon" ||
            (integration == "QuickBook" && AppSharedPref.getStringPreferences(requireContext(), "quickBooksOnlineRegion") != "US")
        dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text =
            getString(if (usesTaxList) R.string.select_tax else R.string.tax_percentage)
        taxSpinner.visibility = if (usesTaxList) View.VISIBLE else View.GONE
        // The typed percentage is shown only for integrations without a tax list other than
        // QuickBooks, such as FreshBooks.
        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility =
            if (usesTaxList || integration == "QuickBook") View.GONE else View.VISIBLE
        val price = dialogview.findViewById<EditText>(R.id.line_item_price_et)
        // Each branch wires the spinners its integration uses, starts its fetches and attaches the
        // price watcher that computes the tax amount for it.
        when (integration) {
            "QuickBook" -> {
                // The tax group fetch runs only outside the US; in the US the list stays empty and
                // onSaveClick uses the stored tax group.
                if (usesTaxList) getMMCQBOTaxGroupApi(mContext, taxAL, qboTaxResponseAL, taxAdapter, lineItem, taxSpinner)
                val classAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, allClassAL)
                classAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                val classSpinner = dialogview.findViewById<Spinner>(R.id.line_item_cls_sp)
                classSpinner.adapter = classAdapter
                classSpinner.onPick { position -> selectedCatPositionclass = position }
                // The adapter is bound to the spinner before the fetch so that the callback's
                // notify reaches a visible list.
                getMMCAllClassApi(mContext, allClassAL, allClassResponseAL, classAdapter, lineItem, classSpinner)
                // Attached after prefilling, so only later price edits, and the re-set on a tax
                // pick, reach this watcher.
                price.addTextChangedListener(LineItemPriceRegionTaxWatcher(dialogview, this))
            }
            "Xero" -> {
                (categoriesResponseAL?.getOrNull(categorySpinner.selectedItemPosition) as? XeroCategoriesResponse).let {
                    catid = it?.id
                    xeroCatType = it?.categoryType
                }
                // Loads taxes into the taxAL and qboTaxResponseAL pair, the same lists onSaveClick
                // reads for "Xero".
                getXeroTaxGroupApi(mContext, taxAL, qboTaxResponseAL, taxAdapter, lineItem, taxSpinner, xeroCatType, catid, selectedCatPosition)
                // The companion adapters are reassigned on every open, so a later fetch notifies
                // the adapters of the most recently created dialog; they must be set before
                // getMMCXeroTrackingCategories runs.
                xeroOptionlistAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, xeroOptionAL)
                xeroOptionlistAdapter1 = ArrayAdapter(requireContext(), R.layout.spinner_item_left, xeroOptionAL1)
                optionSpinner.adapter = xeroOptionlistAdapter
                dialogview.findViewById<SearchableSpinner>(R.id.createSalesOption_list_sp1).adapter = xeroOptionlistAdapter1
                optionSpinner.onPick { position -> selectedtrackingoption1 = position }
                dialogview.findViewById<SearchableSpinner>(R.id.createSalesOption_list_sp1).onPick { position -> selectedtrackingoption2 = position }
                // Started after the adapters are bound, because its callback notifies
                // xeroOptionlistAdapter and xeroOptionlistAdapter1.
                getMMCXeroTrackingCategories(mContext, dialogview, lineItem)
                price.addTextChangedListener(LineItemPriceReceiptTaxWatcher(dialogview, this))
            }
            "Reckon" -> {
                // Must be set before getMMCReckonTaxGroupApi, whose callback chains the
                // classification fetch that notifies this lateinit adapter.
                reckonClassificationAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, reckonClassificationAL)
                optionSpinner.adapter = reckonClassificationAdapter
                // The first tracking section hosts the classification spinner for Reckon; the
                // second stays as the layout defines it.
                dialogview.findViewById<RelativeLayout>(R.id.createSales_track_category1).visibility = View.VISIBLE
                optionSpinner.onPick { position -> selectedClassificationPosition = position }
                // Reckon rates go into taxAL and reckonTaxResponseAL, the pair the tax pick and
                // onSaveClick read for "Reckon".
                getMMCReckonTaxGroupApi(mContext, taxAL, reckonTaxResponseAL, taxAdapter, lineItem, dialogview)
                price.addTextChangedListener(LineItemPriceTaxWatcher(dialogview, this))
            }
            else -> price.addTextChangedListener(LineItemTaxPercentWatcher(dialogview, this))
        }
        // The quantity watcher is attached for every integration, after the quantity was
        // prefilled.
        dialogview.findViewById<EditText>(R.id.line_item_qty_et).addTextChangedListener(LineItemQtyWatcher(dialogview))
        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).addTextChangedListener(LineItemTaxPercentInputWatcher(dialogview, this))
        // Saving goes through onSaveClick, which reports the first failed check instead of closing
        // the dialog.
        dialogview.findViewById<TextView>(R.id.line_item_add_update_tv1).setOnClickListener { onSaveClick(dialogview, integration) }
        // Closes without calling optionClickListner.
        dialogview.findViewById<ImageView>(R.id.iv_dismiss).setOnClickListener { dismiss() }
        return dialogview
    }

    /**
     * Checks run in the order name, category, quantity, tax percentage (FreshBooks only) and price,
     * and stop at the first failure; lineItem is filled only once all of them pass.
     */
    private fun onSaveClick(dialogView: View, integration: String?) {
        val name = dialogView.findViewById<EditText>(R.id.line_item_et)
        val qty = dialogView.findViewById<EditText>(R.id.line_item_qty_et)
        val taxPercent = dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et)
        val price = dialogView.findViewById<EditText>(R.id.line_item_price_et)
        // getOrNull gives null when the position is outside the response list, and the id is then
        // null.
        val category = categoriesResponseAL?.getOrNull(selectedCatPosition)
        // A name of only spaces is rejected because it is trimmed first.
        if (TextUtils.isEmpty(name.text.toString().trim())) {
            name.requestFocus()
            name.error = getString(R.string.error_name)
        } else if (categoriesResponseAL.isNullOrEmpty()) {
            // No categories came from the accounting software: a dialog, not a field error.
            DialogUtil.showOkButtonDialog(requireContext(), "", getString(R.string.freshbooks_validation_error_message))
        } else if (selectedCatPosition <= 0) {
            // Position 0 is the category placeholder, so no category has been picked yet.
            ProjectUtils.showToast(requireContext(), getString(R.string.error_category))
        } else if (TextUtils.isEmpty(qty.text.toString().trim())) {
            qty.requestFocus()
            qty.error = getString(R.string.error_qty)
        } else if ((qty.text.toString().trim().toDoubleOrNull() ?: 0.0) <= 0) {
            // Text that is not a number counts as 0 and is rejected like "0" or "-1"; "0.5"
            // passes.
            qty.requestFocus()
            qty.error = getString(R.string.error_qty_valid)
        } else if (integration == "FreshBooks" && TextUtils.isEmpty(taxPercent.text.toString().trim())) {
            // Only FreshBooks requires the typed tax percentage; other integrations can save
            // without it.
            taxPercent.requestFocus()
            taxPercent.error = getString(R.string.error_tax_percentage)
        } else if (TextUtils.isEmpty(price.text.toString().trim()) || price.text.toString().toDoubleOrNull() == 0.0) {
            // Empty text and values equal to zero, such as "0" or "0.00", are rejected.
            price.requestFocus()
            price.error = getString(R.string.error_price)
        } else {
            lineItem.itemName = name.text.toString().trim()
            lineItem.qty = qty.text.toString().trim()
            lineItem.totalPrice = price.text.toString().trim()
            // The tax amount field is written by the watchers; an empty field is stored as null
            // instead of "".
            lineItem.taxAmount = dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().ifEmpty { null }
            // The label at the same position as the category response, kept in step with
            // categoriesResponseAL.
            lineItem.freshBooksCategory = categoryAL?.getOrNull(selectedCatPosition)
            // Each integration's response type keeps its id in its own field; ZarMoney and
            // FreshBooks ids are converted to text, and an unknown type gives null.
            lineItem.freshBooksCategoryId = when (category) {
                is QBOCategoriesResponse -> category.id
                is XeroCategoriesResponse -> category.id
                is ReckonCategoriesResponse -> category.id
                is ZarMoneyCategoriesResponse -> category.id?.toString()
                is FreshBooksCategoriesResponse.Category -> category.categoryid?.toString()
                is DefaultMMCCategoryResponse -> category.freshBooksCategoryId
                else -> null
            }
            when (integration) {
                "Reckon" -> reckonTaxResponseAL.getOrNull(selectedCatPositiontaxgroup)?.let {
                    // Position 0 is not skipped here, so an untouched spinner writes the
                    // placeholder group's values.
                    lineItem.taxGroupId = it.id
                    lineItem.taxGroupName = it.name
                    lineItem.freshBooksTaxPercent = it.taxRate?.toFloat()
                }
                "QuickBook", "Xero" -> {
                    // group is null when the tax list is empty, as for QuickBooks in the US, where
                    // no tax fetch runs.
                    val group = qboTaxResponseAL.getOrNull(selectedCatPositiontaxgroup)
                    if (group != null) {
                        lineItem.taxGroupId = group.id
                        lineItem.taxGroupName = group.name
                        lineItem.taxCodeId = group.taxCodeId
                        lineItem.freshBooksTaxPercent = group.rate?.toFloat()
                    } else if (integration == "QuickBook") {
                        // In the US the invoice's tax group applies, stored when the dialog opened.
                        lineItem.taxGroupName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyTaxGroupName")
                        // A missing or non-numeric "prefKeyTaxRateUs" leaves the line item's
                        // existing tax percentage unchanged.
                        AppSharedPref.getStringPreferences(requireContext(), "prefKeyTaxRateUs")?.toFloatOrNull()?.let { lineItem.freshBooksTaxPercent = it }
                    }
                }
                else -> lineItem.freshBooksTaxPercent = taxPercent.text.toString().toFloatOrNull() ?: 0f
            }
            // The placeholder at position 0 is skipped, so an earlier class on the line item is
            // kept unless a real class is picked.
            allClassResponseAL.getOrNull(selectedCatPositionclass)?.takeIf { selectedCatPositionclass > 0 }?.let {
                lineItem.classId = it.id
                lineItem.class_2 = it.fullyQualifiedName
            }
            // Tracking data is touched only when some option or classification was picked; an
            // existing TrackingCategory is reused and only the picked slots are overwritten.
            if (selectedtrackingoption1 > 0 || selectedtrackingoption2 > 0 || selectedClassificationPosition > 0) {
                val tracking = lineItem.trackingCategory ?: TrackingCategory()
                // Reads the companion lists, which hold the options of the most recent tracking
                // fetch.
                xeroOptionResponseAL.getOrNull(selectedtrackingoption1)?.takeIf { selectedtrackingoption1 > 0 }?.let {
                    tracking.optionId1 = it.trackingOptionID
                    tracking.optionName1 = it.name
                }
                xeroOptionResponseAL1.getOrNull(selectedtrackingoption2)?.takeIf { selectedtrackingoption2 > 0 }?.let {
                    tracking.optionId2 = it.trackingOptionID
                    tracking.optionName2 = it.name
                }
                // Reckon classifications share the first tracking slot fields, trackingCategoryId1
                // and trackingCategoryName1.
                reckonClassificationResponseAL.getOrNull(selectedClassificationPosition)?.takeIf { selectedClassificationPosition > 0 }?.let {
                    tracking.trackingCategoryId1 = it.classificationId
                    tracking.trackingCategoryName1 = it.name
                }
                lineItem.trackingCategory = tracking
            }
            // Tax inclusiveness comes from the stored preference, not from the dialog's fields.
            lineItem.isTaxInclusive = AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive")
            // The dialog is not dismissed here; the listener receives the filled lineItem and the
            // dialog so it can close it.
            optionClickListner.onAddEditUpdateClick(lineItem, requireDialog())
        }
    }

    /** Runs [action] with the row the user picks in this spinner. */
    private fun Spinner.onPick(action: (Int) -> Unit) {
        // Assigning a new listener replaces any earlier one, so each spinner runs only the latest
        // action.
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = action(position)

            // Clearing a spinner's selection leaves the stored position unchanged.
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Shared by every instance and kept after a dialog closes, as in the bill dialog: the helpers
     * of this file fill these lists and notify these adapters.
     */
    companion object {
        /**
         * Set on each category pick and when a Xero dialog opens, then passed to
         * getXeroTaxGroupApi to choose the tax filter.
         */
        var catid: String? = null
        /**
         * The Xero account type of the current category; null for other integrations or when no
         * category response matches.
         */
        var xeroCatType: String? = null
        /**
         * Reading a lateinit adapter before its onCreateView branch assigns it throws
         * UninitializedPropertyAccessException, so each fetch that notifies one must start after
         * the assignment.
         */
        lateinit var reckonClassificationAdapter: ArrayAdapter<String>
        lateinit var xeroOptionlistAdapter: ArrayAdapter<String>
        lateinit var xeroOptionlistAdapter1: ArrayAdapter<String>
        /**
         * The full sorted Xero rate list from the latest fetch, used as the source for category
         * filtering.
         */
        var xeroTaxFilter: ArrayList<QBOTaxGroup> = ArrayList()
        /**
         * Labels and options of the first Xero tracking category; positions match because both get
         * the placeholder at 0.
         */
        var xeroOptionAL = ArrayList<String>()
        var xeroOptionResponseAL = ArrayList<Option>()
        /**
         * Labels and options of the second Xero tracking category, read through
         * selectedtrackingoption2.
         */
        var xeroOptionAL1 = ArrayList<String>()
        var xeroOptionResponseAL1 = ArrayList<Option>()
        /**
         * Reckon classification labels and responses, filled in step by
         * getReckonClassificationCategories and read through selectedClassificationPosition.
         */
        var reckonClassificationAL = ArrayList<String>()
        var reckonClassificationResponseAL = ArrayList<ReckonClassificationResponse>()
    }
}
