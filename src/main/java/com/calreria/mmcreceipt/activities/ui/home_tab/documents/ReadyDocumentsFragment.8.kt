package com.calreria.mmcreceipt.activities.ui.home_tab.documents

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
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadyDocumentsFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener {

    /**
     * These live on the companion, so every instance of this fragment and the receiver read and
     * write the same sort settings.
     */
    companion object {
        var sortByType: String? = ""
        var sortBy: String? = ""
    }

    //    default params
    private var pageNumber = 0
    private var isLoding = false
    private var isLastPage = false
    private var currentSize = 0
    private var isFirstCall = false

    //    widget
    private lateinit var noRecordRL: RelativeLayout
    private lateinit var documentsRV: RecyclerView
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager

    //    data
    private var isSearchOn = false
    private var mActionMode: ActionMode? = null
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse>? = null
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse>? = null
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse>? = null
    /**
     * This reloads from page 0 with the shared companion sort values, not with any values passed
     * into an earlier initialSetupForRV call.
     */
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            initialSetupForRV(sortByType, sortBy)
        }
    }


    private fun getMMCQBOCategories() {
        // When offline, no request is made and only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val apiService = ApiConnection.getQBOCategories(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )

                apiService.enqueue(object : Callback<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        // Any HTTP code other than 200 leaves the list as it was and shows
                        // nothing.
                        if (response.code() == 200) {
                            val response = response.body()
                            // The list is cleared before the body is checked, so a failed or empty
                            // response leaves it empty rather than holding the previous company's
                            // categories.
                            qboCategoriesResponseAL?.clear()
                            if (response != null && response.success == true) {
                                if (response.statuscode != null && response.statuscode == 200) {
                                    // This local shadows the field, so the field is reached
                                    // through this@ReadyDocumentsFragment.
                                    val qboCategoriesResponseAL =
                                        response.data?.sortedWith(compareBy { it.account_name?.toLowerCase() })
                                    // A null or empty data list shows the server's message as a
                                    // toast and adds nothing.
                                    if (qboCategoriesResponseAL != null && qboCategoriesResponseAL.size > 0) {
                                        // clear and addAll go through ?., so they act only once a
                                        // list has been assigned to the field. While it is null,
                                        // the fetched categories are dropped.
                                        this@ReadyDocumentsFragment.qboCategoriesResponseAL?.addAll(
                                            qboCategoriesResponseAL
                                        )
                                    } else ProjectUtils.showToast(
                                        requireContext(),
                                        response.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCQBOCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Errors thrown while building or enqueueing the call are only printed. The UI is
                // not told.
                e.printStackTrace()
            }
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.msg_net_not_found_title),
            getString(R.string.msg_net_not_found_message)
        )
    }

    private fun getMMCXeroCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val apiService = ApiConnection.getXeroAccounts(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
                apiService.enqueue(object : Callback<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCXeroCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (response.code() == 200) {
                            val response = response.body()
                            xeroCategoriesResponseAL?.clear()
                            if (response != null && response.success == true) {
                                if (response.statuscode != null && response.statuscode == 200) {
                                    val xeroCategoriesResponseAL =
                                        response.data?.sortedWith(compareBy { it.name?.toLowerCase() })
                                    if (xeroCategoriesResponseAL != null && xeroCategoriesResponseAL.size > 0) {
                                        this@ReadyDocumentsFragment.xeroCategoriesResponseAL?.addAll(
                                            xeroCategoriesResponseAL
                                        )
                                    } else ProjectUtils.showToast(
                                        requireContext(),
                                        response.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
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
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.msg_net_not_found_title),
            getString(R.string.msg_net_not_found_message)
        )
    }

    private fun getMMCReckonCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val apiService = ApiConnection.getReckonAccounts(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
                apiService.enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCReckonCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (response.code() == 200) {
                            val response = response.body()
                            reckonCategoriesResponseAL?.clear()
                            // All checks are combined here, so a null body, a failed flag or a
                            // non-200 statuscode all show a toast. An empty data list shows none.
                            if (response != null && response.success == true && response.statuscode == 200) {
                                val reckonCategoriesResponseAL =
                                    response.data?.sortedWith(compareBy { it.name?.toLowerCase() })
                                if (reckonCategoriesResponseAL != null && reckonCategoriesResponseAL.size > 0) {
                                    this@ReadyDocumentsFragment.reckonCategoriesResponseAL?.addAll(
                                        reckonCategoriesResponseAL
                                    )
                                }
                            } else ProjectUtils.showToast(
                                requireContext(),
                                response?.message
                            )
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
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
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.msg_net_not_found_title),
            getString(R.string.msg_net_not_found_message)
        )
    }

    /**
     * Paging state is reset before the fetch so that the first response is treated as page 0 and
     * can attach the scroll listener.
     */
    fun initialSetupForRV(sortByType: String?, sortBy: String?) {
        pageNumber = 0
        isLoding = false
        isFirstCall = true
        isLastPage = false
        getAllUploadedReceiptDetails(sortByType, sortBy)
        mActionMode?.finish()
        // view!! throws unless the fragment's view exists, so call this only between view creation
        // and view destruction.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing =
            false
    }

    private fun showHideNoRecord() {
        if (isFirstCall) {
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                // While search results are showing, the main list stays hidden even when it has
                // items.
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // The scroll listener is attached only when currentSize is at least 10. A shorter
                // first result never pages further.
                if (currentSize >= 10) {
                    documentsRV.addOnScrollListener(object :
                        RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            val offset: Int
                            if (recyclerView.layoutManager is LinearLayoutManager) {
                                (recyclerView.layoutManager as LinearLayoutManager)
                                    .findLastVisibleItemPosition()
                            }
                            // offset is the number of attached rows and page is the index of the
                            // first visible row, so offset + page >= total means the last row is
                            // on screen. For example, with 10 items, first visible 4 and 6
                            // children, 4 + 6 = 10 >= 10 starts the next load.
                            offset = linearLayoutManager.childCount
                            val total: Int = linearLayoutManager.itemCount
                            val page: Int = linearLayoutManager.findFirstVisibleItemPosition()

                            // isLoding and isLastPage stop a second request from starting while
                            // one is in flight or after the last page.
                            if (!isLoding && !isLastPage) {

                                // Load the next page once the end of the list is visible.
                                if ((offset + page) >= total && page >= 0) {
                                    // Clearing isFirstCall stops later results from attaching
                                    // another scroll listener. Only initialSetupForRV sets it back
                                    // to true.
                                    isFirstCall = false
                                    getAllUploadedReceiptDetails(sortByType, sortBy)
                                }
                            }

                        }
                    })

                }
            }
        } else {
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The cast throws ClassCastException unless this fragment is hosted inside a
            // HomeFragment.
            R.id.captureBtn ->
                (parentFragment as HomeFragment)
                    .captureImage()
        }
    }

    override fun onDestroy() {
        try {
            // Any exception from unregistering is only printed so that super.onDestroy() still
            // runs.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
                mUpdateReceiptStatusReceiver
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    fun onSearch(searchVal: String) {
        // The selection mode is closed before the main list is hidden, so no action applies to
        // rows that are no longer shown.
        mActionMode?.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }


}
