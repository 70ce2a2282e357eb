/*
 * Sorts category responses by lowercased name, so "Rent" and "rent" compare equal; compareValues
 * places a null name before any non-null name.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse

class ZarMoneyCategoriesNameComparator :Comparator<ZarMoneyCategoriesResponse>{
    override fun compare(o1: ZarMoneyCategoriesResponse, o2: ZarMoneyCategoriesResponse): Int {
        return compareValues(o1.name?.lowercase(),o2.name?.lowercase())
    }
}
