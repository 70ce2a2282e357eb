package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment that lists uploaded sales invoice documents in pages, reloads them on a receipt status
 * broadcast and switches to a separate search list while a search is on.
 */
class ReadysalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {

    private lateinit var documentsRV: RecyclerView
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout

    private var isFirstCall: Boolean = false
    private var isLoding: Boolean = false
    private var isLastPage: Boolean = false
    private var isSearchOn: Boolean = false
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Reset to 0 by initialSetupForRV before the first page is requested.
     */
    private var pageNumber: Int = 0
    /**
     * showHideNoRecord adds the paging scroll listener only when this is at least 10.
     */
    private var currentSize: Int = 0
    private var documentsAL: MutableList<ReceiptModel> = mutableListOf()

    private var mActionMode: ActionMode? = null
    /**
     * The ?. calls in the category loaders skip these lists entirely while they are null.
     */
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse>? = null
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse>? = null
    private var reckonCategoryAL: ArrayList<String>? = null
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse>? = null

    // Reloads the list when a receipt status update is broadcast
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            initialSetupForRV(sortByType, sortBy)
        }
    }

    /**
     * Shared by every instance of this fragment, so the last chosen sort also applies to reloads
     * triggered by the broadcast receiver.
     */
    companion object {
        var sortByType: String? = null
        var sortBy: String? = null
    }

    /**
     * Loads the QBO categories for the stored company id when online, or shows the no-network
     * dialog.
     */
    private fun getMMCQBOCategories() {

        val netWorkUtils = NetworkUtil
        if (netWorkUtils.isOnline(requireContext())) {

            try {
                // The same company preference key is used by all three category loaders.
                val compId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val call =
                    com.calreria.mmcreceipt.apis.ApiConnection.getQBOCategories(compId)

                call.enqueue(object : Callback<com.calreria.mmcreceipt.model.FreshBooksGenricResponse> {
                    override fun onResponse(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>,
                        response: Response<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>
                    ) {

                        println("MMC Receipt getMMCQBOCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if (response.code() == 200) {
                            val freshBooksResponse = response.body()
                            // Cleared before the body is checked, so a 200 response that fails the
                            // success checks leaves the list empty.
                            qboCategoriesResponseAL?.clear()
                            if (freshBooksResponse != null) {
                                // A category list counts only when the HTTP code is 200 and the
                                // body also reports success true and statuscode 200.
                                if (freshBooksResponse.success == true && freshBooksResponse.statuscode != null && freshBooksResponse.statuscode == 200) {
                                    val saList = freshBooksResponse.data as List<QBOCategoriesResponse>?

                                    val sortedList = saList?.sortedWith(compareBy { it.Name })

                                    // An empty or null category list shows the server message
                                    // instead of filling the list.
                                    if (sortedList != null && sortedList.isNotEmpty())
                                        qboCategoriesResponseAL?.addAll(sortedList)
                                    else
                                        ProjectUtils.showToast(requireContext(), freshBooksResponse.message)
                                }
                            }
                        }
                    }

                    // Covers transport failures only. Non-200 responses arrive in onResponse and
                    // are ignored there.
                    override fun onFailure(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCQBOCategories error ${t.message}")
                        val util = DialogUtil
                        util.showOkButtonDialog(
                            requireContext(), getString(
                                R.string.something_went_wrong_title
                            ), getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            val util = DialogUtil
            util.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Same flow as getMMCQBOCategories, for Xero accounts.
     */
    private fun getMMCXeroCategories() {

        val netWorkUtils = NetworkUtil
        if (netWorkUtils.isOnline(requireContext())) {

            try {
                val compId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val call =
                    com.calreria.mmcreceipt.apis.ApiConnection.getXeroAccounts(compId)

                call.enqueue(object : Callback<com.calreria.mmcreceipt.model.FreshBooksGenricResponse> {
                    override fun onResponse(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>,
                        response: Response<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>
                    ) {

                        println("MMC Receipt getMMCXeroCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if (response.code() == 200) {
                            val freshBooksResponse = response.body()
                            xeroCategoriesResponseAL?.clear()
                            if (freshBooksResponse != null) {
                                if (freshBooksResponse.success == true && freshBooksResponse.statuscode != null && freshBooksResponse.statuscode == 200) {
                                    val saList = freshBooksResponse.data as List<XeroCategoriesResponse>?

                                    val sortedList = saList?.sortedWith(compareBy { it.Name })

                                    if (sortedList != null && sortedList.isNotEmpty()) {
                                        xeroCategoriesResponseAL?.addAll(sortedList)
                                    } else
                                        ProjectUtils.showToast(requireContext(), freshBooksResponse.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                        val util = DialogUtil
                        util.showOkButtonDialog(
                            requireContext(), getString(
                                R.string.something_went_wrong_title
                            ), getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            val util = DialogUtil
            util.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Same flow for Reckon accounts, with one difference: the toast is shown when the body fails
     * the checks, not when the list is empty.
     */
    private fun getMMCReckonCategories() {

        val netWorkUtils = NetworkUtil
        if (netWorkUtils.isOnline(requireContext())) {

            try {
                val compId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val call =
                    com.calreria.mmcreceipt.apis.ApiConnection.getReckonAccounts(compId)

                call.enqueue(object : Callback<com.calreria.mmcreceipt.model.FreshBooksGenricResponse> {
                    override fun onResponse(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>,
                        response: Response<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>
                    ) {

                        println("MMC Receipt getMMCReckonCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if (response.code() == 200) {
                            val freshBooksResponse = response.body()
                            // Both Reckon lists are cleared, but only reckonCategoriesResponseAL
                            // is refilled below.
                            reckonCategoryAL?.clear()
                            reckonCategoriesResponseAL?.clear()
                            if (freshBooksResponse != null && freshBooksResponse.success == true && freshBooksResponse.statuscode != null && freshBooksResponse.statuscode == 200) {
                                val saList = freshBooksResponse.data as List<ReckonCategoriesResponse>?

                                val sortedList = saList?.sortedWith(compareBy { it.name })

                                if (sortedList != null && sortedList.isNotEmpty()) {
                                    reckonCategoriesResponseAL?.addAll(sortedList)
                                }
                            } else
                                ProjectUtils.showToast(requireContext(), freshBooksResponse?.message)
                        }
                    }

                    override fun onFailure(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                        val util = DialogUtil
                        util.showOkButtonDialog(
                            requireContext(), getString(
                                R.string.something_went_wrong_title
                            ), getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            val util = DialogUtil
            util.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Resets the paging flags, requests the first page, ends any action mode and stops the refresh
     * indicator. The view must exist here, because view!! throws before onCreateView and after
     * onDestroyView.
     */
    fun initialSetupForRV(
        sortByType: String?,
        sortBy: String?
    ) {
        pageNumber = 0
        isLoding = false
        // Makes showHideNoRecord take the branch that can attach the paging scroll listener.
        isFirstCall = true
        isLastPage = false

        getAllUploadedReceiptDetails(sortByType, sortBy)
        mActionMode?.finish()
        val swipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Shows the no-record layout when the list is empty. Otherwise it shows the main list only
     * while the search list is hidden, so results from a search are not covered by the main list.
     */
    private fun showHideNoRecord() {
        if (isFirstCall) {
            if (documentsAL.isNullOrEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                if ((!(searchDocumentsRV.visibility == View.VISIBLE)) == true) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // A first page with fewer than 10 items gets no scroll listener, so no further
                // page is ever requested.
                if (currentSize >= 10) {
                    // Loads the next page once the list is scrolled to its end
                    documentsRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(
                            recyclerView: RecyclerView,
                            newState: Int
                        ) {
                            super.onScrollStateChanged(recyclerView, newState)
                            if (recyclerView.layoutManager is LinearLayoutManager)
                                (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                            // This reads the linearLayoutManager field, not recyclerView's
                            // manager, so the field must be the manager attached to documentsRV.
                            val visibleItemCount = linearLayoutManager.childCount
                            val totalItemCount = linearLayoutManager.itemCount
                            val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()
                            // Blocks a second request while one is loading and any request after
                            // the last page.
                            if (!isLoding && !isLastPage) {
                                // Fires once the last item is on screen. For example, with 5
                                // visible, the first visible at 15 and 20 in total, 5 + 15 >= 20
                                // loads the next page. The pastVisibleItems >= 0 check skips the
                                // case where nothing is laid out and the position is NO_POSITION
                                // (-1).
                                if (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0
                                ) {
                                    // Cleared so that a later showHideNoRecord call takes the
                                    // branch that adds no further scroll listener.
                                    isFirstCall = false
                                    getAllUploadedReceiptDetails(sortByType, sortBy)
                                }
                            }
                        }
                    })
                }
            }
        } else {
            if (documentsAL.isNullOrEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                if ((!(searchDocumentsRV.visibility == View.VISIBLE)) == true) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fabAddMore -> {
                (parentFragment as UploadSalesInvoiceFragment).captureImage()
            }
        }
    }

    override fun onDestroyView() {
        try {
            // Unregistered before super.onDestroyView() so that no broadcast can reach
            // initialSetupForRV, whose view!! would throw once the view is gone.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mUpdateReceiptStatusReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroyView()
    }

    /**
     * Ends the action mode and hides the main list before requesting results. While the search
     * list is visible, showHideNoRecord will not show the main list again.
     */
    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)

        documentsRV.visibility = View.GONE

        getSearchResult(searchVal)
    }
}
