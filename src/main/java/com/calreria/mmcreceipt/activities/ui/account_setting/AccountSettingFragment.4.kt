package com.calreria.mmcreceipt.activities.ui.account_setting

import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapterGenric
import com.calreria.mmcreceipt.adpter.OnSubscribeClickListenerGenric
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.UpdateIntegrationDataRequest
import com.calreria.mmcreceipt.model.UpdateIntegrationDataResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Account settings screen. It loads the linked FreshBooks businesses and saves a QuickBooks
 * Desktop connection, with both calls made asynchronously through ApiConnection.
 */
class AccountSettingFragment : Fragment(), View.OnClickListener {

    private lateinit var rootView: View

    companion object {
    }

    private lateinit var freshBooksBusinessAdapter: BusinessListRVAdapterGenric<FreshBooksBusinessMembersResponse>
    private lateinit var businessRV: RecyclerView

    /**
     * This same list instance is handed to the adapter, and the click callbacks read from it, so
     * reloads refill it in place rather than replacing it.
     */
    var freshBooksBusinessesResponseAL =
        ArrayList<FreshBooksBusinessMembersResponse>()

    /**
     * -1 means no business is selected. It is passed to the adapter as-is.
     */
    var selectedBusinessPosition = -1

     //==================================Update Integration API
    private fun updateIntegrationDataC(connectionId:String){
        // When offline, no request is made and only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val updateIntegrationDataRequest=UpdateIntegrationDataRequest()
                updateIntegrationDataRequest.companyId=AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId")
                // This value must match the "prefKeyIntegrationWith" value written after a
                // successful save.
                updateIntegrationDataRequest.integrationWith="QuickBooksDesktop"
                updateIntegrationDataRequest.connectionSecret=connectionId
                updateIntegrationDataRequest.quickBooksConnected=true
                updateIntegrationDataRequest.canPushFreshBooksBill=true
                updateIntegrationDataRequest.selected=true
                updateIntegrationDataRequest.businessId=0
                updateIntegrationDataRequest.integrationSoftwareConnected=false
                updateIntegrationDataRequest.expiresIn=0
                updateIntegrationDataRequest.createdAt=0
                val updateIntegrationDataCall: Call<UpdateIntegrationDataResponse> =
                    ApiConnection.updateIntegrationData(updateIntegrationDataRequest)
                DialogUtil.showProgress(requireActivity())
                // Touches are blocked while the request is in flight. Both callbacks clear the
                // flag, so any new exit path from a callback must clear it too, or the window
                // stays untouchable.
                requireActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
                updateIntegrationDataCall.enqueue(object :
                    Callback<UpdateIntegrationDataResponse> {
                    override fun onFailure(call: Call<UpdateIntegrationDataResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        println("MMC Receipt saveFreshBooksDetails error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }

                    override fun onResponse(
                        call: Call<UpdateIntegrationDataResponse>,
                        response: Response<UpdateIntegrationDataResponse>
                    ) {
                        println("MMC Receipt saveFreshBooksDetails connection success ${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                        // Non-200 codes only hide the progress and unblock the window. No dialog
                        // is shown for them.
                        if (response.code() == 200) {
                            val updateIntegrationDataResponse = response.body()
                            if (updateIntegrationDataResponse?.success == true) {
                                // Preferences are written only when the body reports success and
                                // carries a message.
                                if (updateIntegrationDataResponse.message != null) {

                                    val defaultCurrency: String? =
                                        updateIntegrationDataResponse.dataUpdateResponse.mmcDefaultCurrency
                                    val defaultCurrencySymbol: String? =
                                        updateIntegrationDataResponse.dataUpdateResponse.mmcDefaultCurrencySymbol

                                    val freshBooksUserName: Any? =
                                        updateIntegrationDataResponse.dataUpdateResponse.selectedFreshBooksBusinessName
                                    val connectionSecret: String? =
                                        updateIntegrationDataResponse.dataUpdateResponse.connectionSecret

                                    // A null currency or symbol leaves the previously stored value
                                    // untouched.
                                    defaultCurrency?.let {
                                        AppSharedPref.setStringPreferences(requireContext(), "prefKeyUserCompanyDefaultCurrency", it)
                                    }

                                    defaultCurrencySymbol?.let {
                                        AppSharedPref.setStringPreferences(requireContext(), "prefKeyUserCompanyDefaultSymbol", it)
                                    }
                                    AppSharedPref.setStringPreferences(requireContext(),"prefKeyIntegrationWith","QuickBooksDesktop")
                                     connectionSecret?.let {
                                         AppSharedPref.setStringPreferences(requireContext(), "connectionSecret",it)
                                     }
                                   // The field is typed Any?, so it is stored through toString().
                                   freshBooksUserName?.let {
                                       AppSharedPref.setStringPreferences(requireContext(), "prefKeySelectedFreshBooksBusinessName",freshBooksUserName.toString())
                                   }
                                    AppSharedPref.setBooleanPreferences(requireContext(), "prefKeyIsIntegrationSoftwareConnected", true)

                                }
                            } else {
                                // This branch also runs when the body is null, so the message
                                // passed here can be null.
                                DialogUtil.showOkButtonDialog(requireContext(),"", updateIntegrationDataResponse?.message)
                            }
                        }
                    }
                })
            } catch (e: Exception) {
                // This only catches errors raised while building or enqueueing the call. Errors
                // thrown inside the callbacks happen later and are not caught here.
                e.printStackTrace()
            }

        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    //==================================End update Integration API

    //==================================FreshBooksBusinessMembers API
    private fun getFreshBooksBusinessMembers() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId:Int=AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId")
                val loginType:String=AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserType")
                val emailOrPhone:String=AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserEmail")

                val getFreshBooksBusinessMembersCall: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>> =
                    ApiConnection.getFreshBooksBusinessMembers(companyId,loginType,emailOrPhone)
                DialogUtil.showProgress(requireActivity())
                getFreshBooksBusinessMembersCall.enqueue(object :Callback<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>{
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>, response: Response<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>) {
                        println("MMC Receipt getFreshBooksBusinessMembers success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val freshBooksBusinessMembersResponse=response.body()
                            // Both the success flag and a statuscode of 200 inside the body are
                            // required, on top of the HTTP 200.
                            if (freshBooksBusinessMembersResponse?.success==true && freshBooksBusinessMembersResponse?.statuscode==200) {
                                val freshBooksBusinessMembersResponseAL: List<FreshBooksBusinessMembersResponse>? =freshBooksBusinessMembersResponse?.data
                                // The list and selection are reset before refilling, so a
                                // selection from an earlier load never carries over.
                                freshBooksBusinessesResponseAL.clear()
                                selectedBusinessPosition=-1
                                // A null or empty list falls back to the integration options.
                                if (freshBooksBusinessMembersResponseAL!= null && freshBooksBusinessMembersResponseAL.size>0)
                                {
                                    // compareBy sorts null is_owner values first. The sort is
                                    // stable, so entries keep their server order within each
                                    // is_owner value. All positions used below refer to this
                                    // sorted order.
                                    freshBooksBusinessesResponseAL.addAll(freshBooksBusinessMembersResponseAL.sortedWith(compareBy { it.is_owner }))
                                    freshBooksBusinessesResponseAL?.let {
                                        // The first entry with isSelected == true wins. Later
                                        // selected entries are ignored.
                                        for (freshBooksBusinessMembers in freshBooksBusinessesResponseAL){
                                            if (freshBooksBusinessMembers.isSelected==true){
                                                selectedBusinessPosition=freshBooksBusinessesResponseAL.indexOf(freshBooksBusinessMembers)
                                                break
                                            }
                                        }
                                        try {
                                            // A new adapter is created on every load. The listener
                                            // positions index into the sorted list at the moment
                                            // of the click.
                                            freshBooksBusinessAdapter = BusinessListRVAdapterGenric(requireContext(), freshBooksBusinessesResponseAL,AccountSettingFragment::class.java.name,object : OnSubscribeClickListenerGenric{
                                                override fun onSubscribeClicked(position: Int) {
                                                    // The position is recorded before selectBusiness
                                                    // runs.
                                                    selectedBusinessPosition=position
                                                    selectBusiness(freshBooksBusinessesResponseAL.get(position))
                                                }

                                                override fun onRemoveClicked(position: Int) {
                                                        DialogUtil.showOkCancelDialog(requireContext(),getString(R.string.app_name),getString(R.string.remove_bussiness)
                                                            ,getString(R.string.go_ahead),getString(R.string.dialog_cancel)){
                                                            // Removal runs only after the user confirms. The
                                                            // item is looked up at confirmation time, not when
                                                            // the dialog opens.
                                                            removeBusiness(freshBooksBusinessesResponseAL.get(position))
                                                        }

                                                }
                                            })
                                            businessRV.adapter = freshBooksBusinessAdapter
                                            // Passes -1 when the response marked no business as
                                            // selected.
                                            freshBooksBusinessAdapter.setSelectedBusinessPosition(selectedBusinessPosition)
                                            freshBooksBusinessAdapter.notifyDataSetChanged()
                                        }
                                        catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // Only the FreshBooks panel is shown. Every other provider
                                    // panel and the auth panel are hidden.
                                    rootView.findViewById<LinearLayout>(R.id.authLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility=View.VISIBLE
                                    rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility=View.GONE

                                    businessRV.visibility=View.VISIBLE
                                }
                                else
                                {
                                    showIntegrationOption()
                                }
                            }
                            else
                            {
                                // Shows the server message, then falls back to the integration
                                // options.
                                ProjectUtils.showToast(requireContext(),freshBooksBusinessMembersResponse?.message)
                                showIntegrationOption()
                            }
                        } else {
                           showIntegrationOption()
                        }
                    }

                    // On transport failure the view is reset to the integration options before the
                    // error dialog appears.
                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        showIntegrationOption()
                        println("MMC Receipt getFreshBooksBusinessMembers error ${t.message}")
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
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }
    //==================================End FreshBooksBusinessMembers API

}
