/*
 * Lists pending invitations in a RecyclerView and routes row actions back to
 * PendingInvitationFragment. The adapter inflates row_pending_invite rows and binds each entry of
 * filteredInviteList through PendingInviteViewHolder.bindItems. It passes the fragment in because
 * the holder is a nested class with no access to the adapter. Binding picks one of two sets of
 * fields from the boolean preference prefKeyIsPartnerPracticeAccount. It then wires the accept,
 * deny and assign buttons to the matching fragment methods.
 */
package com.calreria.mmcreceipt.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.pending_invitation.PendingInvitationFragment
import com.calreria.mmcreceipt.model.PartnerPracticeGetPendingInviteResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

class PendingInviteAdapter(
        private val context: Context,
        val fragment: PendingInvitationFragment,
        private val pendingInviteList: List<PartnerPracticeGetPendingInviteResponse.Data>
) : RecyclerView.Adapter<PendingInviteAdapter.PendingInviteViewHolder>(){
    /**
     * Starts out as the list passed in, and both getItemCount and onBindViewHolder read this field
     * rather than pendingInviteList.
     */
    private var filteredInviteList : List<PartnerPracticeGetPendingInviteResponse.Data> = pendingInviteList
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PendingInviteViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.row_pending_invite, viewGroup, false)
        return PendingInviteViewHolder(view, context)
    }

    override fun onBindViewHolder(holder: PendingInviteViewHolder, position: Int) {
        holder.bindItems(filteredInviteList[position],fragment)
    }

    override fun getItemCount(): Int {
        return filteredInviteList.size
    }

    class PendingInviteViewHolder(itemView : View, val mContext : Context): RecyclerView.ViewHolder(itemView){
        fun bindItems(invite : PartnerPracticeGetPendingInviteResponse.Data, fragment: PendingInvitationFragment){
            // The preference is read on every bind. When it is false, the row shows the
            // individual's name and email, hides accept, deny and the separator, and colours the
            // status red.
            if(!AppSharedPref.getBooleanPreferences(mContext, "prefKeyIsPartnerPracticeAccount")){
                // The first name and a space are added only when the first name is present. For
                // example, "Ana" and "Ruiz" give "Ana Ruiz", and a null first name gives "Ruiz". A
                // null last name is rendered by the string template as null.
                itemView.findViewById<TextView>(R.id.full_name_tv).text = (if (invite.firstName != null) "${invite.firstName} " else "") + "${invite.lastName}"
                itemView.findViewById<TextView>(R.id.invite_by_tv).text = invite.individualEmail
                itemView.findViewById<LinearLayout>(R.id.accept_ll).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.deny_ll).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_separator).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.status_tv).setTextColor(mContext.getColor(R.color.colorRed))
            }
            else{
                itemView.findViewById<TextView>(R.id.full_name_tv).text = (if (invite.fName != null) "${invite.fName} " else "") + "${invite.lName}"
                itemView.findViewById<TextView>(R.id.invite_by_tv).text = invite.inviteBy
                // The match is exact and case-sensitive, so any status other than Accepted shows
                // the accept and deny buttons with red status text. This includes accepted written
                // in lower case.
                if (!invite.status.equals("Accepted")) {
                    itemView.findViewById<LinearLayout>(R.id.accept_ll).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.deny_ll).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.assign_ll).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.status_tv)
                        .setTextColor(mContext.getColor(R.color.colorRed))
                } else {
                    itemView.findViewById<LinearLayout>(R.id.accept_ll).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.deny_ll).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.status_tv)
                        .setTextColor(mContext.getColor(R.color.colorLightGreen))
                    // assign_ll is shown only for an accepted invite, and only when this second
                    // preference read returns false.
                    if (invite.status.equals("Accepted") && !AppSharedPref.getBooleanPreferences(mContext, "prefKeyIsPartnerPracticeAccount")) {
                        itemView.findViewById<LinearLayout>(R.id.assign_ll).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.assign_ll).visibility = View.GONE
                    }

                }
            }

            // The status text and all three click listeners are set for every row, whichever
            // branch it took. Each listener passes the bound invite to the matching fragment
            // method.
            itemView.findViewById<TextView>(R.id.status_tv).text = invite.status
            itemView.findViewById<LinearLayout>(R.id.accept_ll).setOnClickListener { fragment.acceptInvite(invite) }
            itemView.findViewById<LinearLayout>(R.id.deny_ll).setOnClickListener { fragment.denyInvite(invite) }
            itemView.findViewById<LinearLayout>(R.id.assign_ll).setOnClickListener { fragment.assignCompany(invite)
            }
        }
    }
}
