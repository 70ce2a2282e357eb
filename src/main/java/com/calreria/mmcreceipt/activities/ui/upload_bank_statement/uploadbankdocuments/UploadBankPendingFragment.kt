package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

/**
 * Private top-level constants are scoped to this file, so sibling files can reuse these names.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
