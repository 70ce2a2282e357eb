/*
 * Shows invited clients in a RecyclerView, narrows them by a name search, and lets each row delete
 * its client through the API. The adapter keeps two lists: membersList holds every client and
 * memberListFiltered holds what is on screen. They are the same object until a non-empty search
 * replaces the second with a new list. The filter computes the matches, publishResults swaps them
 * in and redraws, and bindItems fills each row and wires the delete icon to a confirmation dialog
 * that leads to deleteClient. A successful delete removes the client from both lists, so a later
 * search cannot bring it back.
 */
package com.calreria.mmcreceipt.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.InviteclientrequestResponse
import com.calreria.mmcreceipt.utility.NetworkUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class ClientlistAdapter(val mContext: Context, val membersList: MutableList<InviteclientrequestResponse>) :
    RecyclerView.Adapter<ClientlistAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as the very same list object as membersList, so reads and removals reach both until
     * publishResults assigns a separate list.
     */
    private var memberListFiltered = membersList

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Only reads membersList and returns the matches; adapter state is left alone until
             * publishResults.
             */
            override fun performFiltering(charString: CharSequence): FilterResults {
                val filtered =
                    if (charString.isEmpty()) {
                        // An empty query returns the full list object itself, so publishing it
                        // makes memberListFiltered share that object with membersList again.
                        membersList
                    } else {
                        val filteredList = ArrayList<InviteclientrequestResponse>()
                        // Query and names are all lowercased with the default locale, so matching
                        // ignores case: "ann" matches "Anna".
                        val s = charString.toString().lowercase(Locale.getDefault())
                        // Match on first name, last name or the full name
                        for (member in membersList) {
                            if (member.firstName != null && member.firstName!!.lowercase(Locale.getDefault()).contains(s)) {
                                filteredList.add(member)
                            } else if (member.lastName != null && member.lastName!!.lowercase(Locale.getDefault()).contains(s)) {
                                filteredList.add(member)
                            } else {
                                // Reached only when neither name alone matches, so a query that
                                // spans the space still matches: "jo sm" finds "Jo Smith". Null
                                // parts become empty text, so a member with only the last name
                                // "Lee" gives " lee".
                                val combinedName =
                                    (member.firstName.orEmpty() + " " + member.lastName.orEmpty()).lowercase(Locale.getDefault())
                                if (combinedName.contains(s)) {
                                    filteredList.add(member)
                                }
                            }
                        }
                        filteredList
                    }

                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            /**
             * Assigning the result and calling notifyDataSetChanged makes getItemCount and
             * onBindViewHolder read the new list.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                memberListFiltered =
                    filterResults.values as ArrayList<InviteclientrequestResponse>
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.clientlist_row, parent, false)
        return ViewHolder(view, mContext)
    }

    /**
     * Counts the visible list, not the full one, so every bound position indexes into
     * memberListFiltered.
     */
    override fun getItemCount() = memberListFiltered.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(memberListFiltered[position], position)

    /**
     * Uses the adapter position as the item id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives each row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View, val mContext: Context) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(member: InviteclientrequestResponse, position: Int) {
            // Each detail is shown after a " : " prefix; a null value is printed as the text
            // "null" by string concatenation.
            itemView.findViewById<TextView>(R.id.role_tv).setText(" : " + member.role)
            itemView.findViewById<TextView>(R.id.email_tv).setText(" : " + member.emailId)
            itemView.findViewById<TextView>(R.id.member_name).setText(member.firstName +" "+member.lastName)
            itemView.findViewById<TextView>(R.id.created_tv).setText(" : " + member.integrationWith)
            itemView.findViewById<TextView>(R.id.company_tv).setText(" : " + member.name)
            Glide.with(itemView)
                .load("")
                .placeholder(R.drawable.ic_member_new)
                .into(itemView.findViewById<ImageView>(R.id.member_iv))
            // Both branches set both views because holders are reused and must not keep the
            // previous row's deleted state.
            if (member.isDeletedByAccountant == true) {
                itemView.findViewById<TextView>(R.id.deleted_tv).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.receipt_iv_delete).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.deleted_tv).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.receipt_iv_delete).visibility = View.VISIBLE
            }

            val iv_delete =  itemView.findViewById<ImageView>(R.id.receipt_iv_delete)

            // The handler captures this member and the bound position; the dialog's yes button
            // starts the delete and the no button does nothing.
            iv_delete.setOnClickListener {
                DialogUtil.showTwoButtonDialog(
                    mContext, "",
                    "Are you sure you want to \n delete ${member.firstName} " + member.lastName, mContext.getString(R.string.yes),
                    mContext.getString(R.string.no), object : DialogUtil.OnAlertOptionSelection {
                        override fun onPositiveButtonSelected() {
                            // A member without an id cannot be sent to the API, so yes then has no
                            // effect.
                            if (member.id != null) {
                                deleteClient(member.id!!, position)
                            }
                        }

                        override fun onNegativeButtonSelected() {
                        }
                    })
            }
        }

        /**
         * Shows a no-network dialog when offline; otherwise sends the delete request
         * asynchronously. Only an HTTP 200 changes the lists; other codes leave the row in place
         * with no message, and transport failures show a generic error dialog.
         */
        fun deleteClient(clientId: Int, position: Int) {
            if (NetworkUtil.isOnline(mContext)) {
                try {
                    ApiConnection.deleteClients(clientId).enqueue(object : Callback<BaseResponse> {
                        override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                            println("MMC Receipt GetUserByCreatedByResponse success ${response.body()}")
                            when (response.code()) {
                                200 -> {
                                    // Removes by id rather than by position, since the position
                                    // captured at bind time may no longer match after filtering or
                                    // earlier deletions.
                                    membersList.removeAll { it.id == clientId }
                                    // During a search the visible list is a separate object and
                                    // needs its own removal; when both names refer to one list,
                                    // the first removal already covered it.
                                    if (memberListFiltered !== membersList) memberListFiltered.removeAll { it.id == clientId }
                                    notifyDataSetChanged()
                                }
                            }
                        }

                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            println("MMC Receipt setMemberActiveInactive error ${t.message}")
                            DialogUtil.showOkButtonDialog(
                                mContext, mContext.getString(R.string.something_went_wrong_title),
                                mContext.getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                } catch (e: Exception) {
                    // An exception thrown while building or enqueuing the call is only printed,
                    // and the user sees nothing.
                    e.printStackTrace()
                }
            } else {
                DialogUtil.showOkButtonDialog(
                    mContext,
                    mContext.getString(R.string.msg_net_not_found_title),
                    mContext.getString(R.string.msg_net_not_found_message)
                )
            }
        }
    }
}
