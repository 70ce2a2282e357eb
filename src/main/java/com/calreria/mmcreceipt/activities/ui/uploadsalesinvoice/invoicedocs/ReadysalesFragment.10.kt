package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists are refreshed whole with notifyDataSetChanged, so the lint warning for that call is
 * suppressed for the class.
 */
@SuppressLint("NotifyDataSetChanged")
class ReadysalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {

    private lateinit var documentsAdapter: DocumentsSalesInvoiceAdapter
    /**
     * Holds every page loaded so far. Later pages are appended, and the list is cleared only when
     * isFirstCall is set.
     */
    private val documentsAL: MutableList<ReceiptModel> = ArrayList()
    private var isFirstCall: Boolean = false

    private var pageNumber: Int = 0
    private var currentSize: Int = 0
    private var isLastPage: Boolean = false
    private var isLoding: Boolean = false

    /**
     * Search results are kept apart from the paged list, so ending a search does not force the
     * pages to be fetched again.
     */
    private val searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var searchDocumentsAdapter: DocumentsSalesInvoiceAdapter
    private var isSearchOn: Boolean = false
    private var mActionMode: ActionMode? = null


    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var noRecordRL : RelativeLayout

    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        // Does nothing unless a search is showing, so calling it twice is harmless.
        if (isSearchOn) {
            isSearchOn = false
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()

            searchDocumentsRV.visibility = View.GONE
            noRecordRL.visibility = View.GONE

            // Closing the action mode leaves the search UI. showHideNoRecord then sets the empty
            // state for the paged list.
            mActionMode?.finish()
            showHideNoRecord()

            val docsSwipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (docsSwipeRefresh != null) {
                docsSwipeRefresh.isRefreshing = false
            }
        }
    }

    private fun getSearchResult(searchVal: String) {
        try {
            // isLoding is shared with paging. A search cannot start while a page load is in
            // flight, and a page load cannot start during a search.
            if (!NetworkUtil.isOnline(requireContext()) || isLoding) {
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
                return
            }
            isLoding = true
            val emailStr: String
            // The email from the parent's arguments takes priority. Otherwise users who are not
            // owners are limited to their own email, and owners send an empty string.
            if (parentFragment != null && (parentFragment as UploadSalesInvoiceFragment).arguments?.getString(
                    "userEmailId"
                ) != null
            ) {
                // The value was checked as non-null just above, so toString does not yield the
                // text "null" here.
                emailStr =
                    (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
                        .toString()

            } else if (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserType"
                ) != UserType.OWNER.userType
            ) {
                emailStr =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
            } else {
                emailStr = ""
            }


            val searchReceipt = ApiConnection.getSearchReceipt(
                "Ready to Publish",
                searchVal,
                emailStr,
                false,
                AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserType"
                ),
                AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                ),
                true,
                false,
                false
            )
            showHideDialogChild(true)
            searchReceipt.enqueue(object : Callback<List<ReceiptModel>> {
                override fun onResponse(
                    call: Call<List<ReceiptModel>>,
                    response: Response<List<ReceiptModel>>
                ) {
                    // The flag is cleared first so that another request can start, whatever the
                    // response code is.
                    isLoding = false
                    println("MMC Receipt search success ${response.body()}")
                    showHideDialogChild(false)

                    if (response.code() == 200) {
                        val searchResult = response.body()
                        // Cleared before the body is checked, so results from an earlier search
                        // never stay on screen.
                        searchDocumentsAL.clear()
                        if (searchResult != null) {
                            if (searchResult.size > 0) {
                                searchDocumentsAL.addAll(searchResult)
                                searchDocumentsAdapter.notifyDataSetChanged()
                            }
                        }

                        // The no-record view and the result list are shown one at a time, never
                        // both.
                        if (searchDocumentsAL.isEmpty())
                        {
                            noRecordRL.visibility = View.VISIBLE
                            searchDocumentsRV.visibility = View.GONE
                        }else{
                            noRecordRL.visibility = View.GONE
                            searchDocumentsRV.visibility = View.VISIBLE
                        }
                    } else {
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                }

                override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                    isLoding = false
                    showHideDialogChild(false)
                    println("MMC Receipt search error ${t.message}")
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
                }
            })


        } catch (e: Exception) {
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }


    private fun getAllUploadedReceiptDetails(
        orderby: String?,
        sortby: String?
    ) {
        // requireContext throws when the fragment is detached. This outer catch swallows that
        // case.
        try {
            if (!NetworkUtil.isOnline(requireContext())
                || isLoding
            ) {
                if (isVisible)
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.msg_net_not_found_title),
                        getString(R.string.msg_net_not_found_message)
                    )
                return
            }

            try {
                // The page number is advanced before the request is built, so the first call after
                // a reset from 0 asks for page 1.
                pageNumber++
                isLoding = true
                val emailStr: String
                // Unlike search, accountants here also send an empty email, not only owners.
                if (parentFragment != null && (parentFragment as UploadSalesInvoiceFragment).arguments?.getString(
                        "userEmailId"
                    ) != null
                ) {
                    emailStr =
                        (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
                            .toString()
                } else if (AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    ) != UserType.OWNER.userType
                    &&
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    ) != UserType.ACCOUNTANT.userType

                ) {
                    emailStr =
                        AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserEmail"
                        )
                } else {
                    emailStr = ""
                }

                val receipt = ApiConnection.getCompanyReceipt(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    ),
                    "Ready to Publish",
                    pageNumber,
                    false,
                    emailStr,
                    true,
                    false,
                    false,
                    orderby,
                    sortby
                )
                // On the first call a blocking dialog is used, and on later calls the load-more
                // bar. Each result path below tests isFirstCall again to hide the same indicator.
                if (isFirstCall) showHideDialogChild(true)
                else view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.VISIBLE
                receipt.enqueue(object : Callback<List<ReceiptModel>> {
                    override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                    ) {
                        isLoding = false
                        println("MMC Receipt getAllUploadedReceiptDetails salessuccess ${response.body()}")
                        if (isFirstCall) showHideDialogChild(false)
                        else view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                            View.GONE
                        if (response.code() == 200) {
                            val docsList = response.body()
                            // Only the first call replaces the list. Later pages add to it.
                            if (isFirstCall)
                                documentsAL.clear()
                            if (docsList != null) {
                                if (docsList.size > 0) {
                                    currentSize = 0
                                    currentSize = docsList.size
                                    // A page is taken to hold 10 rows. For example, a page of 7
                                    // rows sets isLastPage, and so does an empty or null body.
                                    if (currentSize < 10) {
                                        isLastPage = true
                                    }
                                    documentsAL.addAll(docsList)
                                    documentsAdapter.notifyDataSetChanged()
                                } else isLastPage = true
                            } else isLastPage = true

                            showHideNoRecord()
                        }
                    }

                    override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                        isLoding = false
                        if (isFirstCall) showHideDialogChild(false)
                        else view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                            View.GONE

                        // A pull-to-refresh that fails would otherwise keep spinning.
                        val docsSwipeRefresh =
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                        if (docsSwipeRefresh != null) {
                            docsSwipeRefresh.isRefreshing = false
                        }

                        println("MMC Receipt getAllUploadedReceiptDetails error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                // Hides whichever indicator was shown for this call type.
                if (isFirstCall) showHideDialogChild(false)
                else view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These fields sit on the companion object, so every instance of this fragment shares the same
     * sort settings.
     */
    companion object {

        var sortBy: String? = "asc"
        var sortByType: String? = "text"
    }
}
