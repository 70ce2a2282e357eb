/*
 * Shows a searchable list of company members and lets the current user change a member's active
 * flag or role, or open that member's expense, sales or bank statement screens. The Filter narrows
 * membersList into memberListFiltered, and getItemCount and onBindViewHolder both read that
 * filtered list. Each ViewHolder wires its own row. The checkbox posts an active/inactive request
 * through ApiConnection and reverts itself on failure. The edit icon opens a role dialog whose
 * spinner getUserRoles fills, and whose update button passes the chosen role to
 * OnRoleItemClickListener. The dialog, role lists and selected position live on the adapter, so
 * they always hold the state of the role dialog opened most recently from any row.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ActiveInactiveReq
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.GetUserByCreatedByResponse
import com.calreria.mmcreceipt.model.UserRoleResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapter over member rows that also supplies its own Filter; getUserRoles casts mContext to
 * Activity for the progress indicator, so the context passed in must be an Activity.
 */
class MemberListRVAdapter(
    val mContext: Context,
    val membersList: List<GetUserByCreatedByResponse>,
    val roleItemClickListener: OnRoleItemClickListener
) : RecyclerView.Adapter<MemberListRVAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as the full list; publishResults replaces it with the filter output, and every count
     * and bind reads from it rather than from membersList.
     */
    private var memberListFiltered = membersList
    /**
     * Holds the role dialog opened most recently from any row; getInvitedUserByStatusAndCompany
     * dismisses it after a successful update.
     */
    var dialog: Dialog? = null
    /**
     * Recreated each time a role dialog opens, over roleListAL1; the roles response calls
     * notifyDataSetChanged on it, so it must be assigned before that response is handled.
     */
    private lateinit var roleAdapter: ArrayAdapter<String>
    /**
     * Role objects kept index-aligned with roleListAL1, so a spinner position maps straight to the
     * role id and name sent on update.
     */
    private var roleListResponseAL = ArrayList<UserRoleResponse>()
    /**
     * Raw body of the last roles response; replaced on every successful fetch.
     */
    private var userRoleResponse: ArrayList<UserRoleResponse>? = ArrayList()
    /**
     * Spinner position from the current role dialog; stays -1 until the spinner reports a
     * selection, and the update button treats out-of-range values as nothing chosen.
     */
    private var selectedRolePosition = -1
    /**
     * Role names shown in the spinner; this list is the backing data of roleAdapter.
     */
    var roleListAL1: ArrayList<String>? = ArrayList()

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches a member when the query, compared case-insensitively, is a substring of the
             * first name, the last name or "first last". For example, "nn sm" matches neither
             * "Ann" nor "Smith" alone but does match "ann smith". Null name parts count as empty
             * in the joined name.
             */
            override fun performFiltering(charString: CharSequence): FilterResults {
                val charSearch = charString.toString()
                val filterResults = FilterResults()
                // An empty query restores the whole unfiltered list.
                if (charSearch.isEmpty()) {
                    filterResults.values = membersList
                } else {
                    val resultList = ArrayList<GetUserByCreatedByResponse>()
                    for (row in membersList) {
                        val fullName = "${row.firstName.orEmpty()} ${row.lastName.orEmpty()}"
                        if (row.firstName?.lowercase(Locale.getDefault())?.contains(charSearch.lowercase(Locale.getDefault())) == true || row.lastName?.lowercase(Locale.getDefault())
                                ?.contains(charSearch.lowercase(Locale.getDefault())) == true || fullName.lowercase(Locale.getDefault()).contains(charSearch.lowercase(Locale.getDefault()))
                        ) {
                            resultList.add(row)
                        }
                    }
                    filterResults.values = resultList
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Swaps in the new list and redraws every row, since positions no longer refer to
                // the same members.
                memberListFiltered =
                    filterResults.values as ArrayList<GetUserByCreatedByResponse>
                notifyDataSetChanged()
            }
        }

    }

    /**
     * The holder receives the adapter's mContext rather than the parent's context, so its dialogs
     * and preferences use that context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.member_item_new, parent, false)
        return ViewHolder(itemView, mContext)
    }

    override fun getItemCount(): Int {
        return memberListFiltered.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binds from the filtered list, so position is the index among visible rows, not in
        // membersList.
        holder.bindItems(memberListFiltered[position], position, roleItemClickListener)
    }

    /**
     * Row holder; as an inner class it reads and writes the adapter's shared dialog, role lists
     * and selected position.
     */
    inner class ViewHolder(itemView: View, val mContext: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * True only while resetActiveBox sets the checkbox from code, so the change listener skips
         * sending a request.
         */
        private var isRevertingActive = false

        /**
         * Puts the checkbox back to the given state without triggering setMemberActiveInactive.
         */
        private fun resetActiveBox(checked: Boolean) {
            isRevertingActive = true
            itemView.findViewById<CheckBox>(R.id.is_active_cb).isChecked = checked
            isRevertingActive = false
        }

        /**
         * Runs on every bind, so texts, visibility and every listener are replaced for the member
         * now shown in this recycled row.
         */
        fun bindItems(
            member: GetUserByCreatedByResponse,
            position: Int,
            itemClickListener: OnRoleItemClickListener
        ) {
            itemView.findViewById<TextView>(R.id.role_tv).text = " " + member.role
            itemView.findViewById<TextView>(R.id.member_name).text =
                member.firstName + " " + member.lastName

            Glide.with(itemView).load("").placeholder(R.drawable.ic_member_new)
                .into(itemView.findViewById(R.id.member_iv))
            // The receipt icon opens the option list that navigates to this member's documents.
            itemView.findViewById<ImageView>(R.id.receipt_iv).setOnClickListener {
                showAlertDialog(mContext, itemView, member)
            }

            // Members with role id 5 or 3 get no active checkbox and no role edit icon; INVISIBLE
            // keeps the checkbox's space in the layout, while GONE removes the icon's.
            if (member.roleId != null && member.roleId == 5) {
                itemView.findViewById<CheckBox>(R.id.is_active_cb).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.iv_roleEdit).visibility = View.GONE

            } else {
                if (member.roleId != null && member.roleId == 3) {
                    itemView.findViewById<CheckBox>(R.id.is_active_cb).visibility = View.INVISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_roleEdit).visibility = View.GONE

                } else {
                    itemView.findViewById<CheckBox>(R.id.is_active_cb).visibility = View.VISIBLE
                    // The old listener is removed before restoring the checked state, so setting
                    // the state for a recycled row does not fire a request for this member.
                    itemView.findViewById<CheckBox>(R.id.is_active_cb).setOnCheckedChangeListener(null)
                    itemView.findViewById<CheckBox>(R.id.is_active_cb).isChecked =
                        member.isActive
                    itemView.findViewById<ImageView>(R.id.iv_roleEdit).visibility = View.VISIBLE

                }
            }

            // The role dialog opens on ACTION_DOWN rather than on a click. ACTION_UP and
            // ACTION_CANCEL remove the tint applied on press. Returning false leaves the touch
            // event unconsumed.
            itemView.findViewById<ImageView>(R.id.iv_roleEdit)
                .setOnTouchListener { view: View, motionEvent: MotionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            view as ImageView
                            view.drawable.setColorFilter(0x997799, PorterDuff.Mode.CLEAR)
                            view.invalidate()
                            val roleId = member.roleId
                            // Stored in the adapter field, so the update listener and
                            // getInvitedUserByStatusAndCompany can reach and dismiss this dialog
                            // later.
                            dialog = Dialog(mContext, android.R.style.Theme_Dialog)
                            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog?.setContentView(R.layout.role_edit_popup)
                            // A full-screen window over a transparent background, so only the
                            // popup layout's own shapes are visible.
                            dialog?.window!!.setLayout(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT
                            )

                            val spinner = dialog?.findViewById<Spinner>(R.id.spinner_role) as Spinner
                            val mtvUpdate = dialog?.findViewById<TextView>(R.id.update_tv) as TextView
                            val tvMemberName = dialog?.findViewById<TextView>(R.id.tv_member_name) as TextView
                            tvMemberName.text = member.firstName + " " + member.lastName
                            var ivClose = dialog?.findViewById<ImageView>(R.id.iv_close) as ImageView

                            // Starts the asynchronous role fetch; the spinner fills only when the
                            // response refills roleListAL1 and notifies the roleAdapter created
                            // just below.
                            getUserRoles(spinner, roleId)

                            roleAdapter =
                                ArrayAdapter(mContext, R.layout.hint_member, roleListAL1 as List<String>)
                            // Specify the layout to use when the list of choices appears
                            roleAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                            // Apply the adapter to the spinner
                            spinner.adapter = roleAdapter
                            spinner.isSelected = false

                            spinner.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener{
                                override fun onItemSelected(
                                    p0: AdapterView<*>?,
                                    p1: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // Records the chosen index in the adapter field that the
                                    // update button reads.
                                    selectedRolePosition = position;
                                }

                                override fun onNothingSelected(p0: AdapterView<*>?) {
                                }

                            })


                            mtvUpdate.setOnClickListener {
                                // Ignores taps while the position is still -1 or the role list is
                                // empty or not yet loaded.
                                if (selectedRolePosition !in roleListResponseAL.indices) return@setOnClickListener
                                // Passes the dialog so the listener can dismiss it, plus the role
                                // id and name taken from the list kept index-aligned with the
                                // spinner.
                                itemClickListener.onRoleItemClicked(
                                    member,
                                    dialog!!,
                                    roleListResponseAL[selectedRolePosition].id,
                                    roleListResponseAL[selectedRolePosition].role
                                )
                            }

                            ivClose.setOnClickListener { dialog?.dismiss() }

                            // The back key cancels the dialog, but tapping outside it does not.
                            dialog?.setCancelable(true)
                            dialog?.setCanceledOnTouchOutside(false)
                            dialog?.show()
                            dialog?.setOnCancelListener {
                                dialog?.dismiss()
                            }
                        }

                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            view as ImageView
                            view.drawable.clearColorFilter()
                            view.invalidate()
                        }

                    }
                    false
                }

            // Accountant users cannot tap the active checkbox; the listener below checks the same
            // preference again.
            if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType")
                    .equals(UserType.ACCOUNTANT.userType)
            ) {
                itemView.findViewById<CheckBox>(R.id.is_active_cb).isClickable = false
            } else {
                itemView.findViewById<CheckBox>(R.id.is_active_cb).isClickable = true
            }
            // Skips code-driven resets and accountant users. Otherwise it makes the box
            // unclickable until the next bind, blocking repeat taps while the request is in
            // flight.
            itemView.findViewById<CheckBox>(R.id.is_active_cb)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (!isRevertingActive && !AppSharedPref.getStringPreferences(mContext, "prefKeyUserType")
                            .equals(UserType.ACCOUNTANT.userType)
                    ) {
                        itemView.findViewById<CheckBox>(R.id.is_active_cb).isClickable = false
                        setMemberActiveInactive(member.id, isChecked, position)
                    }
                }
        }

        /**
         * Sends the new active flag for userId in the company stored in preferences. A 200 with a
         * body confirms the checkbox and updates the model. Network failure or no connection
         * restores the state before the tap. Other response codes leave the box as the user set
         * it.
         */
        fun setMemberActiveInactive(userId: Int?, isActive: Boolean, position: Int) {
            if (NetworkUtil.isOnline(mContext)) {
                try {
                    val req = ActiveInactiveReq()
                    req.companyId =
                        AppSharedPref.getIntPreferences(mContext, "prefKeyUserCompanyId")
                    req.isActive = isActive
                    req.userId = userId
                    ApiConnection.activeInactiveMember(req).enqueue(object :
                        Callback<BaseResponse> {
                        override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                        ) {
                            println("MMC Receipt GetUserByCreatedByResponse success ${response.body()}")
                            if (response.code() == 200) {
                                val companyResponse = response.body()
                                if (companyResponse != null) {
                                    // The box already holds this value, so setting it again causes
                                    // no change event and no second request.
                                    itemView.findViewById<CheckBox>(R.id.is_active_cb).isChecked =
                                        isActive
                                    // Keep the model in step with the server, so a rebind shows the new state.
                                    membersList.firstOrNull { it.id == userId }?.isActive = isActive
                                    ProjectUtils.dialog(
                                        mContext,
                                        companyResponse.message,
                                        itemView.findViewById<CheckBox>(R.id.is_active_cb)
                                    )
                                }
                            }
                        }

                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            println("MMC Receipt setMemberActiveInactive error ${t.message}")
                            // Restores the state before the tap through the guard flag, so the
                            // revert does not send another request.
                            resetActiveBox(!isActive)
                            DialogUtil.showOkButtonDialog(
                                mContext,
                                mContext.getString(R.string.something_went_wrong_title),
                                mContext.getString(R.string.something_went_wrong_message)
                            )
                        }

                    })
                } catch (ex: Exception) {
                    // Errors thrown while building or enqueueing the request are only logged, and
                    // the checkbox keeps the tapped state.
                    ex.printStackTrace()
                }
            } else {
                DialogUtil.showOkButtonDialog(
                    mContext,
                    mContext.getString(R.string.msg_net_not_found_title),
                    mContext.getString(R.string.msg_net_not_found_message)
                )
                // Offline, nothing is sent and the checkbox goes back to its previous state.
                resetActiveBox(!isActive)
            }
        }
    }

    /**
     * Builds a three-option list for a member and, on tap, navigates to the matching screen with
     * the member's details in the arguments.
     */
    private fun showAlertDialog(
        context: Context,
        itemView: View,
        member: GetUserByCreatedByResponse
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.select_Option))


        // The index order of these labels must match the position branches in the item click
        // listener below.
        val animals = arrayOf<CharSequence>(
            context.getString(R.string.menu_view_expense),
            context.getString(R.string.menu_view_sales),
            context.getString(R.string.menu_view_bank_statement)
        )

        // Row 1 starts as the highlighted choice.
        var checkedItem = 1

        builder.setSingleChoiceItems(animals, checkedItem) { dialog, which ->
            // user checked an item
            checkedItem = which
            Toast.makeText(context, "Clicked on " + animals[which], Toast.LENGTH_LONG).show()
            println("Selected item: $which")
            dialog.dismiss()
        }

        builder.setPositiveButton(context.getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }

        val arrayAdapter = ArrayAdapter<CharSequence>(
            context, android.R.layout.simple_spinner_dropdown_item, animals
        )
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        builder.setAdapter(arrayAdapter, null)

        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        var textView: TextView? = null


        // Set after show, so this listener handles taps on the shown list. It recolours the rows:
        // the tapped one red, the others black. getChildAt returns only rows that are laid out, so
        // rows that are not there are skipped.
        alertDialog.listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>, _: View?, position: Int, _: Long ->


                // get the pos of the colored item
                for (i in animals.indices) {
                    val v = parent.getChildAt(i) ?: continue
                    val mtTextView: TextView = v.findViewById(android.R.id.text1)
                    // 0 is the first position in list
                    mtTextView.setTextColor(if (i == position) Color.RED else Color.BLACK)
                    if (position == 0) textView = mtTextView
                }

                    // Each branch opens a different destination with the same bundle. The created
                    // date is rewritten from the "yyyy-MM-dd'T'HH:mm:ss" pattern to "dd.MM.yyyy"
                    // for display.
                    if (position == 0) {
                        println("textView$textView")
                        itemView.findNavController().navigate(
                            R.id.nav_view_upload, bundleOf(
                                "dynamicTitle" to member.firstName + " " + member.lastName,
                                "userEmailId" to member.emailId,
                                "userRole" to member.role,
                                "userCreatedDate" to ProjectUtils.changeStringDateFormatWithLocale(
                                    member.createdDate,
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "dd.MM.yyyy"
                                )
                            )
                        )
                        alertDialog.dismiss()
                    } else if (position == 1) {

                        itemView.findNavController().navigate(
                            R.id.nav_view_upload_sales_invoice, bundleOf(
                                "dynamicTitle" to member.firstName + " " + member.lastName,
                                "userEmailId" to member.emailId,
                                "userRole" to member.role,
                                "userCreatedDate" to ProjectUtils.changeStringDateFormatWithLocale(
                                    member.createdDate,
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "dd.MM.yyyy"
                                )
                            )
                        )
                        alertDialog.dismiss()
                    } else if (position == 2) {
                        itemView.findNavController().navigate(
                            R.id.nav_view_upload_bank_statement, bundleOf(
                                "dynamicTitle" to member.firstName + " " + member.lastName,
                                "userEmailId" to member.emailId,
                                "userRole" to member.role,
                                "userCreatedDate" to ProjectUtils.changeStringDateFormatWithLocale(
                                    member.createdDate,
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "dd.MM.yyyy"
                                )
                            )
                        )
                        alertDialog.dismiss()
                    }
            }

        // Specialize the checked item just doing
        // the same thing that we do in the
        // setOnItemClickListener() method.
        val v =
            alertDialog.listView.getChildAt(checkedItem)
        // Grey dividers two pixels high between options.
        alertDialog.listView.divider = ColorDrawable(Color.LTGRAY)
        alertDialog.listView.dividerHeight = 2
        // Right after show the rows may not be laid out yet, so the child can be null and then the
        // initial highlight is skipped.
        if (v != null) {
            val t = v.findViewById<TextView>(android.R.id.text1)
            t?.setTextColor(Color.RED)
        }
    }

    /**
     * Sends a role update with every value converted to a string. Kotlin's toString on a null
     * argument yields the text "null". On a 200 it dismisses the shared role dialog and redraws
     * the row at position, when one is given. Other codes leave everything as it is.
     */
    private fun getInvitedUserByStatusAndCompany(
        status: Int?, roleId: Int?,
        role: String?, companyId: Int?,
        position: Int?
    ) {
        if (NetworkUtil.isOnline(mContext)) {
            try {
                val userEmail = AppSharedPref.getStringPreferences(mContext, "prefKeyUserEmail")
                ApiConnection.updateROle(
                    status.toString(),
                    roleId.toString(),
                    role.toString(),
                    companyId.toString(),
                    userEmail.toString()
                ).enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt getInvitedUserByStatusAndCompany success ${response.body()}")
                        if (response.code() == 200) {
                            // Dismisses whichever role dialog the adapter field holds, the one
                            // opened most recently.
                            dialog?.dismiss()
                            if (position != null) {
                                notifyItemChanged(position)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        println("MMC Receipt setMemberActiveInactive error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            mContext,
                            mContext.getString(R.string.something_went_wrong_title),
                            mContext.getString(R.string.something_went_wrong_message)
                        )
                    }

                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                mContext,
                mContext.getString(R.string.msg_net_not_found_title),
                mContext.getString(R.string.msg_net_not_found_message)
            )
        }
    }


    /**
     * The item id is simply the position, so it names a slot in the list rather than a particular
     * member.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position reports its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Loads all roles, refills the two index-aligned lists behind roleAdapter and preselects the
     * role whose id equals roleId.
     */
    private fun getUserRoles(roleSpinner: Spinner, roleId: Int?) {
        if (NetworkUtil.isOnline(mContext)) {
            try {
                val req = ApiConnection.getUserRoles()
                // The progress indicator is shown before the call and hidden in both callbacks;
                // both the show and the hide cast mContext to Activity.
                DialogUtil.showProgress(mContext as Activity)
                req.enqueue(object : Callback<ArrayList<UserRoleResponse>> {
                    override fun onResponse(
                        call: Call<ArrayList<UserRoleResponse>>,
                        response: Response<ArrayList<UserRoleResponse>>
                    ) {
                        println("MMC Receipt getUserRoles success ${Gson().toJson(response.body())}/n${response.body().toString()}")
                        DialogUtil.hideProgress(mContext as Activity)
                        if (response.code() == 200) {
                            // Both lists are cleared and then refilled in one loop, so entry i of
                            // the names always belongs to entry i of the role objects.
                            roleListAL1?.clear()
                            roleListResponseAL.clear()
                            userRoleResponse = response.body()
                            if (userRoleResponse != null) {
                                for (role in userRoleResponse!!) {
                                    roleListAL1?.add(role.role.toString())
                                    roleListResponseAL.add(role)
                                }
                                userRoleResponse!!.filter { it.id == roleId }
                                for (role in roleListResponseAL) {
                                    if (role.id == roleId) {
                                        break
                                    }
                                }
                                // The spinner adapter wraps roleListAL1 itself, so notifying it is
                                // enough to show the new names.
                                roleAdapter.notifyDataSetChanged()

                                // Selects the entry matching the member's current role, without
                                // animation, so the dialog opens on that role.
                                for (i in roleListResponseAL.indices) {
                                    Log.e("NUMBER", roleListResponseAL[i].toString())
                                    if (roleListResponseAL[i].id?.equals(roleId)!!) {
                                        println("indexnami$i")
                                        roleSpinner.setSelection(i, false)
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<UserRoleResponse>>, t: Throwable) {

                        // Hides the progress indicator before showing the error, so the two do not
                        // stack.
                        DialogUtil.hideProgress(mContext as Activity)
                        println("MMC Receipt getUserRoles error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            mContext as Activity,
                            mContext.getString(R.string.something_went_wrong_title),
                            mContext.getString(R.string.something_went_wrong_message)
                        )
                    }

                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            // Offline, no request is made and the spinner stays empty, so the update button does
            // nothing.
            DialogUtil.showOkButtonDialog(
                mContext,
                mContext.getString(R.string.msg_net_not_found_title),
                mContext.getString(R.string.msg_net_not_found_message)
            )
        }
    }
}
