package com.calreria.mmcreceipt.activities.ui.createbill

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var noLineItemTV :TextView

    /**
     * These lists stay null until assigned. While null, every ?.clear() and ?.add() in the loaders
     * does nothing.
     */
    private var xeroCategoryAL: ArrayList<String>? = null
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse>? = null
    private var qboCategoryAL: ArrayList<String>? = null
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse>? = null
    private var reckonCategoryAL: ArrayList<String>? = null
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse>? = null


    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private lateinit var lineItemRV: RecyclerView


    private lateinit var xeroCatlineItemAdapter: LIneitemAdapterCreateBill<XeroCategoriesResponse>
    private lateinit var qboCatlineItemAdapter: LIneitemAdapterCreateBill<QBOCategoriesResponse>
    private lateinit var reckonCatlineItemAdapter: LIneitemAdapterCreateBill<ReckonCategoriesResponse>

    /**
     * The list and the empty-state text are never shown together. An empty lineitemarryalist shows
     * only noLineItemTV.
     */
    private fun showHideNoLineItem() {
        if (lineitemarryalist.isEmpty()) {
            lineItemRV.visibility = View.GONE
            noLineItemTV.visibility = View.VISIBLE
        } else {
            lineItemRV.visibility = View.VISIBLE
            noLineItemTV.visibility = View.GONE
        }
    }

    private fun getMMCReckonCategories() {
        // When offline, no request is sent and nothing is chained, so the next loader in the
        // sequence is not started.
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                // Each loader sends the stored company id, read as an int, under the name userId.
                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> = ApiConnection.getReckonAccounts(
                    userId
                )
                // The progress dialog opens only after the call is built. Both callbacks hide it,
                // so each path that reaches enqueue closes it once.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>
                    ) {
                        // The body is printed twice, once as Gson JSON and once through its
                        // toString(). The "/n" is literal text, not a line break.
                        println("MMC Receipt getMMCReckonCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val reckonGenricResponse = response.body()
                            // The lists are cleared before the body is checked. Any later failure
                            // leaves them empty rather than holding an earlier result.
                            reckonCategoryAL?.clear()
                            reckonCategoriesResponseAL?.clear()
                            // Both the body flags and the HTTP code must report success. A 200
                            // response whose body says otherwise falls through to the toast with
                            // the server message.
                            if (reckonGenricResponse != null && reckonGenricResponse.success == true && reckonGenricResponse.statuscode == 200) {
                                val fbDataList = reckonGenricResponse.data
                                val categoryList =
                                    fbDataList?.sortedWith(compareBy { it.name })
                                // The Reckon lists get no placeholder row, so index 0 is already
                                // the first real category. This differs from the Xero lists.
                                if (categoryList != null && categoryList.isNotEmpty()) {
                                    for (categoriesResponse in categoryList) {
                                        // The name list and the response list are filled together.
                                        // This keeps each name at the same index as its response
                                        // object.
                                        reckonCategoryAL?.add(categoriesResponse.name.toString())
                                        reckonCategoriesResponseAL?.add(categoriesResponse)
                                    }
                                    reckonCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), reckonGenricResponse?.message)
                            }
                        }
                        // This is reached only from onResponse, whatever the status or body says.
                        // onFailure does not continue on to the classification categories.
                        getReckonClassificationCategories();

                    }


                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title), getString(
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
                requireContext(), getString(R.string.msg_net_not_found_title), getString(
                    R.string.msg_net_not_found_message
                )
            )
        }

    }

    private fun getMMCXeroCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> = ApiConnection.getXeroAccounts(
                    userId
                )
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCXeroCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val xeroGenricResponse = response.body()
                            // This clears before the checks, so a failed body or an empty data
                            // list leaves both Xero lists empty.
                            xeroCategoryAL?.clear()
                            xeroCategoriesResponseAL?.clear()
                            if (xeroGenricResponse != null && xeroGenricResponse.success == true && xeroGenricResponse.statuscode == 200) {
                                val fbDataList = xeroGenricResponse.data
                                val categoryList =
                                    fbDataList?.sortedWith(compareBy { it.name })
                                if (categoryList != null && categoryList.isNotEmpty()) {
                                    // Placeholder entry shown first in the category picker
                                    xeroCategoryAL?.add(0, "Select category")
                                    // A matching empty entry at index 0 keeps
                                    // xeroCategoriesResponseAL aligned with xeroCategoryAL, so a
                                    // picker position maps to the same index in both lists. With
                                    // two categories, A and B, the names are ["Select category",
                                    // A, B] and the responses are [empty, A, B].
                                    xeroCategoriesResponseAL?.add(0, XeroCategoriesResponse("", "", "", ""))
                                    for (categoriesResponse in categoryList) {
                                        xeroCategoryAL?.add(categoriesResponse.name.toString())
                                        xeroCategoriesResponseAL?.add(categoriesResponse)
                                    }
                                    xeroCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), xeroGenricResponse?.message)
                            }
                        }
                        // The vendor/customer load runs after every response, good or bad.
                        // onFailure calls it too, so Xero always moves on to the next step.
                        getMMCXeroVendorCustomers(false);
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        getMMCXeroVendorCustomers(false);
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title), getString(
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
                requireContext(), getString(R.string.msg_net_not_found_title), getString(
                    R.string.msg_net_not_found_message
                )
            )
        }

    }
    private fun getMMCQBOCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> = ApiConnection.getQBOCategories(
                    userId
                )
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val qboGenricResponse = response.body()
                            qboCategoryAL?.clear()
                            qboCategoriesResponseAL?.clear()
                            if (qboGenricResponse != null && qboGenricResponse.success == true) {
                                if (qboGenricResponse.statuscode == 200) {
                                    val fbDataList = qboGenricResponse.data
                                    val categoryList =
                                        fbDataList?.sortedWith(compareBy { it.fullyQualifiedName })
                                    // As with Reckon, there is no placeholder row here, so
                                    // position 0 is the first category by fullyQualifiedName.
                                    if (categoryList != null && categoryList.isNotEmpty()) {
                                        for (categoriesResponse in categoryList) {
                                            qboCategoryAL?.add(categoriesResponse.fullyQualifiedName.toString())
                                            qboCategoriesResponseAL?.add(categoriesResponse)
                                        }
                                        qboCatlineItemAdapter.notifyDataSetChanged()
                                    }
                                    else
                                    {
                                        // The toast appears only when the call succeeds but
                                        // returns no categories. A body with success false shows
                                        // nothing.
                                        ProjectUtils.showToast(requireContext(), qboGenricResponse.message)
                                    }
                                }
                            }
                        }
                        // This runs after every response, and onFailure calls it as well, so the
                        // QBO customer load always follows the category load.
                        getMMCQBOCustomers();
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        getMMCQBOCustomers();
                        println("MMC Receipt getMMCZarMoneyCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title), getString(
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
                requireContext(), getString(R.string.msg_net_not_found_title), getString(
                    R.string.msg_net_not_found_message
                )
            )
        }

    }

}
