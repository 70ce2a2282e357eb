/*
 * Routes taps on a FreshBooks business row to the account setting fragment, where a subscribe tap
 * starts a company lookup for that business.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.adpter.OnSubscribeClickListenerGenric
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse

class FreshBooksBusinessClickListener (private val fragment: AccountSettingFragment) :
    OnSubscribeClickListenerGenric<FreshBooksBusinessMembersResponse> {
    /**
     * Passes the tapped business on unchanged, so the fragment works out which company it belongs
     * to.
     */
    override fun onSubscribeClicked(business: FreshBooksBusinessMembersResponse) {
        fragment.getCompanyByLoggedInCompanyId(business)
    }

    override fun onUnSubscribeClicked(business: FreshBooksBusinessMembersResponse) {
        TODO("Not yet implemented")
    }

    override fun onChangeBookClicked(business: FreshBooksBusinessMembersResponse) {
        TODO("Not yet implemented")
    }

    override fun onAvailableSubscribeClicked(business: FreshBooksBusinessMembersResponse) {

    }
}
