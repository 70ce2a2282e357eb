package com.calreria.mmcreceipt.activities.ui.account_setting

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapterGenric
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetCompanyByBusinessId
import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment for account settings that loads the ZarMoney business list and checks whether a
 * FreshBooks business already has a company before selecting it.
 */
class AccountSettingFragment : Fragment(), View.OnClickListener {

    private lateinit var rootView : View

    //Integration with Freshbooks
    private var freshBooksBusinessesResponseAL = ArrayList<FreshBooksBusinessMembersResponse>()
    /**
     * Index of the chosen business, where -1 means none is chosen. Callbacks below read it later
     * to index freshBooksBusinessesResponseAL, so it must still point at the business being looked
     * up.
     */
    private var selectedBusinessPosition: Int = -1

    // Migration variables
    private lateinit var zarMoneyBusinessAdapter: BusinessListRVAdapterGenric<ZarMoneyBusniessMembersResponse>
    private var zarMoneyBusniessMembersResponseAL = ArrayList<ZarMoneyBusniessMembersResponse>()
    private lateinit var businessRV: RecyclerView

    /** Get Zar Money business members*/
    private fun getZarMoneyBusinessMembers() {

        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // Members are fetched for the company id stored under "prefKeyUserCompanyId".
                val selectedBusinessId: Int =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val callInfo: Call<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>> = ApiConnection.getZarMoneyBusinessMembers(selectedBusinessId)

                DialogUtil.showProgress(requireActivity())
                callInfo.enqueue(object : Callback<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>>
                    ) {
                        println("MMC Receipt getFreshBooksBusinessMembers success ${Gson().toJson(response.body())}/n${response.body()}")
                        // Progress is hidden before any branching so every outcome, including the
                        // error paths, dismisses it.
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val migrationBusinessMembers = response.body()
                            // HTTP 200 alone is not enough: the body must also report success ==
                            // true and statuscode 200, otherwise a toast is shown and the
                            // integration options come back.
                            if (migrationBusinessMembers?.success == true && migrationBusinessMembers.statuscode == 200) {
                                val getZarMoneyBusinessMembersList = migrationBusinessMembers.data
                                zarMoneyBusniessMembersResponseAL.clear()
                                // Reset before scanning so a position from an earlier list cannot
                                // survive a reload that has no selected member.
                                selectedBusinessPosition = -1
                                if (getZarMoneyBusinessMembersList!=null &&
                                    getZarMoneyBusinessMembersList.size > 0) {

                                    // The list is sorted by name before the scan, so the position
                                    // found below is an index into the sorted order.
                                    zarMoneyBusniessMembersResponseAL.addAll(getZarMoneyBusinessMembersList.sortedWith(compareBy { it.name }))

                                    // The first member whose isSelected is true wins, and null
                                    // counts as not selected. If none match, the adapter gets -1.
                                    for (i in zarMoneyBusniessMembersResponseAL) {
                                        if (i.isSelected == true) {
                                            selectedBusinessPosition = zarMoneyBusniessMembersResponseAL.indexOf(i)
                                            break
                                        }
                                    }
                                    // The position is handed over before notifyDataSetChanged so
                                    // the rebind draws the highlight.
                                    zarMoneyBusinessAdapter.setSelectedBusinessPosition(selectedBusinessPosition)
                                    zarMoneyBusinessAdapter.notifyDataSetChanged()

                                    /** Migration Authorized layout*/
                                    rootView.findViewById<LinearLayout>(R.id.authLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility=View.VISIBLE
                                    rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility=View.GONE

                                    businessRV.visibility=View.VISIBLE
                                } else {
                                    // A null or empty member list shows the integration options
                                    // without a toast.
                                    showIntegrationOption()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getString(R.string.accounting_no_company_error_message)
                                )
                                showIntegrationOption()
                            }
                        } else {
                            // Non-200 responses restore the integration options without a message.
                            showIntegrationOption()
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>>,
                        t: Throwable
                    ) {

                        // On failure the options are restored first and then the error dialog is
                        // shown.
                        DialogUtil.hideProgress(requireActivity())
                        showIntegrationOption()
                        println("MMC Receipt getFreshBooksBusinessMembers error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                // This only catches exceptions raised while building or enqueuing the call.
                // Callback code runs later, outside this try.
                e.printStackTrace()
            }
        } else {
            // When offline no request is made and no progress is shown.
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /** Get FreshBooks MMC Company By BusinessId*/
    private fun getFreshBooksMMCCompanyByBusinessId(freshBookSelectedBusinessMembersResponse: FreshBooksBusinessMembersResponse) {

        if (NetworkUtil.isOnline(requireContext())) {
            try {

                // The lookup uses the passed business's id, but selection below uses
                // selectedBusinessPosition, so both must refer to the same business.
                val callInfo: Call<MutableList<GetCompanyByBusinessId>> = ApiConnection.getCompanyByBusinessId(freshBookSelectedBusinessMembersResponse.id)

                DialogUtil.showProgress(requireActivity())
                callInfo.enqueue(object : Callback<MutableList<GetCompanyByBusinessId>> {
                    override fun onResponse(
                        call: Call<MutableList<GetCompanyByBusinessId>>,
                        response: Response<MutableList<GetCompanyByBusinessId>>
                    ) {
                        println("MMC Receipt getCompanyByBusinessId success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        // Non-200 responses only dismiss the progress, with no dialog.
                        if (response.code() == 200) {
                            val getCompanyByBusinessIdResponse = response.body()
                            // Only an empty list asks for confirmation. A null body gives null
                            // here, not 0, so it takes the direct-selection branch.
                            if (getCompanyByBusinessIdResponse?.size == 0) {

                                // No company exists for this business yet, so ask before selecting it
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    String.format(requireContext().getString(R.string.freshbooks_owner_company_confirmation), freshBooksBusinessesResponseAL?.get(selectedBusinessPosition)?.name),
                                    requireContext().getString(R.string.ok),
                                    requireContext().getString(R.string.cancel),
                                    object : DialogUtil.OnAlertOptionSelection {

                                        override fun onNegativeButtonPressed() {
                                            // Cancelling clears the selection.
                                            selectedBusinessPosition = -1
                                        }

                                        override fun onPositiveButtonPressed() {
                                            try {
                                                selectFreshBooksBusiness(freshBooksBusinessesResponseAL?.get(selectedBusinessPosition))
                                            } catch (e: NullPointerException) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                )
                            } else {
                                selectFreshBooksBusiness(freshBooksBusinessesResponseAL?.get(selectedBusinessPosition))
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<MutableList<GetCompanyByBusinessId>>,
                        t: Throwable
                    ) {

                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getCompanyByBusinessId error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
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

    companion object
}
