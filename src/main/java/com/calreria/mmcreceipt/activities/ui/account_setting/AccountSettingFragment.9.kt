package com.calreria.mmcreceipt.activities.ui.account_setting

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapterGenric
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.AuthorizeWithXeroRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.QBOConnectDisConnectRes
import com.calreria.mmcreceipt.model.ReckonBooksResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountSettingFragment : Fragment(), View.OnClickListener {

    companion object

    private lateinit var rootView: View

    private lateinit var businessRV: RecyclerView

    private var ReckonBooksResponseAL = ArrayList<ReckonBooksResponse>()
    private lateinit var ReckonBusinessAdapter: BusinessListRVAdapterGenric<ReckonBooksResponse>

    /**
     * -1 means no business is selected.
     */
    var selectedBusinessPosition = -1


    fun disconnectWithXero() {
        // When offline, no request is made and only a dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val qboConnectDisConnectReq = AuthorizeWithXeroRequest()
                qboConnectDisConnectReq.companyId = companyId

                val call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>> =
                    ApiConnection.disconnectWithXero(qboConnectDisConnectReq)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<QBOConnectDisConnectRes>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        response: Response<FreshBooksGenricResponse<QBOConnectDisConnectRes>>
                    ) {
                        System.out.println(
                            "MMC Receipt connectDisconnectWithXero success " + Gson().toJson(response.body()) + "/n" + response.body().toString()
                        )
                        // Progress is hidden before any branching so every response path dismisses
                        // it; onFailure does the same.
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val responseBody = response.body()
                            // HTTP 200 alone is not enough; the body must also report success with
                            // statuscode 200.
                            if (responseBody != null && responseBody.success == true && responseBody.statuscode != null && responseBody.statuscode == 200)
                            {
                                val res = responseBody.data
                                // Anything other than an explicit true, including null data or a
                                // null flag, is stored as disconnected.
                                if (res?.isIntegrationSoftwareConnected == true) {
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
                                // The UI reads the preference just written, so the write must come
                                // first.
                                setXeroConnectDisConnectUI()
                            } else {
                                // With no message from the server, the failure is silent.
                                if(responseBody != null && responseBody.message != null)
                                {
                                    ProjectUtils.showToast(requireContext(), responseBody.message)
                                }
                            }
                        }

                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        // On a network failure the integration choices are shown again.
                        showIntegrationOption()
                        System.out.println("MMC Receipt connectDisconnectWithXero error " + t.message)

                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // This only catches errors raised while building or enqueuing the call; errors
                // inside the callbacks happen later and are not caught here.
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

    /**
     * The icon offers the opposite action: the disconnect icon while connected, the connect icon
     * otherwise. The business list is shown only while connected.
     */
    private fun setXeroConnectDisConnectUI() {
        if (AppSharedPref.getBooleanPreferences(
                requireContext(),
                "prefKeyIsIntegrationSoftwareConnected"
            )
        ) {
            rootView.findViewById<ImageView>(R.id.xeroConDisConIv).setImageResource(R.drawable.ic_disconnect_blue_xero)
            businessRV.visibility = View.VISIBLE
        } else {
            rootView.findViewById<ImageView>(R.id.xeroConDisConIv).setImageResource(R.drawable.ic_connect_blue_xero)
            businessRV.visibility = View.GONE
        }
    }



    private fun getReckonMultipleBooks() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val companyId: Int =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<ReckonBooksResponse>>> =
                    ApiConnection.getReckonMultipleBooks(companyId)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonBooksResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonBooksResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonBooksResponse>>>
                    ) {
                        System.out.println(
                            "MMC Receipt ReckonBook success " + Gson().toJson(response.body()) + "/n" + response.body()
                        )
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val body = response.body()
                            // HTTP 200 alone is not enough; the body's own success flag and
                            // statuscode must also report success.
                            if ( body?.success == true && body?.statuscode != null && body?.statuscode == 200) {
                                val data = body?.data
                                // The list and selection are reset before the empty check, so an
                                // empty or null result leaves no stale books behind.
                                ReckonBooksResponseAL.clear()
                                selectedBusinessPosition = -1
                                if (data != null && data.size > 0) {

                                    val reckonBooksResponseArrayList: ArrayList<ReckonBooksResponse> = ArrayList()
                                    // Sorting by name happens before grouping, and grouping keeps
                                    // the order it receives, so each group stays alphabetical;
                                    // compareBy places books with a null bookName first.
                                    reckonBooksResponseArrayList.addAll(
                                        data.sortedWith(
                                            compareBy { it.bookName }
                                        )

                                    )



                                    //set selected business position  and update adapter
                                    ReckonBooksResponseAL.addAll(getfilterreckonbooks(reckonBooksResponseArrayList))
                                    ReckonBooksResponseAL?.let {
                                        for (business in it) {
                                            if (business.isSelected == true) {
                                                // The selected position is an index into the grouped
                                                // list, not into the server's order; it stays -1
                                                // when no book is marked selected.
                                                selectedBusinessPosition = ReckonBooksResponseAL.indexOf(business)
                                                break
                                            }
                                        }
                                        ReckonBusinessAdapter.setSelectedBusinessPosition(selectedBusinessPosition)
                                        ReckonBusinessAdapter.notifyDataSetChanged()
                                    }

                                    // Only the Reckon panel stays visible; the other integrations'
                                    // panels and the auth prompt are hidden.
                                    rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility = View.VISIBLE


                                    //show business list
                                    businessRV.visibility = View.VISIBLE
                                }
                                else
                                {
                                    showIntegrationOption()
                                }
                            }
                            else
                            {
                                // Any failure reported inside a 200 response is shown as a
                                // no-books message, whatever its cause.
                                ProjectUtils.showToast(requireContext(), getString(R.string.no_books_message))
                             showIntegrationOption()
                            }
                        }
                        else
                        {
                            showIntegrationOption()
                        }

                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonBooksResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        showIntegrationOption()
                        System.out.println("MMC Receipt getFreshBooksBusinessMembers error " + t.message)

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
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    // Orders books as subscribed, then available, then subscribed by another company;
    // the first book of each group is marked to show its group title.
    private fun getfilterreckonbooks(reckonBooksResponselist :  ArrayList<ReckonBooksResponse>): ArrayList<ReckonBooksResponse>
    {
        var reckonBooksResponseByOtherList: ArrayList<ReckonBooksResponse> = ArrayList()
        var reckonBooksResponseAvailableList: ArrayList<ReckonBooksResponse> = ArrayList()
        var reckonBooksResponseUsedList: ArrayList<ReckonBooksResponse> = ArrayList()
        var reckonBooksResponseResultList: ArrayList<ReckonBooksResponse> = ArrayList()

        // A book joins a group only when its flag is exactly true (or, for available, both flags
        // exactly false), so a book with a null flag lands in no group and is left out of the
        // result. A book with both flags true is added to two groups.
        for(result in reckonBooksResponselist)
        {
            if(result.isSubscribedByOtherCompany == true)
            {
                reckonBooksResponseByOtherList.add(result)
            }
            if(result.isSubscribed == true)
            {
                reckonBooksResponseUsedList.add(result)
            }
            if(result.isSubscribed == false && result.isSubscribedByOtherCompany == false)
            {
                reckonBooksResponseAvailableList.add(result)
            }
        }
        try {


            if(reckonBooksResponseUsedList.isNotEmpty() && reckonBooksResponseUsedList.size > 0)
            {
                // This mutates the book objects themselves, so the title flag stays on whatever
                // object is passed in and is not cleared for books that are no longer first.
                reckonBooksResponseUsedList[0].setShowTitled(true)
            }
            if(reckonBooksResponseAvailableList.isNotEmpty() && reckonBooksResponseAvailableList.size > 0)
            {
                reckonBooksResponseAvailableList[0].setShowTitled(true)
            }
            if(reckonBooksResponseByOtherList.isNotEmpty() && reckonBooksResponseByOtherList.size > 0)
            {
                reckonBooksResponseByOtherList[0].setShowTitled(true)
            }

        }
        catch (e : Exception)
        {
            e.printStackTrace()
        }

        // Group order here sets the on-screen order: subscribed, then available, then subscribed
        // by another company.
        reckonBooksResponseResultList.addAll(reckonBooksResponseUsedList)
        reckonBooksResponseResultList.addAll(reckonBooksResponseAvailableList)
        reckonBooksResponseResultList.addAll(reckonBooksResponseByOtherList)
        return reckonBooksResponseResultList
    }
}
