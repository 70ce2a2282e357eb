/*
 * Lists the user's companies, marks one as selected and reports taps to a listener.
 * mSelectedCompanyPosition is the shared state: bindItems reads it to draw the tick and highlight
 * colour, a tap updates it and rebinds the previously selected row, and the getter and setter let
 * a caller save and restore it. Each row also shows the role and a status dot that is green while
 * the computed expiry lies in the future and red otherwise.
 */
package com.calreria.mmcreceipt.adpter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.util.Date

class CompanyListRVAdapter(
    var mContext: Context,
    var companyList: MutableList<GetCompanyDetailsByEmailIdResponse>,
    val itemClickListener: OnCompanyItemClickListener
) : RecyclerView.Adapter<CompanyListRVAdapter.ViewHolder>() {

    /**
     * -1 means nothing is selected; any other value is the adapter position of the ticked row.
     */
    var mSelectedCompanyPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.company_item, parent, false)
        return ViewHolder(v, mContext)
    }

    override fun getItemCount() = companyList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(companyList[position], itemClickListener)

    inner class ViewHolder(itemView: View, val mContext: Context) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(businessMembership: GetCompanyDetailsByEmailIdResponse,  itemClickListener: OnCompanyItemClickListener) {
            // Every branch sets both the tick and the text colour, since recycled holders would
            // otherwise keep the previous row's look.
            if (mSelectedCompanyPosition == -1) {
                itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.business_tv).setTextColor(mContext.getColor(R.color.colorLabel))
            } else if (mSelectedCompanyPosition == adapterPosition) {
                itemView.findViewById<ImageView>(R.id.tick_iv).visibility =View.VISIBLE
                itemView.findViewById<TextView>(R.id.business_tv).setTextColor(mContext.getColor(R.color.colorOrangePrimary))
            } else {
                itemView.findViewById<ImageView>(R.id.tick_iv).visibility =View.GONE
                itemView.findViewById<TextView>(R.id.business_tv).setTextColor(mContext.getColor(R.color.colorLabel))
            }

            // Expiry comes from ProjectUtils.addDaysToDate given the subscription end and the
            // grace period; it is compared below with the current time in milliseconds.
            val expiryDate = ProjectUtils.addDaysToDate(businessMembership.subscriptionExpiryDate, businessMembership.gracePeriod)
            itemView.findViewById<TextView>(R.id.business_tv).setText(businessMembership.name)
            itemView.findViewById<TextView>(R.id.role_tv).setText("(" + businessMembership.role + ") - ")
            // A still-valid row shows its subscription type; a lapsed one shows the expired title
            // instead.
            if (expiryDate.time > Date().time) {
                itemView.findViewById<ImageView>(R.id.circle_iv).setColorFilter(PorterDuffColorFilter(mContext.getColor(R.color.colorLightGreen), PorterDuff.Mode.SRC_IN))
                itemView.findViewById<TextView>(R.id.subscription_tv).setText(businessMembership.subscriptionType)
            } else {
                itemView.findViewById<ImageView>(R.id.circle_iv).setColorFilter(PorterDuffColorFilter(mContext.getColor(R.color.colorRed), PorterDuff.Mode.SRC_IN))
                itemView.findViewById<TextView>(R.id.subscription_tv).setText(mContext.getString(R.string.title_trial_expired))
            }

            // The tapped row is highlighted directly instead of being rebound; only the old row is
            // refreshed to clear its tick. Tapping the already selected row skips that refresh but
            // still notifies the listener.
            itemView.setOnClickListener {
                itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.business_tv).setTextColor(mContext.getColor(R.color.colorOrangePrimary))
                if (mSelectedCompanyPosition != adapterPosition) {
                    notifyItemChanged(mSelectedCompanyPosition)
                    mSelectedCompanyPosition = adapterPosition
                }
                itemClickListener.onCompanyItemClicked(businessMembership)
            }
        }
    }

    fun getSelectedCompanyPosition(): Int {
        return mSelectedCompanyPosition
    }

    /**
     * Only stores the value; rows show the change once they are rebound.
     */
    fun setSelectedCompanyPosition(prevSelectedPosition: Int) {
        mSelectedCompanyPosition = prevSelectedPosition
    }
}
