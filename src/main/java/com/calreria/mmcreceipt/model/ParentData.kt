/*
 * Holds one expandable group: optional title, type code, child rows and expanded state.
 */
package com.calreria.mmcreceipt.model

data class ParentData(
    val parentTitle: String? = null,
    var type: Int = 0,
    var subList: List<ChildData> = mutableListOf(),
    var isExpanded: Boolean = false
)
