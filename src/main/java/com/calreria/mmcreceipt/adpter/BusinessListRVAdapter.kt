/*
 * Lists businesses by name with a tick and a subscribe control, and picks its behaviour by
 * comparing from with fragment class names. In the AccountSettingFragment mode, rows are not
 * clickable, and subscribe taps go to onSubscribeClickListener. In that mode, tick and text colour
 * follow mSelectedBusniessPosition. In the ReceiptDetailFragment mode, the subscribe control is
 * hidden and a row click moves the single selection. Any other from value sets only the name.
 */
package com.calreria.mmcreceipt.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.account_setting.AccountSettingFragment
import com.calreria.mmcreceipt.activities.ui.receipt_detail.ReceiptDetailFragment
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

class BusinessListRVAdapter
    (
    var mContext: Context,
    var businessList: List<FreshBooksBusinessMembersResponse>,
    var from: String,
    val onSubscribeClickListener: OnSubscribeClickListener
) : RecyclerView.Adapter<BusinessListRVAdapter.ViewHolder>() {


    // Adapter position of the selected business, or -1 for none. Row clicks change it only in the
    // ReceiptDetailFragment mode, so in the other mode it comes only from the setter.
    var mSelectedBusniessPosition = -1

    fun getSelectedBusinessPosition() =
        mSelectedBusniessPosition

    // Stores the position without notifying, so visible rows pick it up only on their next bind.
    fun setSelectedBusinessPosition(prevSelectedPosition: Int){
        this.mSelectedBusniessPosition= prevSelectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.business_item, parent, false)
        return ViewHolder(v, mContext)
    }

    override fun getItemCount(): Int {
        return businessList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(businessList.get(position), from)
    }

    inner class ViewHolder(itemView: View, val mContext: Context) :
        RecyclerView.ViewHolder(itemView) {


        fun bindItems(business: FreshBooksBusinessMembersResponse, from: String) {
            itemView.findViewById<TextView>(R.id.business_tv).text = business.name

            // Matches fully qualified class names, so callers must pass the fragment's
            // ::class.java.name.
            if(from == AccountSettingFragment::class.java.name) {
                // Example: with isSubscribed null and the stored flag true, the else branch runs
                // and shows the subscribe control, no tick and colorLabel text. With isSubscribed
                // true, or the flag false, the control is hidden and the selection decides the
                // look.
                if (business.isSubscribed ==true || !(AppSharedPref.getBooleanPreferences(mContext, "prefKeyUserAuthorizedWithFreshBooks"))) {
                    itemView.findViewById<TextView>(R.id.subscribe_iv).visibility = View.GONE
                    // The selected row gets a tick and colorPrimaryDark text, and every other row
                    // gets colorGray with no tick.
                    if (mSelectedBusniessPosition == -1) {
                        itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.business_tv).setTextColor(mContext.getColor(R.color.colorGray))
                    } else {
                        if (mSelectedBusniessPosition == adapterPosition){
                            itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.business_tv).setTextColor(mContext.getColor(R.color.colorPrimaryDark))
                        }
                        else {
                            itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.business_tv).setTextColor(mContext.getColor(R.color.colorGray))
                        }
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.subscribe_iv).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.business_tv).setTextColor(mContext.getColor(R.color.colorLabel))
                }

                itemView.findViewById<TextView>(R.id.subscribe_iv).setOnClickListener(View.OnClickListener {
                    if (onSubscribeClickListener != null) {
                        onSubscribeClickListener.onSubscribeClicked(business)
                    }
                })
            } else if(from == ReceiptDetailFragment::class.java.name) {
                itemView.findViewById<TextView>(R.id.subscribe_iv).visibility = View.GONE
                // A click shows this row's tick at once, then rebinds the old selection so its
                // tick hides. Nothing is reported outside the adapter.
                itemView.setOnClickListener(View.OnClickListener {
                    itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.VISIBLE
                    if (mSelectedBusniessPosition != adapterPosition) {
                        notifyItemChanged(mSelectedBusniessPosition)
                        mSelectedBusniessPosition = adapterPosition
                    }
                })

                // The tick is recomputed on each bind so a recycled view drops a stale tick.
                if(mSelectedBusniessPosition == -1){
                    itemView.findViewById<ImageView>(R.id.tick_iv).visibility= View.GONE
                } else {
                    if(mSelectedBusniessPosition == adapterPosition)
                        itemView.findViewById<ImageView>(R.id.tick_iv).visibility= View.VISIBLE
                    else itemView.findViewById<ImageView>(R.id.tick_iv).visibility= View.GONE
                }
            }
        }
    }
}
