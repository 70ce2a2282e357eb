package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// This file shows one part of the ReadyDocumentsFragment class. This part covers clearing and
// running searches over ready-to-publish receipts and loading the paged list of uploaded receipts.
// Members used here but declared in other parts of the class:
//   fun showHideDialogChild(show: Boolean)
//   private fun showHideNoRecord()
class ReadyDocumentsFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener {
    companion object {
        /**
         * These live in the companion object, so every instance of this fragment shares one sort
         * setting.
         */
        var sortByType: String? = null
        var sortBy: String? = null
    }

    private var mActionMode: ActionMode? = null
    private lateinit var noRecordRL: RelativeLayout

    private lateinit var documentsAdapter: DocumentsRVAdapter
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private var isLastPage = false
    private var isLoding = false
    private var isFirstCall = false
    private var currentSize = 0
    private var pageNumber = 0

    private lateinit var searchDocumentsAdapter: DocumentsRVAdapter
    private lateinit var searchDocumentsRV: RecyclerView

    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    private var isSearchOn = false

    /**
     * Leaves search mode and returns to the main list. Does nothing unless a search is active.
     */
    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        if (isSearchOn) {
            isSearchOn = false
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()
            searchDocumentsRV.visibility = View.GONE
            noRecordRL.visibility = View.GONE
            // Ends any selection action mode, so selected search rows do not stay selected after
            // the search list is hidden.
            mActionMode?.finish()
            showHideNoRecord()
            val swipeRV = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (swipeRV != null) {
                swipeRV.isRefreshing = false
            }
        }
    }

    /**
     * Runs one search over receipts in the "Ready to Publish" state and shows the matches in the
     * separate search list.
     */
    private fun getSearchResult(searchVal: String) {
        try {
            // A load already in flight also returns here, so at most one search or page load runs
            // at a time. The isLoding flag is shared with getAllUploadedReceiptDetails.
            if (!NetworkUtil.isOnline(requireContext()) || isLoding) {
                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
                return
            }
            try {
                isLoding = true
                var userEmail = ""
                // An email passed to the parent HomeFragment as "userEmailId" takes precedence.
                // Otherwise non-owners search only their own receipts, and owners send an empty
                // email.
                if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString("userEmailId") != null) {
                    userEmail = (parentFragment as HomeFragment).arguments?.getString("userEmailId").toString()
                } else if (!AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(UserType.OWNER.userType)) {
                    userEmail = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                }
                val call = ApiConnection.getSearchReceipt("Ready to Publish", searchVal, userEmail,
                    false, AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType"), AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    false, true, false)
                showHideDialogChild(true)
                call.enqueue(object : Callback<List<ReceiptModel>?> {
                    override fun onResponse(call: Call<List<ReceiptModel>?>, response: Response<List<ReceiptModel>?>) {
                        isLoding = false
                        println("MMC Receipt search success ${response.body()}")
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            val searchData = response.body()
                            // Any 200 response clears the previous results, so an empty or null
                            // body leaves no stale search rows.
                            searchDocumentsAL.clear()
                            if (searchData != null && searchData.isNotEmpty()) {
                                searchDocumentsAL.addAll(searchData)
                                searchDocumentsAdapter.notifyDataSetChanged()
                            }
                            // Exactly one of the no-record view and the search list is shown after
                            // a successful search.
                            if (searchDocumentsAL.isEmpty()) {
                                noRecordRL.visibility = View.VISIBLE
                                searchDocumentsRV.visibility = View.GONE
                            } else {
                                noRecordRL.visibility = View.GONE
                                searchDocumentsRV.visibility = View.VISIBLE
                            }
                        } else {
                            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                        }
                    }

                    override fun onFailure(call: Call<List<ReceiptModel>?>, t: Throwable) {
                        isLoding = false
                        showHideDialogChild(false)
                        println("MMC Receipt search error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                showHideDialogChild(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }

    /**
     * Loads the next page of "Ready to Publish" receipts for the user's company. orderName and
     * orderBy are passed to the server as given and may be null.
     */
    private fun getAllUploadedReceiptDetails(orderName: String?, orderBy: String?) {
        try {
            if (!NetworkUtil.isOnline(requireContext()) || isLoding) {
                // The offline dialog is shown only while the fragment is visible, since this load
                // can start when the fragment is not on screen.
                if (isVisible) {
                    DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
                }
                return
            }
            try {
                // The page number is raised before the request is built, so a first call from 0
                // asks for page 1 and each later call asks for the next page.
                pageNumber++
                isLoding = true
                var userEmail = ""
                // Unlike the search, both owners and accountants send an empty email here. Other
                // user types list only their own receipts.
                if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString("userEmailId") != null) {
                    userEmail = (parentFragment as HomeFragment).arguments?.getString("userEmailId").toString()
                } else if (!AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(UserType.OWNER.userType)
                        && !AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(UserType.ACCOUNTANT.userType)) {
                    userEmail = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                }
                val call = ApiConnection.getCompanyReceipt(AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    "Ready to Publish", pageNumber, false, userEmail,false, true, false,orderName, orderBy
                )
                println("Readystatus")
                // isFirstCall decides between the full dialog and the load-more bar at the bottom.
                // The callbacks check it again, so the indicator they hide is the one shown here.
                if (isFirstCall) {
                    showHideDialogChild(true)
                } else {
                    val loadMoreProgress = view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                    if (loadMoreProgress != null) {
                        loadMoreProgress.visibility = View.VISIBLE
                    }
                }
                call.enqueue(object : Callback<List<ReceiptModel>?> {
                    override fun onResponse(call: Call<List<ReceiptModel>?>, response: Response<List<ReceiptModel>?>) {
                        isLoding = false
                        println("MMC Receipt getAllUploadedReceiptDetails success ${response.body()}")
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            val loadMoreProgress = view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                            if (loadMoreProgress != null) {
                                loadMoreProgress.visibility = View.GONE
                            }
                        }
                        if (response.code() == 200) {
                            val allReceiptData = response.body()
                            // Only the first call replaces the list; later pages are appended
                            // after what is already loaded.
                            if (isFirstCall) {
                                documentsAL.clear()
                            }
                            // A null or empty page also marks the last page. For example, 10 items
                            // keeps paging open, and an empty next page then ends it.
                            if (allReceiptData != null && allReceiptData.isNotEmpty()) {
                                currentSize = 0
                                currentSize = allReceiptData.size
                                // A page with fewer than 10 items is the last one
                                if (currentSize < 10) {
                                    isLastPage = true
                                }
                                documentsAL.addAll(allReceiptData)
                                documentsAdapter.notifyDataSetChanged()
                            } else {
                                isLastPage = true
                            }
                            // The no-record state is recomputed after every successful page,
                            // including an empty one.
                            showHideNoRecord()
                        }
                    }

                    override fun onFailure(call: Call<List<ReceiptModel>?>, t: Throwable) {
                        isLoding = false
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            val loadMoreProgress = view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                            if (loadMoreProgress != null) {
                                loadMoreProgress.visibility = View.GONE
                            }
                        }
                        // A failed load also stops a pull-to-refresh spinner that may have started
                        // it.
                        val swipeRV = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                        if (swipeRV != null) {
                            swipeRV.isRefreshing = false
                        }
                        println("MMC Receipt getAllUploadedReceiptDetails error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                if (isFirstCall) {
                    showHideDialogChild(false)
                } else {
                    val loadMoreProgress = view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                    if (loadMoreProgress != null) {
                        loadMoreProgress.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
