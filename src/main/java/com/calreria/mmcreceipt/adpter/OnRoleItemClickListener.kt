/*
 * Role-choice callback that passes the member, its dialog, and a nullable role id and name.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Dialog

import com.calreria.mmcreceipt.model.GetUserByCreatedByResponse

interface OnRoleItemClickListener {
    fun onRoleItemClicked(member: GetUserByCreatedByResponse, dialog: Dialog, roleId: Int?, role: String?)
}
