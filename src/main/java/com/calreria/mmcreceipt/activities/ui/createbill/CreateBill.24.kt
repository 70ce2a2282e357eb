package com.calreria.mmcreceipt.activities.ui.createbill

import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Among other things, this fragment loads the ZarMoney and default MMC category
// lists from the server into their line item adapters, and builds the notes
// text for pushing an expense.
class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var zarMoneyCatlineItemAdapter: LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>
    private var zarMoneyCategoryAL: ArrayList<String>? = ArrayList()
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = ArrayList()

    private lateinit var defaultMMCCatlineItemAdapter: LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>
    private var defaultMMCCategoryAL: ArrayList<String>? = ArrayList()
    private var defaultMMCCategoriesResponseAL: ArrayList<DefaultMMCCategoryResponse>? = ArrayList()

    private var lineitemarryalist: ArrayList<LineItem>? = null

    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcCompanyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val call = ApiConnection.getZarMoneyCategories(mmcCompanyId)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        // The progress dialog is hidden before any status check, so it is
                        // dismissed for every response, including a non-200 response that is
                        // otherwise ignored.
                        DialogUtil.hideProgress(requireActivity())

                        if (response.code() == 200) {
                            val genericResponse = response.body()
                            // Both lists are cleared on any HTTP 200, before the body's success
                            // flag is checked, so an unsuccessful body leaves them empty.
                            zarMoneyCategoryAL?.clear()
                            zarMoneyCategoriesResponseAL?.clear()
                            if (genericResponse?.success == true &&
                                genericResponse.statuscode == 200
                            ) {
                                // The list is sorted by name before filtering, and the filter
                                // keeps that order, so the dropdown shows the remaining categories
                                // alphabetically.
                                val responseList = genericResponse.data
                                    ?.sortedWith(compareBy<ZarMoneyCategoriesResponse> { it.name })

                                // A null or empty data list shows the server message as a toast
                                // and leaves both lists empty.
                                if (!responseList.isNullOrEmpty()) {
                                    // leave out accounts payable and accounts receivable categories
                                    responseList.filter {
                                        // If every category is payable or receivable, the lists
                                        // still get the placeholder entry at index 0 and nothing
                                        // else.
                                        it.accountType != "AccountsPayable" && it.accountType != "AccountsReceivable"
                                    }.also {
                                        // The placeholder goes in at index 0 of both lists so that
                                        // position i of the name list always matches position i of
                                        // the response list. For example, 3 remaining categories
                                        // give 4 entries in each list, with "Select category"
                                        // paired with the "Uncategorized" object.
                                        zarMoneyCategoryAL?.add(0, "Select category")
                                        zarMoneyCategoriesResponseAL?.add(
                                            0,
                                            ZarMoneyCategoriesResponse(
                                                "", "", false, null, null, 0, "Uncategorized"
                                            )
                                        )
                                        for (i in 0 until it.size) {
                                            zarMoneyCategoryAL?.add(it[i].name.toString())
                                            zarMoneyCategoriesResponseAL?.add(it[i])
                                        }
                                    }.also {
                                        // The adapter is notified only on this path, after both
                                        // lists have been refilled.
                                        zarMoneyCatlineItemAdapter.notifyDataSetChanged()
                                    }
                                } else {
                                    // handle null or empty list
                                    ProjectUtils.showToast(requireContext(), genericResponse.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>, t: Throwable) {
                        // Handle failure case here
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCZarMoneyCategories error ${t.message}")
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

    private fun getMMCDefaultCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcCompanyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val call = ApiConnection.getMMCDefaultCategory(mmcCompanyId)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>
                    ) {
                        println("MMC Receipt getMMCDefault categories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())

                        if (response.code() == 200) {
                            val genericResponse = response.body()
                            defaultMMCCategoryAL?.clear()
                            defaultMMCCategoriesResponseAL?.clear()
                            // Unlike the ZarMoney load, only an unsuccessful body shows a toast
                            // here.
                            if (genericResponse?.success == true && genericResponse?.statuscode == 200) {
                                val responseList = genericResponse.data
                                    ?.sortedWith(compareBy<DefaultMMCCategoryResponse> { it.freshBooksCategory })

                                // An empty or null list gets no toast. Both lists stay cleared,
                                // and the adapter is not notified.
                                if (!responseList.isNullOrEmpty()) {
                                    responseList.also {
                                        // The same index 0 pairing is used here: "Select category"
                                        // in the name list matches the "Uncategorized" object in
                                        // the response list.
                                        defaultMMCCategoryAL?.add(0, "Select category")
                                        defaultMMCCategoriesResponseAL?.add(
                                            0,
                                            DefaultMMCCategoryResponse(" ", "Uncategorized")
                                        )
                                        for (i in 0 until it.size) {
                                            defaultMMCCategoryAL?.add(it[i].freshBooksCategory.toString())
                                            defaultMMCCategoriesResponseAL?.add(it[i])
                                        }
                                    }.also {
                                        defaultMMCCatlineItemAdapter.notifyDataSetChanged()
                                    }
                                }
                            } else {
                                // handle an unsuccessful response
                                ProjectUtils.showToast(requireContext(), genericResponse?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>, t: Throwable) {
                        // Handle failure case here
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCDefault categories error ${t.message}")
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
     * This builds one line per item, each ending with a newline, including the last one. For
     * example: "Name: Pen | Qty: 2 | Tax Amount: 0.30 | Total Price: 4.30\n". A null or empty item
     * list returns "".
     */
    private fun createNotesForPushAsExpense(): String {
        var notes = ""
        if (!lineitemarryalist.isNullOrEmpty()) {
            for (i in lineitemarryalist!!) {
                // A null field is interpolated as the text "null", because ?.trim() yields null.
                notes = "${notes}Name: ${i.itemName?.trim()} | Qty: ${i.qty?.trim()} | Tax Amount: ${i.taxAmount?.trim()} | Total Price: ${i.totalPrice?.trim()}\n"
            }
        }
        return notes
    }
}
