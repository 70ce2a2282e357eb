/*
 * Holds one read-only title string in an immutable value class.
 */
package com.calreria.mmcreceipt.model

data class ChildData(
    val childTitle: String
)
