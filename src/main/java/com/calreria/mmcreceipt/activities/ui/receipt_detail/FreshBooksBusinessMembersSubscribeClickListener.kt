/*
 * Supplies a subscribe-click handler whose callback ignores the business it receives, so clicking
 * through this listener has no effect.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.adpter.OnSubscribeClickListener
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse

class FreshBooksBusinessMembersSubscribeClickListener (): OnSubscribeClickListener{
    override fun onSubscribeClicked(business: FreshBooksBusinessMembersResponse) {
    }
}
