/*
 * Callback that receives the business whose subscribe control was clicked.
 */
package com.calreria.mmcreceipt.adpter

import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse

interface OnSubscribeClickListener {
    fun onSubscribeClicked(business: FreshBooksBusinessMembersResponse)
}
