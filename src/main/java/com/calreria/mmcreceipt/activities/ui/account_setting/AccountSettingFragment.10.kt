package com.calreria.mmcreceipt.activities.ui.account_setting

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ChangeBookModel
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.model.QBOConnectDisConnectRes
import com.calreria.mmcreceipt.model.ReckonBooksResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountSettingFragment : Fragment(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var businessRV: RecyclerView

    companion object

    /*
    *
    * RECKON CONNECT DISCONNECT API CALL
    * */
    fun connectDisconnectWithRECKON() {
        // When offline no request is made, no progress is shown, and a no-network dialog is shown
        // instead.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val removeAccountingAccess = ApiConnection.disconnectWithRECKON(
                    AppSharedPref.getIntPreferences(
                        requireContext(), "prefKeyUserCompanyId"
                    )
                )

                // Progress is shown only after the call is built. If building throws, the catch
                // prints the stack trace and there is no spinner to hide.
                DialogUtil.showProgress(requireActivity())
                removeAccountingAccess.enqueue(object :
                    Callback<FreshBooksGenricResponse<QBOConnectDisConnectRes>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        response: Response<FreshBooksGenricResponse<QBOConnectDisConnectRes>>
                    ) {
                        println(
                            "MMC Receipt connectDisconnectWithReckon success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body().toString()
                        )
                        // Progress is hidden before any status check so the spinner is dismissed
                        // for every response code.
                        DialogUtil.hideProgress(requireActivity())
                        // Non-200 responses end here with the progress hidden but no message shown
                        // and no UI change.
                        if (response.code() == 200) {
                            val res = response.body()
                            if (res?.success == true) {
                                // The stored flag follows the server's reported state, not the
                                // action requested. Null data stores false.
                                if (res?.data?.isIntegrationSoftwareConnected == true) {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsIntegrationSoftwareConnected",
                                        true
                                    )
                                } else {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsIntegrationSoftwareConnected",
                                        false
                                    )
                                }
                                // The UI redraw reads the flag back from preferences, so it must
                                // run after the write above.
                                setReckonConnectDisConnectUI()
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    res?.message
                                )
                                // On a reported failure the server's message is shown and the
                                // integration options are offered again.
                                showIntegrationOption()
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        t: Throwable
                    ) {
                        // A transport failure gets the same recovery as a reported failure, plus a
                        // generic error dialog.
                        DialogUtil.hideProgress(requireActivity())
                        showIntegrationOption()
                        println("MMC Receipt connectDisconnectWithQBO error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })


            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Both branches fetch the books, show the list and set the same color. Only the button label
     * depends on the stored flag.
     */
    private fun setReckonConnectDisConnectUI() {
        val isReckonConnected = AppSharedPref.getBooleanPreferences(
            requireContext(),
            "prefKeyIsIntegrationSoftwareConnected"
        )
        if (isReckonConnected){
            getReckonMultipleBooks()
            rootView.findViewById<Button>(R.id.reckonConDisConIv).text =
                getString(R.string.disconnect_from_reckon)
            rootView.findViewById<Button>(R.id.reckonConDisConIv).setBackgroundColor(
                rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(R.color.colorOrangePrimary))
            businessRV.visibility=View.VISIBLE
        }
        else {
            getReckonMultipleBooks()
            rootView.findViewById<Button>(R.id.reckonConDisConIv).text =
                getString(R.string.connect_from_reckon)
            rootView.findViewById<Button>(R.id.reckonConDisConIv).setBackgroundColor(
                rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(R.color.colorOrangePrimary))
            businessRV.visibility=View.VISIBLE

        }
    }

    /*
* RECKON BOOK CHANGE API CALL
* */
    fun getReckonChangeBooks(
        qBOChangeBook: ReckonBooksResponse
    ) {
        // Same offline rule as the connect call: the request is never built without a network.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // Only the selected book's id is sent, as accountId. Other fields of the model are
                // left at their defaults.
                val changeFreshBookREQ = ChangeBookModel()
                changeFreshBookREQ.accountId = qBOChangeBook.bookId
                val getUserDetailsByEmailId =
                    ApiConnection.getReckonChangeBooks(changeFreshBookREQ)

                // The spinner covers the change-book request and is hidden in both callbacks.
                DialogUtil.showProgress(requireActivity())
                getUserDetailsByEmailId.enqueue(object :
                    Callback<List<GetCompanyDetailsByEmailIdResponse>> {
                    override fun onResponse(
                        call: Call<List<GetCompanyDetailsByEmailIdResponse>>,
                        response: Response<List<GetCompanyDetailsByEmailIdResponse>>
                    ) {
                        println("MMC Receipt ReckonChangeBook " + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {

                            // Only the first list entry's isActive is checked. A null body makes
                            // the check null rather than false, so null goes on to
                            // saveUserDetailsAndGo1.
                            if (response.body()?.get(0)?.isActive == false) {

                                DialogUtil.showOkButtonDialog(
                                    requireActivity(),
                                    "",
                                    getString(R.string.usertype_inactive_by_owner)
                                )
                            } else {
                                saveUserDetailsAndGo1(response.body())
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<List<GetCompanyDetailsByEmailIdResponse>>, t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getUserDetailsByEmailId error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireActivity(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })


            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireActivity(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        } // ELSE ENDS
    }


}
