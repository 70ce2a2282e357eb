package com.calreria.mmcreceipt.activities.createsales_invoice

import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Response

// Loading of the Reckon, Xero and QBO category lists from the server, and the handling of their responses.
// Members used here but declared elsewhere in the class:
//   private fun getMMCQBOCustomers()
//   private fun getReckonClassificationCategories()
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    /**
     * Each display list is kept index-aligned with its response list: position 0 is the "Select
     * category" placeholder paired with an "Uncategorized" entry, and position n+1 is the n-th
     * sorted item. A position taken from the display list therefore indexes the response list
     * directly. While a list is null, every `?.` call on it does nothing, so the spinner stays
     * empty.
     */
    private var xeroCategoryAL: ArrayList<String>? = null
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse>? = null
    private lateinit var xeroCatlineItemAdapter: LineItemAdapter<XeroCategoriesResponse>
    private var reckonCategoryAL: ArrayList<String>? = null
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse>? = null
    private lateinit var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>
    private var qboCategoryAL: ArrayList<String>? = null
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse>? = null
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>

    /**
     * Loads the Reckon accounts for the stored company id and rebuilds both Reckon lists. After
     * any HTTP response, including non-200, it goes on to getReckonClassificationCategories. A
     * transport failure or an offline device stops the chain there.
     */
    private fun getMMCReckonCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val strCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val jobCall = ApiConnection.getReckonAccounts(strCompanyId)
                DialogUtil.showProgress(requireActivity())
                jobCall.enqueue(object : retrofit2.Callback<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCReckonCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val respData = response.body()
                            // The lists are cleared only on HTTP 200. Any other code leaves the
                            // previous entries and shows no message.
                            reckonCategoryAL?.clear()
                            reckonCategoriesResponseAL?.clear()
                            if (respData?.success == true && respData.statuscode == 200) {
                                // compareBy sorts null names ahead of non-null ones. toString()
                                // then turns a null name into the text "null" in the display list.
                                val list = respData.data?.sortedWith(compareBy { it.name })
                                // An empty or missing data list leaves both lists cleared, with no
                                // placeholder, and shows no toast.
                                if (list != null && list.size > 0) {
                                    // The placeholder and the "Uncategorized" entry are inserted
                                    // together so that the two lists stay aligned. Example: three
                                    // sorted accounts give four entries in each list.
                                    reckonCategoryAL?.add(0, "Select category")
                                    reckonCategoriesResponseAL?.add(0,ReckonCategoriesResponse(" ","","","Uncategorized"))
                                    list.forEach {
                                        reckonCategoryAL?.add(it.name.toString())
                                        reckonCategoriesResponseAL?.add(it)
                                    }
                                    // The adapter is lateinit, so it must be created before this
                                    // callback runs or the access throws.
                                    reckonCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), respData?.message)

                            }
                        }
                        getReckonClassificationCategories()
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )                    }

                })

            } catch (e: Exception) {
                // This only catches exceptions from building and enqueuing the call. The callbacks
                // run later, outside this try.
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
     * Same flow as the Reckon loader, but nothing is chained after the response or the failure.
     */
    private fun getMMCXeroCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val strCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val jobCall = ApiConnection.getXeroAccounts(strCompanyId)
                DialogUtil.showProgress(requireActivity())
                jobCall.enqueue(object : retrofit2.Callback<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCXeroCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val respData = response.body()
                            xeroCategoryAL?.clear()
                            xeroCategoriesResponseAL?.clear()
                            if (respData?.success == true && respData.statuscode == 200) {
                                val list = respData.data?.sortedWith(compareBy { it.name })
                                if (list != null && list.size > 0) {
                                    xeroCategoryAL?.add(0, "Select category")
                                    xeroCategoriesResponseAL?.add(0,XeroCategoriesResponse("","","","Uncategorized"))
                                    list.forEach {
                                        xeroCategoryAL?.add(it.name.toString())
                                        xeroCategoriesResponseAL?.add(it)
                                    }
                                    xeroCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), respData?.message)

                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )                    }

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
     * Same flow, sorted and displayed by fullyQualifiedName. getMMCQBOCustomers runs after both a
     * response and a failure, but not when the device is offline.
     */
    private fun getMMCQBOCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val strCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val jobCall = ApiConnection.getQBOCategories(strCompanyId)
                DialogUtil.showProgress(requireActivity())
                jobCall.enqueue(object : retrofit2.Callback<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val respData = response.body()
                            qboCategoryAL?.clear()
                            qboCategoriesResponseAL?.clear()
                            if (respData?.success == true && respData.statuscode == 200) {
                                val list = respData.data?.sortedWith(compareBy { it.fullyQualifiedName })
                                if (list != null && list.size > 0) {
                                    qboCategoryAL?.add(0, "Select category")
                                    qboCategoriesResponseAL?.add(0,QBOCategoriesResponse("Uncategorized", ""))
                                    list.forEach {
                                        qboCategoryAL?.add(it.fullyQualifiedName.toString())
                                        qboCategoriesResponseAL?.add(it)
                                    }
                                    qboCatlineItemAdapter.notifyDataSetChanged()
                                } else {
                                    // The server message is shown here only when a successful
                                    // response carries no items. An unsuccessful status clears the
                                    // lists and shows nothing.
                                    ProjectUtils.showToast(requireContext(), respData.message)

                                }
                            }
                        }
                        getMMCQBOCustomers()
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        // Customers are requested before the error dialog opens, so their progress
                        // indicator and the dialog can appear together.
                        getMMCQBOCustomers()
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

}
