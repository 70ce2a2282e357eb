package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

/**
 * File-private keys, so the same names in ReadysalesFragment don't clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
