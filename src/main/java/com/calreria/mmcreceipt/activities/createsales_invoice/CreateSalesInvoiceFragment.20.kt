package com.calreria.mmcreceipt.activities.createsales_invoice

import android.util.Log
import android.view.View
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Fragment helpers that fetch the default MMC categories and the Reckon
 * classifications from the server, fill their lists and adapter, and
 * preselect the matching classification spinner entry.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private var classification_sp: Spinner? = null
    private lateinit var defaultMMCCatlineItemAdapter: LineItemAdapter<DefaultMMCCategoryResponse>
    /**
     * These lists are nullable and filled with safe calls, so adds are silently skipped while a
     * list is null.
     */
    private var defaultMMCCategoryAL: ArrayList<String>? = null
    private var defaultMMCCategoriesResponseAL: ArrayList<DefaultMMCCategoryResponse>? = null
    var receiptReckonClassificationAL: ArrayList<String>? = null
    var receiptReckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? =
        null
    private var receiptModel: ReceiptModel? = null
    /**
     * Loads the default MMC categories for the stored company id into defaultMMCCategoryAL and the
     * line item adapter, sorted by freshBooksCategory. When offline it shows a no-network dialog
     * and makes no call.
     */
    private fun getMMCDefaultCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>> =
                    ApiConnection.getMMCDefaultCategory(companyId)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>
                    ) {
                        println("MMC Receipt getMMCDefault categories success " + Gson().toJson(response.body())+"/n"+response.body())
                        // The progress dialog is hidden before any status check, so it closes
                        // whatever the HTTP code. Non-200 codes are then ignored without a
                        // message.
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val resp: FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>? =
                                response.body()
                            // Both lists are emptied before the body is checked, so a body
                            // reporting failure leaves them empty.
                            defaultMMCCategoryAL?.clear()
                            defaultMMCCategoriesResponseAL?.clear()
                            // The body must report success and statuscode 200 as well as the HTTP
                            // 200 checked above.
                            if (resp != null && resp.success == true && resp.statuscode == 200) {
                                val list: List<DefaultMMCCategoryResponse>? =
                                    resp.data?.sortedWith(compareBy<DefaultMMCCategoryResponse> { it.freshBooksCategory })
                                // An empty or null list leaves both lists empty and does not
                                // notify the adapter.
                                if (list != null && list.size > 0) {
                                    for (item: DefaultMMCCategoryResponse in list) {
                                        defaultMMCCategoryAL?.add(item.freshBooksCategory.toString())
                                        defaultMMCCategoriesResponseAL?.add(item)
                                    }
                                    defaultMMCCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), resp?.message)
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>,
                        t: Throwable
                    ) {
                        // The dialog is hidden here too, so a network failure never leaves it on
                        // screen.
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCDefault categories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }

    }

    /**
     * Loads Reckon classifications sorted by name, adds a "Select classification" entry first and
     * preselects the receipt's classification. Unlike the category call, it shows no progress
     * dialog, does nothing when offline, and only logs failures.
     */
    private fun getReckonClassificationCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )

                val call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> =
                    ApiConnection.getReckonClassificationCategories(companyId)

                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>
                    ) {

                        println("MMC Receipt getMMCReckonsales classification api success " + Gson().toJson(response.body())+"/n"+response.body())

                        if (response.code() == 200) {
                            // The lists are cleared only on HTTP 200, so other codes keep the
                            // previous entries.
                            receiptReckonClassificationAL?.clear()
                            receiptReckonClassificationResponseAL?.clear()

                            if ((response.body() != null) && (response.body()?.success == true) && (response.body()?.statuscode == 200)) {
                                val list = response.body()?.data?.sortedWith(compareBy<ReckonClassificationResponse> { it.name })
                                if (list != null && list.size > 0) {
                                    val listOrd: List<ReckonClassificationResponse>? =
                                        response.body()?.data?.sortedWith(compareBy<ReckonClassificationResponse> { it.name })
                                    if (listOrd != null && listOrd.size > 0) {
                                        // The placeholder goes in at index 0 of both lists, so
                                        // spinner position i always maps to
                                        // receiptReckonClassificationResponseAL[i], and position 0
                                        // means no classification was chosen.
                                        receiptReckonClassificationAL?.add(0, "Select classification")
                                        // This blank entry keeps the response list the same length
                                        // as the name list.
                                        receiptReckonClassificationResponseAL?.add(0,
                                            ReckonClassificationResponse(
                                                "",
                                                 "",
                                                "",
                                                " ",
                                                ""))
                                        for (item: ReckonClassificationResponse in listOrd) {
                                            receiptReckonClassificationAL?.add(item.name.toString())
                                            receiptReckonClassificationResponseAL?.add(item)
                                        }
                                        getReckonClassificationAdapter().notifyDataSetChanged()
                                        // Only the first line item's tracking category is used. A
                                        // missing receipt, empty line items or a null category all
                                        // fall back to a default TrackingCategory.
                                        val tracking : TrackingCategory = receiptModel?.lineItems?.getOrNull(0)?.trackingCategory ?: TrackingCategory()
                                        if(receiptReckonClassificationResponseAL != null){

                                            // Every mismatch resets the spinner to 0 and the first
                                            // match breaks out, so the spinner ends on the first
                                            // entry whose name equals trackingCategoryName1, or on
                                            // 0 if none does. Passing false selects without
                                            // animating.
                                            for (i in 0 until receiptReckonClassificationResponseAL!!.size) {
                                                Log.e("NUMBER", receiptReckonClassificationResponseAL!![i].toString())
                                                if (receiptReckonClassificationResponseAL!![i].name == tracking.trackingCategoryName1) {
                                                    classification_sp?.setSelection(i, false)
                                                    println("reckonclassif$i")
                                                    break
                                                } else {
                                                    classification_sp?.setSelection(0, false)
                                                    println("reckonclassifielse")
                                                }
                                            }
                                        }else{
                                            classification_sp?.setSelection(0, false)
                                        }
                                    } else {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            response.body()?.message
                                        )
                                    }

                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCreckon Tax group api error " + t.message)
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
    private fun receiptDataPushToZarMoney(data: String) {

    }
}
