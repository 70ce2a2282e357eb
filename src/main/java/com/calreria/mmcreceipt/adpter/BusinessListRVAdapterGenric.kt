/*
 * Shows a selectable list of business or book entries, one row per item, for three response types,
 * and tells the caller about button taps through the listener. Each row is drawn by bindItems in
 * the inner ViewHolder: the item's runtime type picks the branch, and the `from` string, compared
 * with the fully qualified class names of the account-settings and receipt-detail fragments, picks
 * the behaviour. In account-settings mode, rows show subscribe, disconnect or available buttons
 * whose clicks call the listener; in receipt-detail mode, tapping a row selects it. The field
 * mSelectedBusniessPosition is shared by every holder and decides which row shows the tick.
 */
package com.calreria.mmcreceipt.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.account_setting.AccountSettingFragment
import com.calreria.mmcreceipt.activities.ui.receipt_detail.ReceiptDetailFragment
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.ReckonBooksResponse
import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import kotlinx.android.synthetic.main.business_item.view.*

class BusinessListRVAdapterGenric<T>(
    var mContext: Context,
    var businessList: List<T>,
    var from: String,
    val onSubscribeClickListener: OnSubscribeClickListenerGenric<T>
) :
    RecyclerView.Adapter<BusinessListRVAdapterGenric<T>.ViewHolder>() {

    // Adapter position of the selected row, or -1 for none; receipt-detail clicks change it, and
    // callers can set it through setSelectedBusinessPosition.
    var mSelectedBusniessPosition = -1

    fun getSelectedBusinessPosition(): Int {
        return mSelectedBusniessPosition
    }

    // Only stores the value and does not call notify, so the caller must refresh the list for
    // already bound rows to show the new selection.
    fun setSelectedBusinessPosition(prevSelectedPosition: Int) {
        this.mSelectedBusniessPosition = prevSelectedPosition
    }

    // Inflates with attachToRoot false because the RecyclerView attaches the row view itself; the
    // holder gets the adapter's context for the colour lookups.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.business_item, parent, false)
        return ViewHolder(v, mContext)
    }

    override fun getItemCount(): Int {
        return businessList.size
    }

    // Passes the item and the adapter's mode string to the holder, which sets every view state for
    // that row.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(position, businessList.get(position), from)
    }

    // Declared inner so it can read and write the adapter's selection field and call
    // notifyItemChanged on the adapter.
    inner class ViewHolder(itemView: View, val mContext: Context) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Uses adapterPosition rather than the position argument for all selection checks; an item
         * of any other type, or a `from` that matches neither fragment, only gets the type's name
         * text if any, and the row keeps whatever a recycled view last showed.
         */
        fun bindItems(
            position: Int,
            business: T, from: String
        ) {

            // The smart cast after the `is` check makes the explicit casts below redundant, but
            // they are harmless.
            if (business is FreshBooksBusinessMembersResponse) {
                itemView.business_tv.setText((business as FreshBooksBusinessMembersResponse).name)
                if (from.equals(AccountSettingFragment::class.java.name)) {
                    // The subscribed flag is nullable, so comparing with true treats null the same
                    // as false and shows the subscribe button.
                    if ((business as FreshBooksBusinessMembersResponse).isSubscribed == true) {
                        itemView.subscribe_iv.visibility = View.GONE
                        // Subscribed rows show the tick and the dark colour only at the stored
                        // position; with -1 every subscribed row stays gray with no tick.
                        if (mSelectedBusniessPosition == -1) {  //no item selected
                            itemView.tick_iv.visibility = View.GONE
                            itemView.business_tv.setTextColor(mContext.getColor(R.color.colorGray))
                        } else {
                            if (mSelectedBusniessPosition == adapterPosition) {  //show selected
                                itemView.tick_iv.visibility = View.VISIBLE
                                itemView.business_tv.setTextColor(mContext.getColor(R.color.colorPrimaryDark))
                            } else {
                                itemView.tick_iv.visibility = View.GONE
                                itemView.business_tv.setTextColor(mContext.getColor(R.color.colorGray))
                            }
                        }
                    } else {
                        itemView.subscribe_iv.visibility = View.VISIBLE
                        itemView.tick_iv.visibility = View.GONE
                        itemView.business_tv.setTextColor(mContext.getColor(R.color.colorLabel))
                    }

                    // The listener is attached whatever the subscribed state, but the button is
                    // only visible on rows that are not subscribed; the name is stored in
                    // preferences before the listener runs.
                    itemView.subscribe_iv.setOnClickListener {
                        AppSharedPref.setStringPreferences(
                            mContext, "prefKeySelectedFreshBooksBusinessName",
                            business.name
                        )
                        onSubscribeClickListener?.onSubscribeClicked(
                            business
                        )
                    }

                } else if (from.equals(ReceiptDetailFragment::class.java.name)) {
                    itemView.subscribe_iv.visibility = View.GONE
                    // The tick is shown on the tapped view directly instead of rebinding this row.
                    // The old row is flagged for rebinding before the field is updated, and the
                    // rebind runs on a later layout pass. Example: with row 2 selected, tapping
                    // row 4 flags row 2, sets the field to 4, and row 2 then rebinds with no tick.
                    itemView.setOnClickListener {
                        itemView.tick_iv.visibility = View.VISIBLE
                        if (mSelectedBusniessPosition != adapterPosition) {
                            notifyItemChanged(mSelectedBusniessPosition)
                            mSelectedBusniessPosition = adapterPosition
                        }
                    }

                    // This rebind logic undoes ticks left on recycled views, since a view reused
                    // for another row may still show the tick from its last click.
                    if (mSelectedBusniessPosition == -1) {  //no item selected
                        itemView.tick_iv.visibility = View.GONE
                    } else {
                        if (mSelectedBusniessPosition == adapterPosition) {  //show selected
                            itemView.tick_iv.visibility = View.VISIBLE
                        } else {
                            itemView.tick_iv.visibility = View.GONE
                        }

                    }
                }
            } else if (business is ZarMoneyBusniessMembersResponse) {
                itemView.business_tv.setText((business as ZarMoneyBusniessMembersResponse).name)
                // In account-settings mode this type has no subscribed flag, so the subscribe
                // button is always hidden and only the selection colours apply; its click handler
                // is still attached, though the hidden button cannot be tapped.
                if (from.equals(AccountSettingFragment::class.java.name)) {
                    itemView.subscribe_iv.visibility = View.GONE
                    if (mSelectedBusniessPosition == -1) {  //no item selected
                        itemView.tick_iv.visibility = View.GONE
                        itemView.business_tv.setTextColor(mContext.getColor(R.color.colorGray))
                    } else {
                        if (mSelectedBusniessPosition == adapterPosition) {  //show selected
                            itemView.tick_iv.visibility = View.VISIBLE
                            itemView.business_tv.setTextColor(mContext.getColor(R.color.colorPrimaryDark))
                        } else {
                            itemView.tick_iv.visibility = View.GONE
                            itemView.business_tv.setTextColor(mContext.getColor(R.color.colorGray))
                        }
                    }

                    // Unlike the first type's handler, no preference is written before calling the
                    // listener.
                    itemView.subscribe_iv.setOnClickListener {
                        onSubscribeClickListener?.onSubscribeClicked(
                            business
                        )
                    }

                } else if (from.equals(ReceiptDetailFragment::class.java.name)) {
                    itemView.subscribe_iv.visibility = View.GONE
                    itemView.setOnClickListener {
                        itemView.tick_iv.visibility = View.VISIBLE
                        if (mSelectedBusniessPosition != adapterPosition) {
                            notifyItemChanged(mSelectedBusniessPosition)
                            mSelectedBusniessPosition = adapterPosition
                        }

                    }


                    if (mSelectedBusniessPosition == -1) {  //no item selected
                        itemView.tick_iv.visibility = View.GONE
                    } else {
                        if (mSelectedBusniessPosition == adapterPosition) {  //show selected
                            itemView.tick_iv.visibility = View.VISIBLE
                        } else {
                            itemView.tick_iv.visibility = View.GONE
                        }

                    }
                }
            } else if (business is ReckonBooksResponse) {

                // Made visible for every row of this type; the account-settings branch below may
                // hide both, while receipt-detail mode leaves both visible.
                itemView.business_mmcCompany.visibility = View.VISIBLE
                itemView.header.visibility = View.VISIBLE
                itemView.business_tv.setText((business as ReckonBooksResponse).bookName)
                if (from.equals(AccountSettingFragment::class.java.name)) {
                    (business as ReckonBooksResponse).let {
                        // Books subscribed by another company take this branch first, so their own
                        // subscribed and connected flags are never checked.
                        if (it.isSubscribedByOtherCompany == true) {
                            itemView.disconnect.visibility = View.GONE
                            itemView.available_subscribe.visibility = View.GONE
                            itemView.business_mmcCompany.visibility = View.VISIBLE
                            // A null company name gives an empty label instead of a message with
                            // the text "null".
                            if (it.mmcCompany != null)
                                itemView.business_mmcCompany.setText("This book is already subscribed by Acme Ledger:-${it.mmcCompany}")
                            else
                                itemView.business_mmcCompany.setText("")
                            itemView.header.setText("Already subscribed book")
                            itemView.subscribe_iv.visibility = View.GONE
                            // In this state the tick stays hidden even for the selected row, and
                            // only the text colour shows the selection.
                            if (mSelectedBusniessPosition == -1) {  //no item selected
                                itemView.tick_iv.visibility = View.GONE
                                itemView.business_tv.setTextColor(mContext.getColor(R.color.colorLabel))
                            } else {
                                if (mSelectedBusniessPosition == adapterPosition) {  //show selected
                                    itemView.tick_iv.visibility = View.GONE
                                    itemView.business_tv.setTextColor(mContext.getColor(R.color.colorPrimaryDark))
                                } else {
                                    itemView.tick_iv.visibility = View.GONE
                                    itemView.business_tv.setTextColor(mContext.getColor(R.color.colorLabel))
                                }
                            }
                            // A tap anywhere on the row layout reports a change-book request; the
                            // other branch sets this listener to null so a recycled view cannot
                            // keep this handler.
                            itemView.rl_layout.setOnClickListener {
                                onSubscribeClickListener?.onChangeBookClicked(
                                    business
                                )
                            }
                        } else {
                            itemView.rl_layout.setOnClickListener(null)
                            itemView.business_mmcCompany.visibility = View.GONE
                            // Three states are exclusive: not subscribed shows only the available
                            // button, subscribed but not connected shows only the subscribe
                            // button, and connected shows only the disconnect button.
                            if (it.isSubscribed != true) {
                                itemView.header.setText("Available book(s) for subscription")
                                itemView.available_subscribe.visibility = View.VISIBLE
                                itemView.disconnect.visibility = View.GONE
                                itemView.subscribe_iv.visibility = View.GONE
                                itemView.tick_iv.visibility = View.GONE
                                itemView.business_tv.setTextColor(mContext.getColor(R.color.colorLabel))
                            } else {
                                if (it.isIntegrationSoftwareConnected != true) {
                                    itemView.header.setText("Connected book")
                                    itemView.subscribe_iv.visibility = View.VISIBLE
                                    itemView.available_subscribe.visibility = View.GONE
                                    itemView.tick_iv.visibility = View.GONE
                                    itemView.disconnect.visibility = View.GONE
                                    itemView.business_tv.setTextColor(mContext.getColor(R.color.colorLabel))
                                } else {
                                    itemView.header.setText("Connected book")
                                    itemView.disconnect.visibility = View.VISIBLE
                                    itemView.subscribe_iv.visibility = View.GONE
                                    itemView.tick_iv.visibility = View.GONE
                                    itemView.available_subscribe.visibility = View.GONE
                                    itemView.business_tv.setTextColor(mContext.getColor(R.color.colorLabel))
                                }
                            }
                        }
                    }


                    // Runs after the state block and overrides the header visibility it set, so
                    // only items with isShowTitled true keep a header, e.g. the first row of each
                    // group.
                    if ((business as ReckonBooksResponse).isShowTitled == true)
                        itemView.header.visibility = View.VISIBLE
                    else
                        itemView.header.visibility = View.GONE

                    // Stores the book name under the same preference key used by the first type's
                    // subscribe button, then notifies the listener.
                    itemView.subscribe_iv.setOnClickListener {
                        AppSharedPref.setStringPreferences(
                            mContext, "prefKeySelectedFreshBooksBusinessName",
                            business.bookName
                        )
                        onSubscribeClickListener?.onSubscribeClicked(
                            business
                        )
                    }

                    // Attached on every row, but disconnect is visible only for subscribed,
                    // connected books, so it fires only in that state.
                    itemView.disconnect.setOnClickListener {
                        onSubscribeClickListener?.onUnSubscribeClicked(
                            business
                        )
                    }

                    // Stores the book name in the same preference before reporting the tap,
                    // matching the subscribe button's order.
                    itemView.available_subscribe.setOnClickListener {
                        AppSharedPref.setStringPreferences(
                            mContext, "prefKeySelectedFreshBooksBusinessName",
                            business.bookName
                        )
                        onSubscribeClickListener?.onAvailableSubscribeClicked(
                            business
                        )
                    }

                } else if (from.equals(ReceiptDetailFragment::class.java.name)) {
                    itemView.subscribe_iv.visibility = View.GONE
                    // Same single-selection scheme as the other two types: show the tick at once,
                    // rebind the old row, then record the new position.
                    itemView.setOnClickListener {
                        itemView.tick_iv.visibility = View.VISIBLE
                        if (mSelectedBusniessPosition != adapterPosition) {
                            notifyItemChanged(mSelectedBusniessPosition)
                            mSelectedBusniessPosition = adapterPosition
                        }
                    }


                    if (mSelectedBusniessPosition == -1) {  //no item selected
                        itemView.tick_iv.visibility = View.GONE
                    } else {
                        if (mSelectedBusniessPosition == adapterPosition) {  //show selected
                            itemView.tick_iv.visibility = View.VISIBLE
                        } else {
                            itemView.tick_iv.visibility = View.GONE
                        }

                    }
                }
            }
        }
    }
}
