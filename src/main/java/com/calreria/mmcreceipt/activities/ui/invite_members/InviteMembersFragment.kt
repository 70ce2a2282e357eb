/*
 * Lets a user invite a new member by picking a role from a spinner and entering a first name, last
 * name and email, then posting that invite to the server. When the view is built, initView wires
 * two spinners to adapters backed by the fragment's own string lists and then starts getUserRoles,
 * whose callback fills the role list. Spinner callbacks record the chosen positions, and
 * inviteMember reads them to index back into the stored role responses. Each network call shows a
 * progress dialog before it is enqueued and hides it in both Retrofit callbacks. A successful
 * invite clears the form and opens the member list.
 */
package com.calreria.mmcreceipt.activities.ui.invite_members

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.GetUserByRoleResponse
import com.calreria.mmcreceipt.model.InviteMemberRequest
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.model.UserRoleResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.CustomSpinner
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.PasswordUtils
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteMembersFragment : Fragment(), View.OnClickListener {
    /**
     * Display strings for the role spinner; its adapter wraps this list directly, so index i here
     * always matches index i in userRoleResponse once roles are loaded.
     */
    private val roleListAL: MutableList<String> = ArrayList()
    /**
     * Role records from the server in spinner order, read by position when the invite is built; it
     * becomes null if a 200 reply has no body.
     */
    private var userRoleResponse: ArrayList<UserRoleResponse>? = ArrayList()
    /**
     * Index of the chosen role, or -1 when none is chosen; inviteMember refuses to send while it
     * is negative.
     */
    private var selectedRolePosition: Int = -1
    /**
     * Display names ("first last") for the user spinner, kept parallel to userResponse in the same
     * way roleListAL is kept parallel to userRoleResponse.
     */
    private val userListAL: MutableList<String> = ArrayList()
    private var userResponse: ArrayList<GetUserByRoleResponse>? = ArrayList()
    /**
     * Index of the chosen user, or -1 when none is chosen; nothing in inviteMember reads it, and
     * the success path only resets it.
     */
    private var selectedUserPosition: Int = -1
    private lateinit var roleAdapter: ArrayAdapter<String>
    private lateinit var userAdapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu is never called, so the member-list
        // menu item would not show.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_invite_members, container, false)
        // Views are found through the inflated root here, because requireView() only works once
        // onCreateView has returned.
        initView(view)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.invite_members_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The member-list item navigates first and then still returns the base class result rather
     * than true.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.item_member_list -> {
            findNavController().navigate(R.id.action_nav_invite_members_to_nav_member_list)
            super.onOptionsItemSelected(item)
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The adapters must exist before getUserRoles runs, because its callback adds to roleListAL
     * and then calls notifyDataSetChanged on roleAdapter.
     */
    private fun initView(root: View) {
        this.roleAdapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.hint_item,
            this.roleListAL
        )
        // The closed spinner uses hint_item, while the open list uses custom_dropdown_item.
        this.roleAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        val spinnerRole: CustomSpinner = root.findViewById(R.id.role_spinner)
        spinnerRole.adapter = this.roleAdapter

        spinnerRole?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only the position is stored; the role record is looked up again from
                // userRoleResponse when the invite is built.
                selectedRolePosition = position
                // The log reads userRoleResponse at this position, so it relies on the list and
                // the responses staying the same length.
                if (selectedRolePosition > -1) {
                    Log.v(
                        "Selected Role ",
                        "$selectedRolePosition / ${userRoleResponse?.get(selectedRolePosition)}"
                    )
                }
            }

        }

        this.userAdapter = ArrayAdapter(
            requireContext(),
            R.layout.hint_item,
            this.userListAL
        )
        this.userAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        val spinnerUser = root.findViewById<CustomSpinner>(R.id.user_spinner)
        spinnerUser.adapter = this.userAdapter
        spinnerUser?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Same pattern as the role spinner, storing only the index into userResponse.
                selectedUserPosition = position
                if (selectedUserPosition > -1) {
                    Log.v(
                        "Selected Role ",
                        "$selectedUserPosition / ${userResponse?.get(selectedUserPosition)}"
                    )
                }
            }

        }

        root.findViewById<ImageView>(R.id.invite_iv)
            .setOnClickListener(this)

        // Roles are requested every time the view is built, so returning to this screen reloads
        // the role list.
        getUserRoles()
    }

    override fun onClick(v: View?) {
        // Only the invite image is registered with this listener, so every other id is ignored.
        when (v?.id) {
            R.id.invite_iv -> inviteMember()
        }
    }

    /**
     * Checks the form in a fixed order (role, first name, last name, email) and stops at the first
     * failure, so only one error shows at a time. Only after every check passes, and only if the
     * device is online, does it build and send the request.
     */
    private fun inviteMember() {
        try {

            /* Role */
            if (selectedRolePosition < 0) {
                // The role error is drawn by recolouring the spinner's currently shown TextView
                // and replacing its text, since a spinner has no setError; if the spinner has no
                // items, selectedView is null and the cast throws into the outer catch.
                requireView().findViewById<CustomSpinner>(R.id.role_spinner).requestFocus()
                val errorText: TextView =
                    requireView().findViewById<CustomSpinner>(R.id.role_spinner)
                        .selectedView as TextView
                errorText.setTextColor(Color.RED)
                errorText.text = getString(R.string.error_role)

            } /* First Name */
            else if (TextUtils.isEmpty(
                    requireView().findViewById<TextInputEditText>(R.id.firstname_et)
                        .text.toString().trim()
                )
            ) {
                requireView().findViewById<TextInputEditText>(R.id.firstname_et)
                    .requestFocus()
                requireView().findViewById<TextInputEditText>(R.id.firstname_et)
                    .setCursorVisible(true)
                requireView().findViewById<TextInputEditText>(R.id.firstname_et)
                    .setError(getString(R.string.error_first_name))

            } /* Last Name */
            else if (TextUtils.isEmpty(
                    requireView().findViewById<TextInputEditText>(R.id.lastname_et)
                        .text.toString().trim()
                )
            ) {
                requireView().findViewById<TextInputEditText>(R.id.lastname_et)
                    .requestFocus()
                requireView().findViewById<TextInputEditText>(R.id.lastname_et)
                    .setCursorVisible(true)
                requireView().findViewById<TextInputEditText>(R.id.lastname_et)
                    .setError(getString(R.string.error_last_name))

            } /* Email */
            else if (!Patterns.EMAIL_ADDRESS.matcher(
                    requireView().findViewById<TextInputEditText>(R.id.email_et)
                        .text.toString().trim()
                ).matches()
            ) {
                requireView().findViewById<TextInputEditText>(R.id.email_et)
                    .requestFocus()
                requireView().findViewById<TextInputEditText>(R.id.email_et)
                    .setCursorVisible(true)
                requireView().findViewById<TextInputEditText>(R.id.email_et)
                    .setError(getString(R.string.error_invalid_email))

            } /* Other - Network */
            else {
                if (NetworkUtil.isOnline(requireContext())) {
                    try {
                        val inviteMemberRequest = InviteMemberRequest()
                        // Company name and id come from the logged-in user's stored preferences
                        // rather than from the form.
                        inviteMemberRequest.company = AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserCompany"
                        )
                        inviteMemberRequest.companyId = AppSharedPref.getIntPreferences(
                            requireContext(),
                            "prefKeyUserCompanyId"
                        )
                        inviteMemberRequest.firstName =
                            requireView().findViewById<TextInputEditText>(R.id.firstname_et)
                                .text.toString().trim()
                        inviteMemberRequest.lastName =
                            requireView().findViewById<TextInputEditText>(R.id.lastname_et)
                                .text.toString().trim()
                        inviteMemberRequest.emailId =
                            requireView().findViewById<TextInputEditText>(R.id.email_et)
                                .text.toString().trim()
                        // Both role fields come from the same stored record; roleId is the id
                        // turned into text, so an id of 3 is sent as "3", and a missing record
                        // gives the text "null".
                        inviteMemberRequest.role = userRoleResponse?.get(selectedRolePosition)?.role
                        inviteMemberRequest.roleId =
                            userRoleResponse?.get(selectedRolePosition)?.id.toString()
                        // The invited member gets a password made on the device, never shown on
                        // this screen.
                        inviteMemberRequest.password = PasswordUtils.generatePassword()
                        // createdBy and assignTo are both set to the stored name of the current
                        // user.
                        inviteMemberRequest.createdBy = AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserName"
                        )
                        inviteMemberRequest.assignTo = AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserName"
                        )
                        // The tag carries the same trimmed email as emailId.
                        inviteMemberRequest.tag =
                            requireView().findViewById<TextInputEditText>(R.id.email_et)
                                .text.toString().trim()

                        val myCall = ApiConnection.inviteMember(inviteMemberRequest)

                        // The dialog is shown only after the call has been built, so an exception
                        // thrown while building the request never leaves a progress dialog open.
                        DialogUtil.showProgress(requireActivity())
                        myCall.enqueue(object : Callback<SignupLoginResponse> {
                            override fun onResponse(
                                call: Call<SignupLoginResponse>,
                                response: Response<SignupLoginResponse>
                            ) {
                                println("MMC Receipt InviteMember success ${response.code()}")
                                // The dialog is hidden through the nullable activity before the
                                // attached check, so it is closed even when the fragment has
                                // already left the screen.
                                activity?.let { DialogUtil.hideProgress(it) }
                                // After this point the callback may safely use requireView and
                                // requireContext, which would throw if the fragment were detached.
                                if (!isAdded || view == null) return
                                // Only HTTP 200 is acted on. Any other code hides the
                                // progress dialog and shows the generic error dialog.
                                if (response.code() == 200) {
                                    // A 200 reply can still report failure in its body; a null
                                    // body counts as failure and shows a dialog whose message is
                                    // null.
                                    if (response.body()?.success == true) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            getString(R.string.invite_sent_success)
                                        )
                                        requireView().findViewById<TextInputEditText>(R.id.firstname_et)
                                            .setText("")
                                        requireView().findViewById<TextInputEditText>(R.id.lastname_et)
                                            .setText("")
                                        requireView().findViewById<TextInputEditText>(R.id.email_et)
                                            .setText("")
                                        requireView().findViewById<TextInputEditText>(R.id.firstname_et)
                                            .clearFocus()
                                        requireView().findViewById<TextInputEditText>(R.id.lastname_et)
                                            .clearFocus()
                                        requireView().findViewById<TextInputEditText>(R.id.email_et)
                                            .clearFocus()
                                        // Selection is reset without animation, and the user
                                        // spinner is hidden.
                                        requireView().findViewById<CustomSpinner>(R.id.role_spinner)
                                            .setSelection(0, false)
                                        requireView().findViewById<CustomSpinner>(R.id.user_spinner)
                                            .setSelection(0, false)
                                        requireView().findViewById<CustomSpinner>(R.id.user_spinner).visibility = View.GONE
                                        // These resets come after the setSelection calls, so the
                                        // role check treats the form as having no role until an
                                        // item-selected callback stores a position again.
                                        selectedRolePosition = -1
                                        selectedUserPosition = -1
                                        // On success the user is moved straight to the member
                                        // list, so the cleared form is seen again only after
                                        // navigating back.
                                        findNavController().navigate(R.id.nav_member_list)
                                    } else {
                                        // The server's own message is shown under an empty title.
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(),
                                            "",
                                            response.body()?.message
                                        )
                                    }
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        getString(R.string.something_went_wrong_title),
                                        getString(R.string.something_went_wrong_message)
                                    )
                                }
                            }

                            // A transport failure, such as no reply or a parse error, gets the
                            // same generic dialog as a non-200 code.
                            override fun onFailure(call: Call<SignupLoginResponse>, t: Throwable) {
                                activity?.let { DialogUtil.hideProgress(it) }
                                if (!isAdded || view == null) return
                                println("MMC Receipt InviteMember error ${t.message}")
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                            }

                        })

                    } catch (e: Exception) {
                        // Exceptions thrown while building or enqueueing are only printed, with no
                        // dialog.
                        e.printStackTrace()
                    }

                } else {
                    // Offline, no progress dialog was opened, so there is nothing to hide.
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.msg_net_not_found_title),
                        getString(R.string.msg_net_not_found_message)
                    )

                }
            }

        } catch (e: Exception) {
            // Catches anything the validation steps throw, for example the role TextView cast, and
            // only prints it.
            e.printStackTrace()
        }
    }

    /**
     * Loads the role list that backs the role spinner; it returns at once and fills the list later
     * in the callback.
     */
    private fun getUserRoles() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val myCall = ApiConnection.getUserRoles()

                DialogUtil.showProgress(requireActivity())
                myCall.enqueue(object : Callback<ArrayList<UserRoleResponse>> {
                    override fun onResponse(
                        call: Call<ArrayList<UserRoleResponse>>,
                        response: Response<ArrayList<UserRoleResponse>>
                    ) {
                        println("MMC Receipt getUserRoles success ${Gson().toJson(response.body())}" + "/n" + "${response.body().toString()}")
                        // As in inviteMember, the dialog is hidden before the attached check so it
                        // never outlives a detached fragment.
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded || view == null) return
                        if (response.code() == 200) {
                            // The old strings are cleared before the new body is stored, so a
                            // reload replaces the list instead of adding to it.
                            roleListAL.clear()
                            // The response list is kept as-is so that spinner positions index
                            // straight into it.
                            this@InviteMembersFragment.userRoleResponse = response.body()
                            if (this@InviteMembersFragment.userRoleResponse != null) {
                                for (response in this@InviteMembersFragment.userRoleResponse!!) {
                                    // Each role becomes its toString() text, so a null role shows
                                    // as "null".
                                    roleListAL.add(
                                        response.role.toString()
                                    )
                                }
                                // Position 0 is selected without animation before the adapter is
                                // told the data changed.
                                requireView().findViewById<CustomSpinner>(R.id.role_spinner)
                                    .setSelection(0, false)
                                roleAdapter.notifyDataSetChanged()
                            }
                        } else {
                            // A non-200 code leaves the previous strings cleared and shows the
                            // generic error.
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }

                    }

                    // Mirrors inviteMember's failure path: hide the dialog, stop if detached, then
                    // show the generic error.
                    override fun onFailure(call: Call<ArrayList<UserRoleResponse>>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded || view == null) return
                        println("MMC Receipt getUserRoles error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }

                })

            } catch (e: Exception) {
                // A failure before enqueue is only printed, with no dialog.
                e.printStackTrace()
            }

        } else {
            // With no network the roles are not requested, so the role spinner stays as it was.
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )

        }
    }

    /**
     * Fills the user spinner in the same way getUserRoles fills the role spinner, but the request
     * is keyed by the stored email of the current user, not by the chosen role.
     */
    private fun getAssignToUsersForRole() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val myCall = ApiConnection.getUsersByRole(
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
                )

                DialogUtil.showProgress(requireActivity())
                myCall.enqueue(object : Callback<ArrayList<GetUserByRoleResponse>> {
                    override fun onResponse(
                        call: Call<ArrayList<GetUserByRoleResponse>>,
                        response: Response<ArrayList<GetUserByRoleResponse>>
                    ) {
                        println("MMC Receipt getAssignToUsersForRole success ${Gson().toJson(response.body())}" + "/n" + "${response.body().toString()}")
                        // This callback hides the dialog through requireActivity() and has no
                        // attached check before it touches views.
                        DialogUtil.hideProgress(requireActivity())
                        // A non-200 code leaves the user list unchanged and shows no dialog.
                        if (response.code() == 200) {
                            userListAL.clear()
                            this@InviteMembersFragment.userResponse = response.body()
                            if (this@InviteMembersFragment.userResponse != null) {
                                for (response in this@InviteMembersFragment.userResponse!!) {
                                    // Each name part is trimmed separately and then joined with
                                    // one space, so " Ann " and "Lee " become "Ann Lee"; a null
                                    // part shows as "null".
                                    userListAL.add(
                                        response.firstName.toString().trim() + " " + response.lastName.toString().trim()
                                    )
                                }
                                // As with roles, position 0 is selected without animation before
                                // notifyDataSetChanged.
                                requireView().findViewById<CustomSpinner>(R.id.user_spinner)
                                    .setSelection(0, false)
                                userAdapter.notifyDataSetChanged()
                            }
                        }

                    }

                    override fun onFailure(
                        call: Call<ArrayList<GetUserByRoleResponse>>,
                        t: Throwable
                    ) {
                        // Unlike the non-200 path above, a transport failure does show the generic
                        // error dialog.
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getAssignToUsersForRole error ${t.message}")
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
            // Offline, the user list is not requested and an offline dialog is shown instead.
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )

        }
    }

}
