/*
 * Sorts ZarMoney business members by lowercased name, so case is ignored; compareValues ranks a
 * null name before any non-null one.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse

class ZarMoneyNameComparator : Comparator<ZarMoneyBusniessMembersResponse> {
    override fun compare(zarmoney1: ZarMoneyBusniessMembersResponse, zarmoney2: ZarMoneyBusniessMembersResponse): Int {

        return compareValues(zarmoney1.name?.lowercase(), zarmoney2.name?.lowercase())
    }
}
