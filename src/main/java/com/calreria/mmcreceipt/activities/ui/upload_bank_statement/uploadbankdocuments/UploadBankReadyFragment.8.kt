package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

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
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener2
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadBankReadyFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var documentsRV: RecyclerView
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout
    private lateinit var searchDocumentsAdapter: DocumentsBankStatementAdapter
    private var mActionMode: ActionMode? = null

    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private var searchDocumentsAL: MutableList<ReceiptModel> = java.util.ArrayList()


    private var isLoding = false
    private var isLastPage = false
    private var isFirstCall = false
    private var pageNumber = 0
    private var currentSize = 0
    private var isSearchOn = false

    // Reloads the list when a receipt status update is broadcast
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reads the shared companion sort values, so a broadcast reloads with whatever sort
            // was last stored there, not one passed by the sender.
            initialSetupForRV(sortByType, sortBy)
        }
    }
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse>? = null

    companion object {
        /**
         * Shared by every instance of this fragment; the broadcast receiver and the paging
         * listener both read these.
         */
        var sortByType: String? = null
        var sortBy: String? = null
    }


    private fun getMMCXeroCategories() {
        // When offline, no request is made and only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val prefKeyUserCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse> =
                    ApiConnection.getXeroAccounts(prefKeyUserCompanyId)
                call.enqueue(object : Callback<FreshBooksGenricResponse> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse>, response: Response<FreshBooksGenricResponse>) {
                        println("MMC Receipt getMMCXeroCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (response.code() == 200) {
                            val mmcXeroCategoriesResponse = response.body()
                            // Cleared on any HTTP 200 before the success and status checks, so a
                            // rejected payload leaves the list empty.
                            xeroCategoriesResponseAL?.clear()
                            if (mmcXeroCategoriesResponse?.success == true) {
                                val statuscode = mmcXeroCategoriesResponse.statuscode
                                if (statuscode == 200) {
                                    var freshEntityResponseAL = mmcXeroCategoriesResponse.data
                                    if (freshEntityResponseAL != null) {
                                        // Sorted by name before storing so the categories appear
                                        // alphabetically.
                                        freshEntityResponseAL = freshEntityResponseAL.sortedWith(compareBy { it.name })
                                    }
                                    if (freshEntityResponseAL != null && freshEntityResponseAL.size > 0) {
                                        xeroCategoriesResponseAL?.addAll(freshEntityResponseAL)
                                    } else {
                                        // An empty or missing data list is reported with the
                                        // server's message instead of being stored.
                                        ProjectUtils.showToast(requireContext(), mmcXeroCategoriesResponse.message)
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse>, t: Throwable) {
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }


                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }

    }
    fun initialSetupForRV(sortByType: String?, sortBy: String?) {
        // Paging state is reset before the fetch so the request is treated as page zero and a
        // first call.
        this.pageNumber = 0
        this.isLoding = false
        this.isFirstCall = true
        this.isLastPage = false
        this.getAllUploadedReceiptDetails(sortByType, sortBy)
        this.mActionMode?.finish()
        // Throws if called while the fragment has no view.
        val mSwipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.isRefreshing = false
        }
    }

    private fun showHideNoRecord() {
        if (this.isFirstCall) {
            if (this.documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                // The main list stays hidden while search results are on screen, even when it has
                // data.
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // Infinite scroll is only wired when the first page brought at least 10 items; a
                // shorter first page is taken as the whole list.
                if (this.currentSize >= 10) {
                    this.documentsRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)

                            if (recyclerView.layoutManager is LinearLayoutManager) {
                                (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                            }
                            val visibleItemCount =  linearLayoutManager.childCount
                            val totalItemCount =  linearLayoutManager.itemCount
                            val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()


                            // Load the next page once the end of the list is reached
                            if (!isLoding && !this@UploadBankReadyFragment.isLastPage && (visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0) {
                                // Marks later results as follow-up pages so they take the
                                // non-first branch of showHideNoRecord.
                                isFirstCall = false
                                getAllUploadedReceiptDetails(sortByType, sortBy)

                            }
                        }
                    })
                }
            }
        } else if (this.documentsAL.isEmpty()) {
            documentsRV.visibility = View.GONE
            noRecordRL.visibility = View.VISIBLE
        } else {
            if (searchDocumentsRV.visibility != View.VISIBLE) {
                documentsRV.visibility = View.VISIBLE
                noRecordRL.visibility = View.GONE
            }
        }

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.fab_add_upload_document -> {
                // Requires this fragment to be hosted inside UploadBankStatementFragment; any
                // other parent makes the cast throw.
                val parentFragment = parentFragment as UploadBankStatementFragment
                parentFragment.captureImage()
            }
        }
    }

    override fun onDestroyView() {
        try {
            // Once the view is gone, a broadcast would reach initialSetupForRV, which dereferences
            // view!! and would throw, so the receiver is dropped here first.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mUpdateReceiptStatusReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroyView()
    }

    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("Readyfragment", searchVal)
        // Hides the main list so only search results or the no-record view show while a search is
        // active.
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }

    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        // Does nothing unless a search is active, so repeated calls leave the main list alone.
        if (isSearchOn) {
            isSearchOn = false
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()
            searchDocumentsRV.visibility = View.GONE
            // Both views are hidden first, then showHideNoRecord decides visibility again from
            // documentsAL.
            noRecordRL.visibility = View.GONE
            mActionMode?.finish()
            showHideNoRecord()
            val mSwipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.isRefreshing = false
            }
        }
    }
}
