/*
 * Receives taps on ZarMoney business member rows; unlike the FreshBooks listener it holds no
 * fragment, so a subscribe tap has nothing to call and returns at once.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.adpter.OnSubscribeClickListenerGenric
import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse

class ZarMoneyBusinessMembersClickListener : OnSubscribeClickListenerGenric<ZarMoneyBusniessMembersResponse> {

    override fun onSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {

    }

    override fun onUnSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {
        TODO("Not yet implemented")
    }

    override fun onChangeBookClicked(business: ZarMoneyBusniessMembersResponse) {
        TODO("Not yet implemented")
    }

    override fun onAvailableSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {
        TODO("Not yet implemented")
    }
}
