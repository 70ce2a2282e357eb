/*
 * Shows business memberships as rows with a name and a tick, with one selection stored in
 * mSelectedBusniessPosition and shared by the adapter and its inner ViewHolder. Each bind reads
 * that position to set the tick. A row click shows its own tick, rebinds the previously selected
 * row so its tick hides, stores the new position, and then reports the membership to
 * itemClickListener.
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
import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse

class BusinessListMembersRVAdapter
    (
    var mContext: Context,
    var businessList: List<FreshBooksUserDetailResponse.Response.BusinessMembership>,
    val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<BusinessListMembersRVAdapter.ViewHolder>() {


    // Adapter position of the ticked row, or -1 when nothing is selected.
    var mSelectedBusniessPosition = -1

    fun getSelectedBusinessPosition() =
        mSelectedBusniessPosition

    // Only stores the value and does not notify the adapter, so rows already on screen change
    // their tick only when rebound.
    fun setSelectedBusinessPosition(prevSelectedPosition: Int){
        this.mSelectedBusniessPosition= prevSelectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusinessListMembersRVAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.business_item, parent, false)
        return ViewHolder(v, mContext)
    }

    override fun getItemCount(): Int {
        return businessList.size
    }


    override fun onBindViewHolder(holder: BusinessListMembersRVAdapter.ViewHolder, position: Int) {
        holder.bindItems(businessList.get(position), itemClickListener)
    }

    inner class ViewHolder(itemView: View, val mContext: Context) :
        RecyclerView.ViewHolder(itemView) {


        fun bindItems(
            businessMembership: FreshBooksUserDetailResponse.Response.BusinessMembership,
            itemClickListener: OnItemClickListener
        ) {
            // Only the row whose adapterPosition equals the stored selection shows the tick, and a
            // selection of -1 hides it on all rows; this also clears ticks left on recycled views.
            if(mSelectedBusniessPosition == -1){
                itemView.findViewById<ImageView>(R.id.tick_iv).visibility= View.GONE
            } else {
                if(mSelectedBusniessPosition == adapterPosition)
                    itemView.findViewById<ImageView>(R.id.tick_iv).visibility= View.VISIBLE
                else itemView.findViewById<ImageView>(R.id.tick_iv).visibility= View.GONE
            }

            itemView.findViewById<TextView>(R.id.business_tv).text = businessMembership.business?.name
            itemView.setOnClickListener(View.OnClickListener {
                itemView.findViewById<ImageView>(R.id.tick_iv).visibility = View.VISIBLE
                // Clicking the already selected row skips the rebind but still reports the click
                // below.
                if (mSelectedBusniessPosition != adapterPosition) {
                    notifyItemChanged(mSelectedBusniessPosition)
                    mSelectedBusniessPosition = adapterPosition
                }
                itemClickListener.onItemClicked(businessMembership)
            })
        }
    }
}
