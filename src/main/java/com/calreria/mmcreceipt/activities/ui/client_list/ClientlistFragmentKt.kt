/*
 * Declares two private string keys at file level.
 */
@file:JvmName("ClientlistFragmentKt")

package com.calreria.mmcreceipt.activities.ui.client_list

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
