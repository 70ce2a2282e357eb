/*
 * Implements OnItemClickListener for business membership items, and clicking an item runs no code
 * in this class.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.adpter.OnItemClickListener
import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse

class LoginMembershipItemClickListener : OnItemClickListener {
    override fun onItemClicked(user: FreshBooksUserDetailResponse.Response.BusinessMembership) {
    }
}
