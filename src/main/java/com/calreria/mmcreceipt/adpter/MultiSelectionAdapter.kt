/*
 * Shows a selectable list of companies in a RecyclerView and collects the ones the user ticks.
 * onCreateViewHolder inflates company_item rows, and onBindViewHolder hands each company to
 * ViewHolder.bindItems. bindItems paints the subscription status and tick state from the model and
 * installs a click listener. Clicks flip the model's isChecked flag and add the company to, or
 * remove it from, selectedcompanyList, which is the state shared between the holders and
 * getSelected.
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

import java.util.ArrayList
import java.util.Date

class MultiSelectionAdapter(
    var mContext: Context,
    var companyList: List<GetCompanyDetailsByEmailIdResponse>
) :
    RecyclerView.Adapter<MultiSelectionAdapter.ViewHolder>() {

    /**
     * Only row clicks fill this list, so companies that arrive already checked are not added
     * during binding, and the contains checks keep any company from appearing twice.
     */
    var selectedcompanyList: MutableList<GetCompanyDetailsByEmailIdResponse> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.company_item, parent, false)
        return ViewHolder(view,mContext)
    }

    override fun getItemCount(): Int {
        return companyList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(companyList[position])
    }

    /**
     * Returns the same mutable list that the click handlers edit, not a copy, so later clicks
     * still change what a caller holds.
     */
    fun getSelected(): List<GetCompanyDetailsByEmailIdResponse> {
        return selectedcompanyList
    }

    /**
     * This is an inner class so that its click handler can reach the adapter's
     * selectedcompanyList.
     */
    inner class ViewHolder(itemView: View,val mContext: Context) : RecyclerView.ViewHolder(itemView) {
        /**
         * The colours are read once from the freshly inflated row, so a recycled holder that was
         * greyed for a checked company can get its original name colours back in the unchecked
         * branch.
         */
        private val defaultNameColors = itemView.findViewById<TextView>(R.id.business_tv).textColors
        fun bindItems(businessMembership: GetCompanyDetailsByEmailIdResponse) {
            itemView.findViewById<TextView>(R.id.business_tv).text = businessMembership.name
            itemView.findViewById<TextView>(R.id.role_tv).text =
                "(" + businessMembership.role + ") - "

            // The date that ProjectUtils.addDaysToDate returns for the expiry date and grace
            // period is compared in milliseconds with now. A later date gives a green dot and the
            // subscription type, and an equal or earlier one gives a red dot and the trial-expired
            // text.
            if (ProjectUtils.addDaysToDate(businessMembership.subscriptionExpiryDate, businessMembership.gracePeriod).time > Date().time) {
                itemView.findViewById<ImageView>(R.id.circle_iv).setColorFilter(
                    PorterDuffColorFilter(
                        mContext.getColor(R.color.colorLightGreen),
                        PorterDuff.Mode.SRC_IN
                    )
                )
                itemView.findViewById<TextView>(R.id.subscription_tv).text =
                    businessMembership.subscriptionType
            } else {
                itemView.findViewById<ImageView>(R.id.circle_iv).setColorFilter(
                    PorterDuffColorFilter(
                        mContext.getColor(R.color.colorRed),
                        PorterDuff.Mode.SRC_IN
                    )
                )
                itemView.findViewById<TextView>(R.id.subscription_tv).text =
                    mContext.getString(R.string.title_trial_expired)
            }
            // Both branches set every view touched here, so a recycled row never keeps the
            // previous company's tick visibility, enabled state, name colour or tick icon.
            if (true == businessMembership.isChecked) {
                itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.VISIBLE
                itemView.isEnabled = false
                itemView.findViewById<TextView>(R.id.business_tv)
                    .setTextColor(mContext.getColor(R.color.colorGray))
                itemView.findViewById<ImageView>(R.id.tick_iv).isEnabled = false
                itemView.findViewById<ImageView>(R.id.tick_iv)
                    .setImageDrawable(mContext.getDrawable(R.drawable.ic_check_disable))
            } else {
                itemView.isEnabled = true
                itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.business_tv).setTextColor(defaultNameColors)
                itemView.findViewById<ImageView>(R.id.tick_iv).isEnabled =true
                itemView.findViewById<ImageView>(R.id.tick_iv)
                    .setImageDrawable(mContext.getDrawable(R.drawable.ic_check))
            }
            // The listener is set on every bind, so it always captures the company shown in this
            // holder. It updates only the tick visibility and leaves colours and enabled state as
            // they are until the next bind.
            itemView.setOnClickListener {
                try {
                    // Toggle the selection and keep the selected list in sync
                    businessMembership.isChecked = !businessMembership.isChecked
                    itemView.findViewById<ImageView>(R.id.tick_iv).visibility =
                        if (true == businessMembership.isChecked) View.VISIBLE else View.GONE
                    if (businessMembership.isChecked && !selectedcompanyList.contains(businessMembership)) {
                        selectedcompanyList.add(businessMembership)
                    } else if (!businessMembership.isChecked && selectedcompanyList.contains(businessMembership)) {
                        selectedcompanyList.remove(businessMembership)
                    }
                    // print writes to standard output, and the catch only logs the exception, so a
                    // failure partway leaves the flag and the list as far as they got.
                    print("selectionCompanyList size" + selectedcompanyList.size)
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
            }

        }
    }

}
