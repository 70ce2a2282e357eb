package com.calreria.mmcreceipt.activities.createsales_invoice

import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads the FreshBooks and ZarMoney category lists for the company ID stored under
 * "prefKeyUserCompanyId". Each provider keeps a label list for display and a parallel list of
 * category objects, and the two stay aligned by index.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    /**
     * While these lists are null, every clear and add below is silently skipped, so the adapters
     * then show nothing.
     */
    private var zarMoneyCategoryAL: ArrayList<String>? = null
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = null
    private var freshBooksCategoryAL: ArrayList<String>? = null
    private var freshBooksCategoriesResponseAL: ArrayList<FreshBooksCategoriesResponse.Category>? =
        null

    /**
     * These must be initialised before any response arrives. notifyDataSetChanged on an unset
     * lateinit throws UninitializedPropertyAccessException.
     */
    private lateinit var freshBooksCatlineItemAdapter: LineItemAdapter<FreshBooksCategoriesResponse.Category>
    private lateinit var zarMoneyCatlineItemAdapter: LineItemAdapter<ZarMoneyCategoriesResponse>

    /**
     * Method to get the FreshBooks categories list
     */
    private fun getMMCFreshBooksCategories() {
        // When offline, no request is made and only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call = ApiConnection.getFreshBooksCategories(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )

                // The progress dialog is shown only after the call is built. Both onResponse and
                // onFailure hide it.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<FreshBooksCategoriesResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>,
                        response: Response<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>
                    ) {
                        println("MMC Receipt getMMCFreshBooksCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        // requireActivity and requireContext throw IllegalStateException if the
                        // fragment has been detached by the time the callback runs.
                        DialogUtil.hideProgress(requireActivity())
                        // An HTTP code other than 200 only hides the progress dialog; nothing else
                        // is shown.
                        if (response.code() == 200) {
                            val output = response.body()
                            // Both lists are cleared on any HTTP 200, before the body's own status
                            // is checked, so an error body also leaves them empty.
                            freshBooksCategoryAL?.clear()
                            freshBooksCategoriesResponseAL?.clear()
                            if (output?.success == true && output.statuscode == 200) {
                                if (output.data?.categories != null && output.data?.categories!!.size > 0) {

                                    // Index 0 pairs the "Select category" label with an
                                    // "Uncategorized" object, so a selected position maps to the
                                    // same index in the object list. Example: two categories give
                                    // three entries in each list.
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
                                            "", 0
                                        )
                                    )
                                    for (categories in output.data?.categories!!) {
                                        // A null category name becomes the text "null" rather than
                                        // being skipped, which keeps both lists the same length.
                                        freshBooksCategoryAL?.add(categories?.category.toString())
                                        freshBooksCategoriesResponseAL?.add(categories)
                                    }
                                    freshBooksCatlineItemAdapter.notifyDataSetChanged()
                                } else {
                                    ProjectUtils.showToast(
                                        requireContext(),
                                        getString(R.string.no_freshbooks_category)
                                    )
                                }

                            } else if (output?.statuscode == 403) {

                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel)
                                ) {
                                    ProjectUtils.gotoFreshBooksAuth(requireContext())
                                }
                            } else if (output?.statuscode == 406) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    output?.message,
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel)
                                ) {
                                    ProjectUtils.gotoFreshBooksAuth(requireContext())
                                }

                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    output?.message,
                                )
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCFreshBooksCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Only exceptions thrown while building or enqueuing the call land here. Errors
                // inside the callbacks are not caught by this block.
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
     * Method to get the Zar Money categories list
     */
    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call = ApiConnection.getZarMoneyCategories(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        // Unlike the FreshBooks call, a body that is not success with status 200
                        // shows nothing here.
                        if (response.code() == 200) {
                            val output = response.body()
                            zarMoneyCategoryAL?.clear()
                            zarMoneyCategoriesResponseAL?.clear()
                            if (output?.success == true && output?.statuscode == 200) {
                                // Sorting happens before the filter and before the placeholder is
                                // inserted, so the placeholder stays at index 0. Kotlin's sortedBy
                                // puts null names first.
                                val data = output?.data?.sortedBy { it?.name }
                                // This checks the size before filtering. If every entry is a
                                // payable or receivable account, only the placeholder row is shown
                                // and no toast appears.
                                if (data != null && data.size > 0) {
                                    // Payable and receivable accounts are not offered as categories
                                    var dataToShow = data.filter {
                                        it.accountType != "AccountsPayable" && it.accountType != "AccountsReceivable"
                                    }
                                    zarMoneyCategoryAL?.add(0, "Select category")
                                    zarMoneyCategoriesResponseAL?.add(
                                        0, ZarMoneyCategoriesResponse(
                                            "",
                                            "",
                                            false,
                                            null,
                                            null,
                                            0,
                                            "Uncategorized"
                                        )
                                    )
                                    // Categories are added in name order after the filter,
                                    // starting at index 1.
                                    for (categories in dataToShow) {
                                        zarMoneyCategoryAL?.add(categories?.name.toString())
                                        zarMoneyCategoriesResponseAL?.add(categories)
                                    }
                                    zarMoneyCatlineItemAdapter.notifyDataSetChanged()
                                } else {
                                    // With an empty list, the server's message is shown as a toast
                                    // rather than a fixed string.
                                    ProjectUtils.showToast(requireContext(), output?.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCZarMoneyCategories error " + t.message)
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
}
