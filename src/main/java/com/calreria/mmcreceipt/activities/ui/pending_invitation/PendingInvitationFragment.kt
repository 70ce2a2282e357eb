/*
 * Lists the pending invitations for the signed-in user and lets them accept, deny or assign
 * companies to one, with every step running as an enqueued Retrofit call that shows a progress
 * dialog and an error dialog on failure. initView picks one of two list queries from the
 * partner-practice preference: by stored email, or by stored company id with status "Pending".
 * Both replace the contents of pendingInviteList, which the adapter shares, and then toggle the
 * empty-state view. Assigning runs as a chain of calls (getAllCompanies, getPendingInviteDetail,
 * the selection dialog, insertInviteDetailPP, sendInviteToUserWithAssignCompany), and companyList,
 * filled at the first step, is read by the later ones.
 */
package com.calreria.mmcreceipt.activities.ui.pending_invitation

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.MultiSelectionAdapter
import com.calreria.mmcreceipt.adpter.PendingInviteAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.model.GetPendingInviteDetailResponse
import com.calreria.mmcreceipt.model.InviteMemberRequest
import com.calreria.mmcreceipt.model.PartnerPracticeGetPendingInviteResponse
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteDetailRequest
import com.calreria.mmcreceipt.model.PartnerPraticeUpdateInviteRequest
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.PasswordUtils
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment passes itself as `this` to PendingInviteAdapter in setUpRecyclerView. Its
 * View.OnClickListener implementation is empty, so only the public methods below do anything when
 * called from outside.
 */
class PendingInvitationFragment : Fragment(), View.OnClickListener {

