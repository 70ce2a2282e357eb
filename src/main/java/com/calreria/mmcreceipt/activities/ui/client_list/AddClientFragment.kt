package com.calreria.mmcreceipt.activities.ui.client_list

/**
 * Keys for fragment arguments; reads and writes must use these exact strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
