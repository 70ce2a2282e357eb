package com.calreria.mmcreceipt.activities.ui.createbill

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen that builds a bill from the receipt and user input and pushes it to FreshBooks. It also
 * loads categories and then customers.
 */
class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var create_date_tv: TextView
    private lateinit var invoice_name_et: EditText
    private lateinit var vendor_name_et: EditText

    private var receiptModel: ReceiptModel? = null

    private var currencyAL: ArrayList<String>? = arrayListOf()
    /**
     * Index into currencyAL for the bill's currency code; 0 selects the first entry.
     */
    private var selectedCurrencyPosition: Int = 0

    private var freshBooksCategoryAL: ArrayList<String>? = arrayListOf()
    /**
     * Adapter over the category lists below; it is refreshed only after categories are filled.
     */
    private lateinit var freshBooksCatlineItemAdapter: LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>
    private var freshBooksCategoriesResponseAL: ArrayList<FreshBooksCategoriesResponse.Category>? =
        arrayListOf()

    private fun receiptDataPushToFreshBooks(docId: String, pushType: String) {
        // When offline, only the no-network dialog is shown and no request is made.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The company id stored as an int preference is what both requests send as their
                // identifier.
                val mmcFreshBooksTokenId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )

                // The endpoint takes a batch, so the single bill is sent as a one-element list.
                val billArray: ArrayList<CreateBillRequest> = arrayListOf()
                billArray.clear()
                val bill =
                    CreateBillRequest(
                        docId = docId.toIntOrNull(),
                        vendor = vendor_name_et.text?.toString()?.trim(),
                        url = receiptModel?.url,
                        bill = CreateBillRequest.Bill(
                            billNumber = invoice_name_et.text?.toString()?.trim(),
                            currencyCode = currencyAL?.get(selectedCurrencyPosition),
                            issueDate = ProjectUtils.changeStringDateFormatForFreshBooks(
                                create_date_tv.text?.toString()?.trim(),
                                SimpleDateFormat("dd.MM.yyyy"),
                                "yyyy-MM-dd"
                            )
                        )
                    )
                billArray.add(bill)

                val call: Call<FreshBooksGenricResponse<BaseResponse>> =
                    ApiConnection.createFreshBooksBatchMultiBill(mmcFreshBooksTokenId, billArray)
                // The progress indicator is shown only after the request has been built. Both
                // onResponse and onFailure hide it, so every enqueued call clears it.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        // A 500 shows its dialog here, before the progress indicator is hidden
                        // below. It is not handled by the 200 branch.
                        if (response.code() == 500) {
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                        println("Contoso Scan receiptDataPushToFreshBooks success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val body = response.body()
                            // An HTTP 200 alone is not success. The body must also carry success
                            // true and its own statuscode 200. The body statuscode is what carries
                            // 403 and 406 below.
                            if (body?.success == true && body.statuscode == 200) {
                                ProjectUtils.showToast(requireContext(), body.message)
                                if (body.success == true) {
                                    // After a successful push, markAsBillable is reset to false
                                    // before leaving this screen.
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "markAsBillable",
                                        false
                                    )

                                    // Returns to the upload screen, asking it to open the tab
                                    // whose title is the pushed-tab string.
                                    findNavController().navigate(
                                        R.id.nav_view_upload, bundleOf(
                                            "goToTab" to getString(R.string.tab_title_pushed)
                                        )
                                    )
                                }
                            } else if (body?.statuscode == 403) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    object : DialogUtil.OnAlertOptionSelection {
                                        override fun onOptionSelected(selected: Int) {
                                        }
                                    })
                            } else {
                                if (body?.statuscode == 406) {
                                    DialogUtil.showTwoButtonDialog(
                                        requireContext(),
                                        "",
                                        body.message,
                                        requireContext().getString(R.string.connect_with_freshbooks),
                                        requireContext().getString(R.string.cancel),
                                        object : DialogUtil.OnAlertOptionSelection {
                                            override fun onOptionSelected(selected: Int) {
                                            }
                                        })
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        body?.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("Contoso Scan receiptDataPushToFreshBooks error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
                        )
                    }

                })
            } catch (e: Exception) {
                // Exceptions raised while building the request are only printed. If one is thrown
                // before the progress indicator is shown, nothing is left on screen to hide.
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

    private fun getMMCFreshBooksCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcFreshBooksTokenId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>> =
                    ApiConnection.getFreshBooksCategories(mmcFreshBooksTokenId)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<FreshBooksCategoriesResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>,
                        response: Response<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>
                    ) {
                        println("Contoso Scan getMMCFreshBooksCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val body = response.body()
                            // Both lists are cleared together before the success check. A response
                            // that is not successful therefore leaves them empty, not holding old
                            // data.
                            freshBooksCategoryAL?.clear()
                            freshBooksCategoriesResponseAL?.clear()
                            if (body?.success == true && body.statuscode == 200) {
                                val data = body.data
                                if (data?.categories != null && data.categories!!.size > 0) {
                                    // Index 0 holds a placeholder in both lists. Each later add
                                    // pushes one label and its category in step, so a position in
                                    // the label list picks the same position in the category list.
                                    freshBooksCategoryAL?.add(0, "Select category")
                                    freshBooksCategoriesResponseAL?.add(
                                        0,
                                        FreshBooksCategoriesResponse.Category(
                                            "Uncategorized",
                                            0,
                                            "",
                                            null,
                                            null,
                                            false,
                                            0,
                                            "",
                                            0
                                        )
                                    )
                                    data.categories!!.forEach {
                                        freshBooksCategoryAL?.add(it.category.toString())
                                        freshBooksCategoriesResponseAL?.add(it)
                                    }
                                    freshBooksCatlineItemAdapter.notifyDataSetChanged()
                                } else {
                                    ProjectUtils.showToast(
                                        requireContext(),
                                        getString(R.string.no_freshbooks_category)
                                    )
                                }

                                // Customers are loaded only after the categories response has been
                                // handled. This return keeps the call at the end of onResponse
                                // from requesting them a second time.
                                getMMCFreshBooksCustomers()
                                return
                            } else if (body?.statuscode == 403) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    object : DialogUtil.OnAlertOptionSelection {
                                        override fun onOptionSelected(selected: Int) {
                                        }
                                    })
                            } else {
                                if (body?.statuscode == 406) {
                                    DialogUtil.showTwoButtonDialog(
                                        requireContext(),
                                        "",
                                        body.message,
                                        requireContext().getString(R.string.connect_with_freshbooks),
                                        requireContext().getString(R.string.cancel),
                                        object : DialogUtil.OnAlertOptionSelection {
                                            override fun onOptionSelected(selected: Int) {
                                            }
                                        })
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        body?.message
                                    )
                                }
                            }
                        }
                        // Reached for non-200 HTTP codes and for every unsuccessful body status.
                        // Customers are still requested exactly once per categories response.
                        getMMCFreshBooksCustomers()
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        // Customers are requested even when the categories call fails, so that
                        // step is never skipped.
                        getMMCFreshBooksCustomers()
                        println("Contoso Scan getMMCFreshBooksCategories error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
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
}
