/*
 * Carries a manual invoice reply: success flag, message, short status code and a string payload.
 */
package com.calreria.mmcreceipt.model

data class ManualInvoiceResponse(
    val success: Boolean,
    val message: String,
    val statuscode: Short,
    val data: String
)
