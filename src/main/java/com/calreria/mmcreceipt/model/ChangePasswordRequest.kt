/*
 * Password-change request body with the company id, the email under JSON key "emailid", and the
 * old and new passwords, all nullable.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(

	@field:SerializedName("companyId")
	var companyId: Int? = null,

	@field:SerializedName("emailid")
	var emailid: String? = null,

	@field:SerializedName("newPassword")
	var newPassword: String? = null,

	@field:SerializedName("oldPassword")
	var oldPassword: String? = null
)
