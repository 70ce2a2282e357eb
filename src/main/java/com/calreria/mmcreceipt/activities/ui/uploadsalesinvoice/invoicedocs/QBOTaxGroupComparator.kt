/*
 * Sorts tax groups by name, ignoring case; a group whose name is null sorts first.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.QBOTaxGroup

class QBOTaxGroupComparator : Comparator<QBOTaxGroup> {

    override fun compare(o1: QBOTaxGroup, o2: QBOTaxGroup): Int {
        return compareValues(o1.name?.lowercase(), o2.name?.lowercase())
    }
}
