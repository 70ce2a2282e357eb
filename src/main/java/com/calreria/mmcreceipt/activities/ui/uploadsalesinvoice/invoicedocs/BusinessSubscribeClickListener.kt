package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.adpter.OnSubscribeClickListener
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse

/**
 * Subscribe listener for the business list that ignores the tap.
 */
class BusinessSubscribeClickListener: OnSubscribeClickListener {
    /**
     * Called when a subscription button has been tapped.
     *
     * @param business The business item associated with the button.
     */
    override fun onSubscribeClicked(business: FreshBooksBusinessMembersResponse) {

    }
}
