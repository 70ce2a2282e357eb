/*
 * Orders ZarMoney category responses by lower-cased name in the default locale; a null name sorts
 * before any other name.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import java.util.Locale

class ZarMoneyCategoriesNameComparator : Comparator<ZarMoneyCategoriesResponse> {
    override fun compare(o: ZarMoneyCategoriesResponse, o1: ZarMoneyCategoriesResponse): Int {
        return compareValues(o.name?.lowercase(Locale.getDefault()), o1.name?.lowercase(Locale.getDefault()))
    }
}
