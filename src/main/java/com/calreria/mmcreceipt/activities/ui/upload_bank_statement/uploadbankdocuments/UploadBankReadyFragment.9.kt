package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener2
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadBankReadyFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener2 {
    /**
     * Shared by the search and the paged list, so while either request is in flight the other call
     * returns early instead of starting a second one.
     */
    private var isLoding:Boolean = false
    private var isLastPage:Boolean = false
    private var pageNumber:Int = 0
    private var currentSize:Int = 0
    private lateinit var documentsAdapter: DocumentsBankStatementAdapter
    private lateinit var searchDocumentsAdapter: DocumentsBankStatementAdapter
    private lateinit var noRecordRL: RelativeLayout
    private val documentsAL: MutableList<ReceiptModel> = ArrayList()
    private val searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    companion object {
        // Held in the companion object, so these values are shared by every instance of this
        // fragment and outlive any one of them.
        var sortBy: String? = null
        var sortByType: String? = null
    }


    private lateinit var searchDocumentsRV: RecyclerView

    /**
     * Runs a one-shot search over "Ready to Publish" receipts and replaces searchDocumentsAL with
     * the result.
     */
    private fun getSearchResult(searchVal:String){
        try {
            if(!NetworkUtil.isOnline(requireContext()) || isLoding){
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
                return
            }
            isLoding = true
            // An email passed in the parent fragment's arguments wins over the signed-in user.
            // Otherwise owners send an empty email and every other user type sends their stored
            // email.
            var userEmailId = if (parentFragment != null && (parentFragment as UploadBankStatementFragment).arguments?.getString(
                    "userEmailId"
                ) != null
            ) {
                (parentFragment as UploadBankStatementFragment).arguments?.getString(
                    "userEmailId"
                ).toString()
            } else {
                // ignoreCase = false, so the stored user type must match the owner value exactly,
                // including case.
                if (AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    ).equals(UserType.OWNER.userType, ignoreCase = false)
                ) {
                    ""
                } else {
                    AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                }
            }

            val receiptListCall = ApiConnection.getSearchReceipt(
                "Ready to Publish",
                searchVal,
                userEmailId,
                false,
                AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType"),
                AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                isBankStatement = false,
                isMMCStream = false,
                true
            )
            // The dialog is shown once the call is built and before it is queued; both callbacks
            // hide it again.
            showHideDialogChild(true)
            // enqueue returns at once, so the try/catch around it only covers building and sending
            // the call, not the callback code.
            receiptListCall.enqueue(object : Callback<List<ReceiptModel>> {
                override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                    isLoding = false
                    showHideDialogChild(false)
                    println("MMC Receipt search error ${t.message}")
                    DialogUtil.showOkButtonDialog(
                        requireContext(), getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
                }
                override fun onResponse(
                    call: Call<List<ReceiptModel>>,
                    response: Response<List<ReceiptModel>>
                ) {
                    isLoding = false
                    println("MMC Receipt search success ${response.body()}")
                    showHideDialogChild(false)
                    when (response.code()) {
                        200 -> {
                            val receiptAL: List<ReceiptModel>? = response.body()
                            // Earlier search results are dropped on every 200, so a new search
                            // never adds to the last one.
                            searchDocumentsAL.clear()
                            if (receiptAL != null && receiptAL.isNotEmpty()) {
                                searchDocumentsAL.addAll(receiptAL)
                                searchDocumentsAdapter.notifyDataSetChanged()
                            }
                            // The empty-state view and the search list are swapped so exactly one
                            // of them is visible.
                            if (searchDocumentsAL.isEmpty()) {
                                noRecordRL.visibility = View.VISIBLE
                                searchDocumentsRV.visibility = View.GONE
                            } else {
                                noRecordRL.visibility = View.GONE
                                searchDocumentsRV.visibility = View.VISIBLE
                            }

                        }
                        else -> {
                            DialogUtil.showOkButtonDialog(
                                requireContext(), getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    }
                }
            })
        }
        catch (e:Exception){
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }

    private var isFirstCall: Boolean = false

    /**
     * Loads the next page of "Ready to Publish" receipts and appends it to documentsAL; does
     * nothing while offline or while another request is loading.
     */
    private fun getAllUploadedReceiptDetails( sortByType:String, sortBy:String) {
        try {
            if (!NetworkUtil.isOnline(requireContext()) || isLoding) {
                // The no-network dialog appears only while the fragment is visible; otherwise the
                // call returns silently.
                if(isVisible){
                    DialogUtil.showOkButtonDialog(
                        requireContext(), getString(R.string.msg_net_not_found_title),
                        getString(R.string.msg_net_not_found_message)
                    )
                }
                return
            }
            try {
                // Incremented before the request is built, so the first call asks for page 1; the
                // counter is not reset here, so reloading from the start needs it cleared
                // elsewhere.
                pageNumber++
                isLoding = true
                val userEmailId = if (parentFragment != null && (parentFragment as UploadBankStatementFragment).arguments?.getString(
                        "userEmailId"
                    ) != null){
                        (parentFragment as UploadBankStatementFragment).arguments?.getString("userEmailId").toString()
                    }
                else{
                    // For the paged list both owners and accountants send an empty email, unlike
                    // the search, where only owners do. The type check is case-sensitive.
                    if (
                        AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserType"
                            ).equals(
                            UserType.OWNER.userType,
                            ignoreCase = false
                        ) ||
                        AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserType"
                        ).equals(
                            UserType.ACCOUNTANT.userType,
                            ignoreCase = false
                        )
                    ) {
                        ""
                    } else {
                        AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserEmail"
                        )
                    }
                }

                val receiptListCall = ApiConnection.getCompanyReceipt(
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    "Ready to Publish",
                    pageNumber,
                    false,
                    userEmailId,
                    isBankStatement = false,
                    isMMCStream = false,
                    true,
                    sortByType, sortBy
                )
                // isFirstCall picks the indicator: the blocking dialog for a first load, or the
                // small load_more_bar at the list foot for later pages. Each callback and the
                // catch below hide the same one.
                if (isFirstCall) {
                    showHideDialogChild(true)
                } else {
                    val loadMoreProgressBar =
                        view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                    loadMoreProgressBar?.visibility = View.VISIBLE
                }
                receiptListCall.enqueue(object : Callback<List<ReceiptModel>> {
                    override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                        isLoding = false
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            val loadMoreProgressBar =
                                view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                            loadMoreProgressBar?.visibility = View.GONE
                        }
                        // A failed load also stops the pull-to-refresh spinner.
                        val swipeRefreshLayout =
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                        swipeRefreshLayout?.isRefreshing = false
                        println("MMC Receipt getAllUploadedReceiptDetails error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }

                    override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                    ) {
                        isLoding = false
                        println("MMC Receipt getAllUploadedReceiptDetails salessuccess ${response.body()}")
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            val loadMoreProgressBar =
                                view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                            loadMoreProgressBar?.visibility = View.GONE
                        }
                        when (response.code()) {
                            200 -> {
                                val receiptAL: List<ReceiptModel>? = response.body()
                                // The list is cleared only after a 200, so a first load that fails
                                // leaves the rows already shown in place.
                                if (isFirstCall) {
                                    documentsAL.clear()
                                }
                                if (receiptAL != null && receiptAL.isNotEmpty()) {
                                    currentSize = 0
                                    currentSize = receiptAL.size
                                    // A page with fewer than 10 items is the last one
                                    if (currentSize < 10) {
                                        isLastPage = true
                                    }
                                    documentsAL.addAll(receiptAL)
                                    documentsAdapter.notifyDataSetChanged()
                                } else {
                                    // A null or empty body also ends paging, so no further page is
                                    // requested after it.
                                    isLastPage = true
                                }

                                showHideNoRecord()
                            }
                        }
                    }
                })
            }
            catch (e:Exception){
                // Building or queuing the call failed, so no callback will run; the indicator
                // shown above is hidden here.
                e.printStackTrace()
                if (isFirstCall) {
                    showHideDialogChild(false)
                } else {
                    val loadMoreProgressBar =
                        view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                    loadMoreProgressBar?.visibility = View.GONE
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

}
