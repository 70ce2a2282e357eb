/*
 * Shows a list of invited clients fetched from the server, with a switch that selects which set
 * the request asks for and a search box that filters the loaded rows. onCreateView inflates the
 * layout, and initFragView wires the views, the adapter and the listeners, then loads once using
 * the switch's current state. Each load clears and refills memberListAL, which was handed to the
 * adapter at construction, and then notifies the adapter; the empty-state view is chosen from that
 * list's size. Search text passes through searchStartClear to the adapter's filter, and isSearchOn
 * records whether a filter was applied so that clearing resets it only once.
 */
package com.calreria.mmcreceipt.activities.ui.client_list

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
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
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.ClientlistAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.InviteclientlistRequest
import com.calreria.mmcreceipt.model.InviteclientrequestResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.KeyboardUtils
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClientlistFragment : Fragment() {
    private lateinit var memberListAdapter: ClientlistAdapter
    /**
     * Backing list given to the adapter; it is cleared and refilled in place rather than
     * reassigned, and showHideNoMember reads its size.
     */
    private var memberListAL = ArrayList<InviteclientrequestResponse>()
    private var client_list_rv: RecyclerView? = null
    private lateinit var membersRV:RecyclerView
    private lateinit var noMemberRL:RelativeLayout
    private var mSearchView: SearchView? = null
    private lateinit var is_switch: SwitchCompat
    /**
     * Set on each switch click, but getMemberList is driven by the switch state directly, not by
     * this field.
     */
    private var isChecked = false
    private lateinit var edtSearch: EditText
    private lateinit var ivSearch: ImageView
    private lateinit var ivSearchClose: ImageView
    /**
     * True after onSearch applies a filter; clearSearch checks it so the filter is reset only when
     * one is active.
     */
    private var isSearchOn = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.client_list_menu_icon, menu)
        super.onCreateOptionsMenu(menu, inflater)

        // The invite item is made visible here only for partner-practice accounts; otherwise it
        // keeps the visibility set in the menu resource.
        if (AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsPartnerPracticeAccount")) {
            menu.findItem(R.id.item_add_client_invite).isVisible=true
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.item_add_client_invite -> {
                // Passes the client-list title string under the gotoFragment key to the add-client
                // destination.
                findNavController().navigate(
                    R.id.action_nav_frag_client_to_nav_frag_addClient,
                    bundleOf("gotoFragment" to getString(R.string.menu_client_list))
                )

            }
        }
        // Returns the superclass result even after navigating, rather than returning true for the
        // handled item.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_clientlist, container, false)
        initFragView(root)
        return root

    }


    private fun initFragView(rootView: View) {
        membersRV = rootView.findViewById(R.id.members_rv)
        noMemberRL = rootView.findViewById(R.id.no_member_rl)
        is_switch = rootView.findViewById(R.id.is_switch)

        // The activity toolbar's title depends on the account type: client list for
        // partner-practice accounts, invite accountant otherwise; the safe call allows for a
        // missing toolbar.
        if (AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsPartnerPracticeAccount")) {

            val toolbar = requireActivity().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)

            toolbar?.setTitle(getString(R.string.menu_client_list))
        }else{

            val toolbar = requireActivity().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)

            toolbar?.setTitle(getString(R.string.menu_invite_accountant))

        }

        // The adapter must exist before getMemberList runs, because the response callback notifies
        // it.
        memberListAdapter =
            ClientlistAdapter(requireContext(), memberListAL)
        membersRV.adapter=memberListAdapter

        // The first load uses the switch state from the inflated layout, so checked sends
        // IsDeletedByAccountant = true.
        if (is_switch.isChecked == true) {
            getMemberList(true)
        } else {
            getMemberList(false)
        }

        // A click listener rather than a checked-change listener, so only taps reload; every tap
        // sends a new request, even while an earlier one is pending.
        is_switch.setOnClickListener(View.OnClickListener {
            if (is_switch.isChecked == true) {
                isChecked = true

                getMemberList(true)
            } else {
                isChecked = false

                getMemberList(false)

            }
        })

        edtSearch = rootView!!.findViewById(R.id.edt_search)
        ivSearch = rootView!!.findViewById(R.id.iv_search)
        ivSearchClose = rootView!!.findViewById(R.id.iv_search_close)


        // Every edit re-runs the search: non-blank text filters by the full untrimmed text, while
        // blank or whitespace-only text clears the filter. For example, typing "a" filters by "a",
        // and deleting back to " " resets the list.
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val isEmpty = TextUtils.isEmpty(s.toString().trim())
                if (isEmpty) {
                    ivSearch.visibility = View.VISIBLE
                    ivSearchClose.visibility = View.GONE
                    searchStartClear(true)

                } else {
                    ivSearch.visibility = View.GONE
                    ivSearchClose.visibility = View.VISIBLE
                    searchStartClear(false)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Search or Done on the keyboard. Only completely empty text triggers the toast, because
        // the trimmed check is nested inside the untrimmed one, so whitespace-only text goes on to
        // filter. The listener returns true for every action, so all editor actions are consumed.
        edtSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                if (TextUtils.isEmpty(edtSearch.text.toString())) {
                    if (TextUtils.isEmpty(edtSearch.text.toString().trim { it <= ' ' })) {
                        ProjectUtils.showToast(
                            requireActivity(),
                            getString(R.string.error_empty_search)
                        )
                        return@OnEditorActionListener true
                    }
                }
                KeyboardUtils.hideKeyboard(this)
                ivSearch.visibility = View.GONE
                ivSearchClose.visibility = View.VISIBLE
                searchStartClear(false)
                return@OnEditorActionListener true
            }
            true
        })
        // setText("") also fires onTextChanged, which already calls searchStartClear(true); the
        // explicit call then finds isSearchOn false and does not reset the filter a second time.
        ivSearchClose.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            edtSearch.setText("")
            edtSearch.clearFocus()
            searchStartClear(true)
        }

        // Applies the same empty-text rule as the keyboard action before filtering by the current
        // text.
        ivSearch.setOnClickListener {
            if (TextUtils.isEmpty(edtSearch.text.toString())) {
                if (TextUtils.isEmpty(edtSearch.text.toString().trim { it <= ' ' })) {
                    ProjectUtils.showToast(requireActivity(), getString(R.string.error_empty_search))
                    return@setOnClickListener
                }
            }
            KeyboardUtils.hideKeyboard(this)
            ivSearch.visibility = View.GONE
            ivSearchClose.visibility = View.VISIBLE
            searchStartClear(false)
        }

    }

    /**
     * Switches between the list and the empty-state layout based on whether memberListAL is empty.
     * It is called only after a 200 response, so until then both views keep their layout
     * visibility.
     */
    private fun showHideNoMember() {

        if (memberListAL.isEmpty()) {
            membersRV.visibility=View.GONE
            noMemberRL.visibility=View.VISIBLE
        }else{
            membersRV.visibility=View.VISIBLE
            noMemberRL.visibility=View.GONE
        }

    }


    /**
     * flag is sent as IsDeletedByAccountant, and the accountant id is the stored company id sent
     * as a string. When offline, a dialog is shown and no request is made.
     */
    private fun getMemberList(flag: Boolean) {


        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val accountantId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val inviteclientsRequest =  InviteclientlistRequest()

                inviteclientsRequest!!.AccountantId=accountantId.toString()
                inviteclientsRequest!!.IsDeletedByAccountant=flag
                val call =
                    ApiConnection.getClientsList(inviteclientsRequest)

                // The progress dialog is shown only after the call is built, so an exception while
                // building it leaves no dialog open.
                DialogUtil.showProgress(requireActivity())


                call.enqueue(object : Callback<FreshBooksGenricResponse<List<InviteclientrequestResponse>>> {

                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<InviteclientrequestResponse>>>, response: Response<FreshBooksGenricResponse<List<InviteclientrequestResponse>>>) {

                        println("MMC Receipt GetUserByCreatedByResponse success " + response.body())
                        // The dialog is hidden before the isAdded check so it is dismissed even if
                        // the fragment has detached; activity may be null by then.
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return

                        // Only HTTP 200 updates the list; any other code keeps the previous rows
                        // and shows no message. A null data field leaves the list empty.
                        if (response.code() == 200) {

                            // Clearing first keeps rows from piling up when the switch is toggled
                            // several times.
                            memberListAL.clear()

                            response.body()!!.data?.let { memberListAL.addAll(it) }


                            memberListAdapter.notifyDataSetChanged()
                            showHideNoMember()

                        }


                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<InviteclientrequestResponse>>>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        println("MMC Receipt GetUserByCreatedByResponse error " + t.message)
                        // After detaching, requireContext would throw, so the error dialog is
                        // skipped.
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))


                    }
                })

            } catch (e: Exception) {
                // Exceptions while building or enqueuing the request are only printed; no dialog
                // is shown to the user.
                e.printStackTrace()

            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title) , getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * true hides the keyboard, restores the search icon and drops any active filter; false filters
     * by the current text exactly as typed.
     */
    private fun searchStartClear(isSearchClear: Boolean) {

        if (isSearchClear) {

            KeyboardUtils.hideKeyboard(this)
            ivSearchClose.visibility = View.GONE
            ivSearch.visibility = View.VISIBLE
            clearSearch()
        } else {
            onSearch(edtSearch!!.text.toString())
        }

    }

    /**
     * Marks the search as active and passes the text to the adapter's Filter, which runs the
     * filtering asynchronously.
     */
    fun onSearch(searchVal: String) {
        isSearchOn = true
        Log.e("FaqFragment", searchVal)

        (memberListAdapter!!.filter)?.filter(searchVal)


    }

    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        if (isSearchOn) {
            isSearchOn = false

            // An empty constraint resets the adapter's filter.
            memberListAdapter.filter?.filter("")


        }

    }


}
