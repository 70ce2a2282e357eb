/*
 * Shows the company's members in a searchable list and lets the user change a member's role from
 * it. The view setup builds the adapter over a shared list and starts a network load. That load
 * replaces the list sorted by name and then toggles the empty-state layout. The search field and
 * its two icons drive the adapter's filter. A role change chosen in the adapter's dialog is sent
 * to the server, and on success the dialog closes and the list is reloaded.
 */
package com.calreria.mmcreceipt.activities.ui.member_list

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.MemberListRVAdapter
import com.calreria.mmcreceipt.adpter.OnRoleItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.GetUserByCreatedByResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.KeyboardUtils
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberListFragment : Fragment(), OnRoleItemClickListener {

    private lateinit var membersRV: RecyclerView
    /**
     * The adapter is given this same list instance, so clearing and refilling it here changes what
     * the adapter shows once it is notified.
     */
    private val memberListAL = ArrayList<GetUserByCreatedByResponse>()
    private lateinit var memberListAdapter: MemberListRVAdapter
    /**
     * Tracks whether a filter is applied, so clearSearch only resets the filter when one was set.
     */
    private var isSearchOn: Boolean = false
    private var mSearchView: SearchView? = null
    private lateinit var noMemberRL: RelativeLayout
    private lateinit var edtSearch: EditText
    private lateinit var ivSearch: ImageView
    private lateinit var ivSearchClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the options-menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.member_list_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)

        // Exact, case-sensitive match of the stored user type; only an accountant loses the invite
        // item, and any other value keeps it visible.
        if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
                .equals(UserType.ACCOUNTANT.userType, ignoreCase = false)
        ) {
            val item = menu.findItem(R.id.item_invite_member)
            item.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_invite_member -> {
                // After navigating, the super result is still returned, so the item is not
                // reported as consumed here.
                findNavController().navigate(R.id.action_nav_member_list_to_nav_invite_members)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Shared by the text watcher, the editor action and both icons: true hides the keyboard,
     * restores the search icon and drops the filter; false filters by the field's current text.
     */
    private fun searchStartClear(isSearchClear: Boolean) {
        if (isSearchClear) {
            KeyboardUtils.hideKeyboard(this)
            ivSearchClose.visibility = View.GONE
            ivSearch.visibility = View.VISIBLE
            clearSearch()
        } else {
            onSearch(edtSearch.text.toString())
        }
    }

    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        // Repeated clears, such as one per keystroke while the field stays blank, do nothing until
        // a search has been applied.
        if (isSearchOn) {
            isSearchOn = false
            memberListAdapter.filter?.filter("")
        }
    }

    fun onSearch(searchVal: String) {
        isSearchOn = true
        Log.e("FaqFragment", searchVal)
        // The filter may be null, in which case nothing is filtered, but the search is still
        // marked as on.
        memberListAdapter.filter?.filter(searchVal)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_memberlist, container, false)
        // Runs on every view creation, so each return to this screen triggers a fresh member load.
        initFragView(root)

        return root
    }

    private fun initFragView(root: View) {
        membersRV = root.findViewById(R.id.members_rv)
        noMemberRL = root.findViewById(R.id.no_member_rl)

        memberListAdapter = MemberListRVAdapter(requireContext(), memberListAL,
            object : OnRoleItemClickListener{
                override fun onRoleItemClicked(member: GetUserByCreatedByResponse, dialog: Dialog, roleId: Int?, role: String?) {
                    getInvitedUserByStatusAndCompany(dialog, member.id, roleId, role, member.companyId)
                }
            })
        // The fragment itself becomes the role listener, so role choices arrive in
        // onRoleItemClicked at the bottom of this class.
        memberListAdapter = MemberListRVAdapter(requireContext(), memberListAL,this)
        membersRV.adapter = memberListAdapter

        getMemberList()

        edtSearch = root.findViewById(R.id.edt_search)
        ivSearch = root.findViewById(R.id.iv_search)
        ivSearchClose = root.findViewById(R.id.iv_search_close)

        edtSearch.addTextChangedListener(object : TextWatcher {
            // Runs on each keystroke, so filtering is live. Text that is blank after trimming,
            // such as "  ", clears the search instead of filtering.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    ivSearch.visibility = View.VISIBLE
                    ivSearchClose.visibility = View.GONE
                    searchStartClear(true)
                } else {
                    ivSearch.visibility = View.GONE
                    ivSearchClose.visibility = View.VISIBLE
                    searchStartClear(false)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Search or Done with an empty field shows a toast and stops; any other text hides the
        // keyboard, swaps to the close icon and applies the filter.
        edtSearch.setOnEditorActionListener { textView: TextView, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE
            ) {
                if (!TextUtils.isEmpty(edtSearch.text.toString())) {

                } else if (!TextUtils.isEmpty(edtSearch.text.toString().trim())) {

                } else {
                    ProjectUtils.showToast(requireActivity(), getString(R.string.error_empty_search))
                    return@setOnEditorActionListener true
                }

                KeyboardUtils.hideKeyboard(this)
                ivSearch.visibility = View.GONE
                ivSearchClose.visibility = View.VISIBLE
                searchStartClear(false)
                return@setOnEditorActionListener true
            }
            // Every other IME action is also reported as handled.
            true
        }

        ivSearchClose.setOnClickListener { view: View? ->
            KeyboardUtils.hideKeyboard(this)
            // Clearing the text also fires the watcher's blank branch; the explicit call below
            // then finds the search already off and does nothing more.
            edtSearch.setText("")
            edtSearch.clearFocus()
            searchStartClear(true)
        }

        // Same checks as the Search/Done action, for a tap on the search icon.
        ivSearch.setOnClickListener { view: View? ->
            if (!TextUtils.isEmpty(edtSearch.text.toString())) {

            } else if (!TextUtils.isEmpty(edtSearch.text.toString().trim())) {

            } else {
                ProjectUtils.showToast(requireActivity(), getString(R.string.error_empty_search))
                return@setOnClickListener
            }
            KeyboardUtils.hideKeyboard(this)
            ivSearch.visibility = View.GONE
            ivSearchClose.visibility = View.VISIBLE
            searchStartClear(false)
        }
    }

    /**
     * Call only after memberListAL holds the final data, since the choice rests on its size alone.
     */
    private fun showHideNoMember() {
        if (memberListAL.isEmpty()) {
            membersRV.visibility = View.GONE
            noMemberRL.visibility = View.VISIBLE
        } else {
            membersRV.visibility = View.VISIBLE
            noMemberRL.visibility = View.GONE
        }
    }

    fun getMemberList() {
        // When offline, no request is made and the current list stays as it is.
        if (NetworkUtil.isOnline(requireContext())) {

            val userManagementAPI: Call<ArrayList<GetUserByCreatedByResponse>>?
            try {
                userManagementAPI =
                    ApiConnection.getUsersByCreatedBy(
                        AppSharedPref.getIntPreferences(
                            requireContext(),
                            "prefKeyUserCompanyId"
                        )
                    )

                // The progress dialog is shown before enqueueing and hidden in both callbacks.
                DialogUtil.showProgress(requireActivity())
                userManagementAPI.enqueue(object : Callback<ArrayList<GetUserByCreatedByResponse>> {
                    override fun onResponse(
                        pCall: Call<ArrayList<GetUserByCreatedByResponse>>,
                        pResponse: Response<ArrayList<GetUserByCreatedByResponse>>
                    ) {
                        // The callback may arrive after the fragment has been detached;
                        // requireActivity and requireContext would then throw, so it returns
                        // early.
                        if (!isAdded) return
                        println("MMC Receipt GetUserByCreatedByResponse success ${pResponse.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        // Only HTTP 200 replaces the list; any other code leaves the old list, the
                        // progress state already hidden, and the empty-state view unchanged.
                        if (pResponse.code() == 200) {
                            memberListAL.clear()
                            // A 200 with a null body leaves the list cleared, so showHideNoMember
                            // shows the empty layout.
                            pResponse.body()?.let { it1 ->
                                // Sorted by first name, then last name, case-insensitively
                                memberListAL.addAll(it1.sortedWith(compareBy({ it.firstName?.lowercase() }, { it.lastName?.lowercase() })))
                                memberListAdapter.notifyDataSetChanged()
                            }

                            showHideNoMember()
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<GetUserByCreatedByResponse>>, t: Throwable) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt GetUserByCreatedByResponse error ${t.message}")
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
     * Reads its result only through callbacks: a 200 closes the role dialog and reloads the whole
     * list. Any other code leaves the dialog open with no message.
     */
    private fun getInvitedUserByStatusAndCompany(dialog: Dialog, id: Int?, roleId: Int?, role: String?, companyId: Int?) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                 // String templates turn a null id, roleId, role, companyId or stored email into
                 // the text "null" rather than omitting it.
                 ApiConnection.updateROle(
                    "$id", "$roleId", "$role", "$companyId", "${AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")}"
                ).enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(pCall: Call<BaseResponse>, pResponse: Response<BaseResponse>) {
                        if (!isAdded) return
                        println("MMC Receipt getInvitedUserByStatusAndCompany success ${pResponse.body()}")
                        if (pResponse.code() == 200) {
                            dialog.dismiss()
                            getMemberList()
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        if (!isAdded) return
                        println("MMC Receipt setMemberActiveInactive error ${t.message}")
                        // A request failure shows the no-network title and message, the same as
                        // being offline.
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            context?.getString(R.string.msg_net_not_found_title),
                            context?.getString(R.string.msg_net_not_found_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Exceptions thrown while building or enqueueing the call are only printed, and
                // the dialog stays open.
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                context?.getString(R.string.msg_net_not_found_title),
                context?.getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Called by the adapter with the dialog it opened, which is dismissed only after the server
     * accepts the new role.
     */
    override fun onRoleItemClicked(member: GetUserByCreatedByResponse, dialog: Dialog, roleId: Int?, role: String?) {
        getInvitedUserByStatusAndCompany(dialog, member.id, roleId, role, member.companyId)
    }
}
