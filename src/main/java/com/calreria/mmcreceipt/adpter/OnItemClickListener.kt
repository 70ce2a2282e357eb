/*
 * Callback that receives the business membership from a user detail response when it is clicked.
 */
package com.calreria.mmcreceipt.adpter

import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse

interface OnItemClickListener {
    fun onItemClicked(user: FreshBooksUserDetailResponse.Response.BusinessMembership)
}