    /**
     * The adapter holds this same instance, so callbacks must clear and refill it in place rather
     * than reassign it, or the adapter would keep showing the old list.
     */
    private val pendingInviteList: MutableList<PartnerPracticeGetPendingInviteResponse.Data> = ArrayList()
    private var pendingInviteAdapter: PendingInviteAdapter? = null
    /**
     * Holds the result of the last per-item filter in getPendingInviteDetail. It is null until the
     * first detail response and is cleared at the start of each detail request.
     */
    private var pendingInviteDetailFilteredCompanyList: MutableList<GetCompanyDetailsByEmailIdResponse>? = null
    /**
     * The name-sorted companies from the last getAllCompanies response. Both the dialog's done
     * button and sendInviteToUserWithAssignCompany read it, so it has to be loaded before either
     * runs.
     */
    private var companyList: MutableList<GetCompanyDetailsByEmailIdResponse>?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment, and
        // the invite item would not appear.
        setHasOptionsMenu(true)
    }

    /**
     * Assigned in initView during onCreateView, and both views are read by
     * showHideNoPendingInvite. Touching them before the view is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pendingInviteRV: RecyclerView
    private lateinit var noPendingInviteRL: RelativeLayout

    /**
     * Only defers to the superclass, so the item's visibility is set once in onCreateOptionsMenu
     * and not recomputed on each menu refresh.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.inviteaccountant_list_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
        // The invite item is shown only when the account is not a partner practice and the stored
        // user type differs from UserType.OWNER.userType. For example, a non-partner account whose
        // type is the accountant value sees it, while a partner account never does, whatever its
        // type.
        if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsPartnerPracticeAccount")) {
            val menuItem: MenuItem = menu.findItem(R.id.item_invite_member)
            menuItem.isVisible = false
        } else {
            if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType") == UserType.OWNER.userType) {
                val menuItem: MenuItem = menu.findItem(R.id.item_invite_member)
                menuItem.isVisible = false
            } else {
                val menuItem: MenuItem = menu.findItem(R.id.item_invite_member)
                menuItem.isVisible = true
            }
        }
    }
    /**
     * Choosing the invite item navigates to the invite-client destination, but the method still
     * returns the superclass result instead of true, so other handlers may also see the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.item_invite_member) {
            this.findNavController()
                .navigate(R.id.action_nav_pending_invitation_to_nav_invite_client)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_pending_invitation, container, false)
        // initView binds the lateinit views and starts the first fetch, so it must run before the
        // root is returned.
        initView(root)
        return root
    }
    /**
     * The toolbar belongs to the host activity, not this layout, so it is looked up there. A
     * missing toolbar leaves the title unset through the null-safe call.
     */
    private fun initView(root: View) {

        (requireActivity().findViewById(R.id.toolbar) as Toolbar?)?.title =
            requireActivity().resources.getString(R.string.menu_pending_invitation)

        pendingInviteRV = root.findViewById(R.id.pending_invite_rv)
        noPendingInviteRL = root.findViewById(R.id.no_pending_invite_rl)

        // The adapter is attached before the fetch starts, so a fast response can already notify
        // it.
        setUpRecyclerView()
        // Partner-practice accounts query invitations by the user's email; all other accounts
        // query by their company id.
        if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsPartnerPracticeAccount")) {
            getPendingInvite()
        }else{
            getPendingInviteOwnerCase()
        }
    }

    private fun setUpRecyclerView() {
        // The adapter receives the shared list itself, so notifyDataSetChanged after clear and
        // addAll is enough to redraw it.
        pendingInviteAdapter = PendingInviteAdapter(requireContext(), this, pendingInviteList)
        pendingInviteRV.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        pendingInviteRV.adapter = pendingInviteAdapter
    }

    /**
     * An empty list hides the RecyclerView, shows the placeholder and also dismisses the progress
     * dialog. A non-empty list does the reverse without touching the progress dialog.
     */
    private fun showHideNoPendingInvite() {
        if (pendingInviteList.isEmpty() && pendingInviteList.size == 0) {
            DialogUtil.hideProgress(requireActivity())
            pendingInviteRV.visibility = View.GONE
            noPendingInviteRL.visibility = View.VISIBLE
        } else {
            pendingInviteRV.visibility = View.VISIBLE
            noPendingInviteRL.visibility = View.GONE
        }
    }
    /**
     * Fetches the invitations addressed to the stored email. When offline, it only shows a
     * no-network dialog and makes no request. On a 200 response the list is replaced; any other
     * status dismisses the progress dialog but leaves both the list and the empty-state view as
     * they were.
     */
    private fun getPendingInvite() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                //call api
                val email =AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                // The call object is created before the progress dialog appears. If building it
                // throws, the catch below runs and no dialog is left on screen.
                val getResponse = ApiConnection.partnerPraticePendingInvite(email)
                DialogUtil.showProgress(requireActivity())
                getResponse.enqueue(object :
                    Callback<PartnerPracticeGetPendingInviteResponse> {
                    override fun onResponse(
                        call: Call<PartnerPracticeGetPendingInviteResponse>,
                        response: Response<PartnerPracticeGetPendingInviteResponse>
                    ) {
                        println("MMC Receipt getPendingInvite success " + response.body())
                        // Callbacks can arrive after the fragment is detached, when
                        // requireActivity and requireContext would throw, so the response is
                        // dropped at that point. The log line above still runs.
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            // A null body or null data skips the replacement, but
                            // showHideNoPendingInvite still runs on the current contents.
                            response.body()?.data?.let {
                                // Clearing first makes the response replace the old rows rather
                                // than append to them, so a refresh after accepting does not
                                // duplicate entries.
                                pendingInviteList.clear()
                                pendingInviteList.addAll(it)
                                pendingInviteAdapter?.notifyDataSetChanged()
                            }
                            showHideNoPendingInvite()
                        }
                    }

                    override fun onFailure(
                        call: Call<PartnerPracticeGetPendingInviteResponse>,
                        t: Throwable
                    ) {
                        // Same detach guard as in onResponse. It comes before any UI call because
                        // the dialog needs a live context.
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getPendingInvite error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Only exceptions thrown while building or enqueueing the call land here. Network
                // errors arrive through onFailure instead.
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
     * Same flow as getPendingInvite, but the query is keyed by the stored integer company id
     * together with the fixed status "Pending", and it is used for accounts that are not partner
     * practices.
     */
    private fun getPendingInviteOwnerCase() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                //call api
               val companyId= AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val getResponse = ApiConnection.pendingInvitation(companyId,"Pending")
                DialogUtil.showProgress(requireActivity())
                getResponse.enqueue(object :
                    Callback<PartnerPracticeGetPendingInviteResponse> {
                    override fun onResponse(
                        call: Call<PartnerPracticeGetPendingInviteResponse>,
                        response: Response<PartnerPracticeGetPendingInviteResponse>
                    ) {
                        println("MMC Receipt getPendingInvite success " + response.body())
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            response.body()?.data?.let {
                                pendingInviteList.clear()
                                pendingInviteList.addAll(it)
                                pendingInviteAdapter?.notifyDataSetChanged()
                            }
                            showHideNoPendingInvite()
                        }
                    }

                    override fun onFailure(
                        call: Call<PartnerPracticeGetPendingInviteResponse>,
                        t: Throwable
                    ) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getPendingInvite error " + t.message)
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
    /**
     * Marks the invitation as accepted with one update request carrying its id, status "Accepted"
     * and isAccepted true. On a 200 response, a partner-practice account also sends an accountant
     * invite via sendInviteToUser; then a success toast is shown and the list is reloaded.
     */
    fun acceptInvite(invite: PartnerPracticeGetPendingInviteResponse.Data) {
     if (NetworkUtil.isOnline(requireContext())) {
            try {
                val request = PartnerPraticeUpdateInviteRequest()
                request.id=invite.id
                request.status="Accepted"
                request.isAccepted=true
                //call api
                val getResponse = ApiConnection.partnerPraticeUpdateInvite(request)
                DialogUtil.showProgress(requireActivity())
                getResponse.enqueue(object :
                    Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt getPendingInvite success " + response.body())
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsPartnerPracticeAccount")){
                                // sendInviteToUser is enqueued without waiting, so its response
                                // and the list reload that follows can complete in either order.
                                sendInviteToUser(invite)
                            }
                            ProjectUtils.showToast(
                                requireContext(),
                                getString(R.string.invitation_accepted_success)
                            )
                            getPendingInvite()
                        }
                    }
                    override fun onFailure(
                        call: Call<BaseResponse>,
                        t: Throwable
                    ) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getPendingInvite error " + t.message)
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

     /**
      * Removes the invitation by its id with a single delete call. On a 200 response it shows a
      * toast and reloads the list; other statuses only dismiss the progress dialog.
      */
     fun denyInvite(invite: PartnerPracticeGetPendingInviteResponse.Data) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                //call api
                val getResponse = ApiConnection.partnerPraticeDeleteInvite(invite.id)
                DialogUtil.showProgress(requireActivity())
                getResponse.enqueue(object :
                    Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt getPendingInvite success " + response.body())
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            ProjectUtils.showToast(
                                requireContext(),
                                getString(R.string.invitation_denied_success)
                            )
                            getPendingInvite()
                        }
                    }

                    override fun onFailure(
                        call: Call<BaseResponse>,
                        t: Throwable
                    ) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getPendingInvite error " + t.message)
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

    /**
     * Builds one InviteMemberRequest from the invitation's company name and id plus the current
     * user's stored first name, last name and email. The role is ACCOUNTANT and the password is
     * freshly generated on every call.
     */
    private fun sendInviteToUser(invite: PartnerPracticeGetPendingInviteResponse.Data) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val inviteMemberRequestList = ArrayList<InviteMemberRequest>()
                inviteMemberRequestList.clear()
                val inviteMemberRequest = InviteMemberRequest()
                inviteMemberRequest.company = invite.company
                inviteMemberRequest.companyId = invite.companyId
                inviteMemberRequest.firstName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserFirstName")
                inviteMemberRequest.lastName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserLastName")
                inviteMemberRequest.emailId = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                inviteMemberRequest.role = UserType.ACCOUNTANT.userType
                inviteMemberRequest.roleId = UserType.ACCOUNTANT.userId.toString()
                // A new password is generated for each request, so two accepts of the same
                // invitation send two different passwords.
                inviteMemberRequest.password = PasswordUtils.generatePassword()
                inviteMemberRequest.createdBy = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                inviteMemberRequest.assignTo = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                inviteMemberRequest.tag= AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                inviteMemberRequestList.add(inviteMemberRequest)

                // call api
                val getResponse = ApiConnection.inviteMember(inviteMemberRequest)
                // No progress dialog is shown for this call. A successful invite is silent;
                // feedback appears only when something goes wrong.
                getResponse.enqueue(object : Callback<SignupLoginResponse?> {
                    override fun onResponse(call: Call<SignupLoginResponse?>, response: Response<SignupLoginResponse?>) {
                        println("MMC Receipt InviteMember success " + response.code())
                        if (response.code() == 200) {
                            // A 200 response whose body is null or whose success flag is not true
                            // shows the server message in a dialog with an empty title.
                            if (response.body()?.success != true) {
                                DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<SignupLoginResponse?>, t: Throwable) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt InviteMember error " + t.message)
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

    /**
     * Public entry point for assigning companies to an invitation; it only starts the chain at
     * getAllCompanies.
     */
    fun assignCompany(invite: PartnerPracticeGetPendingInviteResponse.Data) {
      getAllCompanies(invite)
    }
    /**
     * Loads every company linked to the stored email, sorts them and stores them in companyList.
     * The detail step and the dialog run only when at least one company comes back; an empty
     * result just closes the progress dialog.
     */
    private fun getAllCompanies(invite: PartnerPracticeGetPendingInviteResponse.Data) {
        // invoke api to get all companies
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val email =AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString()
                val getResponse = ApiConnection.getCompanyDetailsByEmailId(email)
                DialogUtil.showProgress(requireActivity())
                getResponse.enqueue(object : Callback<List<GetCompanyDetailsByEmailIdResponse>?> {
                    override fun onResponse(call: Call<List<GetCompanyDetailsByEmailIdResponse>?>, response: Response<List<GetCompanyDetailsByEmailIdResponse>?>) {
                        // Logs the body both as Gson JSON and through its toString.
                        println("MMC Receipt changeCompany success " + Gson().toJson(response.body())+"/n"+response.body())
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            // Sorting uses the lowercased name, so case does not matter. Null
                            // names compare lowest and come first: for example, "beta", "Alpha"
                            // and a null name sort to null, "Alpha", "beta".
                            val companyListData= response.body()?.sortedBy { it.name?.lowercase() }
                            companyList=companyListData as MutableList<GetCompanyDetailsByEmailIdResponse>
                            if(companyList!!.isNotEmpty()){
                                // companyList itself is passed on, so the isChecked flags set
                                // later are written onto the same objects that companyList and the
                                // done-button check read.
                                getPendingInviteDetail(invite,companyList!!)
                            }
                        }
                    }
                    override fun onFailure(call: Call<List<GetCompanyDetailsByEmailIdResponse>?>, t: Throwable) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt changeCompany error " + t.message)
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
    /**
     * Fetches which companies are already linked to this invitation, marks the matching entries in
     * companyListData as checked, and opens a multi-select dialog over all of them. Pressing done
     * either saves the selection or explains why nothing was saved.
     */
    private fun getPendingInviteDetail(
        invite: PartnerPracticeGetPendingInviteResponse.Data,
        companyListData: MutableList<GetCompanyDetailsByEmailIdResponse>
    ) {
        // Clears the previous filter result before the new request, so stale matches from an
        // earlier invitation are not reused.
        pendingInviteDetailFilteredCompanyList?.clear()
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                //call api
                val getResponse = ApiConnection.partnerPraticeGetPendingInviteDetail(invite.id)
                DialogUtil.showProgress(requireActivity())
                getResponse.enqueue(object :
                    Callback<GetPendingInviteDetailResponse> {
                    override fun onResponse(
                        call: Call<GetPendingInviteDetailResponse>,
                        response: Response<GetPendingInviteDetailResponse>
                    ) {
                        println("MMC Receipt getPendingInviteDetail success " + response.body())
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val inviteDetialData=response.body()
                            // mark the companies already linked to this invite as checked
                            inviteDetialData?.data?.forEach { dataItem ->
                                pendingInviteDetailFilteredCompanyList= companyListData.filter { it.id == dataItem?.companyId } as MutableList<GetCompanyDetailsByEmailIdResponse>
                                if (pendingInviteDetailFilteredCompanyList!!.isNotEmpty()){
                                     companyListData.find { it.id==pendingInviteDetailFilteredCompanyList!![0].id }?.isChecked = true
                                }
                            }
                            //show select company popup
                            if (companyListData.size > 0) {
                                // A plain Dialog with the device-default light alert theme is
                                // used, not a bottom sheet, despite the variable name.
                                val bottomSheets = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                                bottomSheets.setTitle(getString(R.string.menu_choose_company))
                                bottomSheets.setContentView(R.layout.layout_select_business)
                                val rvBadges: RecyclerView = bottomSheets.findViewById(R.id.business_members_rv)
                                val prefixAdapter = MultiSelectionAdapter(requireContext(), companyListData)
                                rvBadges.adapter = prefixAdapter
                                rvBadges.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                val btnDone: TextView = bottomSheets.findViewById(R.id.btn_done)
                                // Back press can cancel the dialog, but touching outside it
                                // cannot, so the user has to press done or back.
                                bottomSheets.setCancelable(true)
                                bottomSheets.setCanceledOnTouchOutside(false)
                                bottomSheets.show()
                                // The listener is attached after show, and it only dismisses the
                                // dialog, so cancelling saves nothing.
                                bottomSheets.setOnCancelListener {
                                    bottomSheets.dismiss()
                                }
                                // A non-empty selection from the adapter is saved and the dialog
                                // closes. Otherwise the dialog stays open and a toast explains
                                // why. If every company in companyList is already checked (for
                                // example 3 of 3), the toast says all companies are assigned;
                                // otherwise it asks the user to select one.
                                btnDone.setOnClickListener {
                                    if (prefixAdapter.getSelected().size != 0) {
                                        insertInviteDetailPP(invite,prefixAdapter.getSelected())
                                        bottomSheets.dismiss()
                                    } else {
                                        val checkCompanyCount= companyList?.count{it.isChecked}
                                        if(checkCompanyCount==companyList?.size){
                                            ProjectUtils.showToast(requireContext(), getString(R.string.all_company_assigned))
                                        }else{
                                            ProjectUtils.showToast(requireContext(), getString(R.string.error_select_company))
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<GetPendingInviteDetailResponse>,
                        t: Throwable
                    ) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getPendingInviteDetail error " + t.message)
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

   /**
    * Sends one PartnerPracticeInsertInviteDetailRequest per selected company in a single call,
    * each pairing the company id with the invitation id. For example, companies 5 and 8 for
    * invitation 12 produce the pairs (5, 12) and (8, 12). A 200 response passes the same selection
    * on to sendInviteToUserWithAssignCompany.
    */
   fun insertInviteDetailPP(invite: PartnerPracticeGetPendingInviteResponse.Data, compList: List<GetCompanyDetailsByEmailIdResponse>) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // Built fresh on each call, so selections from earlier dialogs are never resent.
                val inviteMemberRequestList = ArrayList<PartnerPracticeInsertInviteDetailRequest>()
                compList.forEach {
                    val request = PartnerPracticeInsertInviteDetailRequest()
                    request.companyId=it.id
                    request.inviteId=invite.id
                    inviteMemberRequestList.add(request)
                }
                //invoke API
                val getResponse = ApiConnection.partnerPraticeInsertInviteDetail(inviteMemberRequestList)
                DialogUtil.showProgress(requireActivity())
                getResponse.enqueue(object :
                    Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt getPendingInvite success " + response.body())
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        // Non-200 responses end the chain silently after the progress dialog
                        // closes, so no accountant invites are sent.
                        if (response.code() == 200) {
                            sendInviteToUserWithAssignCompany(invite, compList)
                        }
                    }

                    override fun onFailure(
                        call: Call<BaseResponse>,
                        t: Throwable
                    ) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getPendingInvite error " + t.message)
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
    /**
     * Sends one InviteAccountants request per selected company, filling name, email, createdBy,
     * assignTo and tag from the invitation's accountant fields. Each request gets its own
     * generated password.
     */
    private fun sendInviteToUserWithAssignCompany(assign: PartnerPracticeGetPendingInviteResponse.Data, compList: List<GetCompanyDetailsByEmailIdResponse>) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val inviteMemberRequestList = ArrayList<InviteMemberRequest>()
                inviteMemberRequestList.clear()
                compList.forEach {
                    // The company's name and id are taken from the first companyList entry whose
                    // id matches. If no entry matches, company[0] throws, the outer catch swallows
                    // it, and no requests are sent for the remaining companies.
                    val company=companyList?.filter{ com -> com.id==it.id} as MutableList<GetCompanyDetailsByEmailIdResponse>
                    val inviteMemberRequest = InviteMemberRequest()
                    inviteMemberRequest.company = company[0].name
                    inviteMemberRequest.companyId = company[0].id
                    inviteMemberRequest.firstName = assign.fName
                    inviteMemberRequest.lastName = assign.lName
                    inviteMemberRequest.emailId = assign.accountantEmail
                    inviteMemberRequest.role = UserType.ACCOUNTANT.userType
                    inviteMemberRequest.roleId = UserType.ACCOUNTANT.userId.toString()
                    inviteMemberRequest.password = PasswordUtils.generatePassword()
                    inviteMemberRequest.createdBy = assign.accountantEmail
                    inviteMemberRequest.assignTo =  assign.accountantEmail
                    inviteMemberRequest.tag =  assign.accountantEmail
                // call api to invite members
                    val getResponse = ApiConnection.InviteAccountants(inviteMemberRequest)
                    // The requests are enqueued back to back without waiting, so their responses
                    // can arrive in any order. Each one shows its own toast or dialog, and no
                    // progress dialog is involved.
                    getResponse.enqueue(object : Callback<SignupLoginResponse?> {
                        override fun onResponse(call: Call<SignupLoginResponse?>, response: Response<SignupLoginResponse?>) {
                            println("MMC Receipt partnerPraticeInviteAccountants success " + response.code())
                            if (!isAdded) return
                            if (response.code() == 200) {
                                // A success flag of true shows the server message as a toast. A
                                // false flag or a null body shows it in a dialog with an empty
                                // title instead.
                                if (response.body()?.success==true) {
                                    ProjectUtils.showToast(requireContext(), response.body()?.message)
                                } else {
                                    DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                }
                            }
                        }

                        override fun onFailure(call: Call<SignupLoginResponse?>, t: Throwable) {
                            if (!isAdded) return
                            println("MMC Receipt partnerPraticeInviteAccountants error " + t.message)
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                }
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
    /**
     * Empty, so any click delivered through this listener has no effect.
     */
    override fun onClick(v: View?) {
    }
}
