/*
 * Wraps a Gson-parsed list of pending invitations together with a success flag. The list elements
 * are typed as PartnerPracticeGetPendingInviteResponse.Data.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class PendinginvitationResponse (

	@SerializedName("data") 			var data : List<PartnerPracticeGetPendingInviteResponse.Data>? = null,
	@SerializedName("success") 			var success : Boolean?	   = null
) {
	/**
	 * isAccepted starts as false instead of null, so an instance built without that value reads as
	 * not accepted.
	 */
	data class Data(
		@SerializedName("companyId") 		var companyId: Int? = null,
		@SerializedName("accountantEmail") 	var accountantEmail: String? = null,
		@SerializedName("individualEmail") 	var individualEmail: String? = null,
		@SerializedName("firstName") 		var firstName: String? = null,
		@SerializedName("lastName") 		var lastName: String? = null,
		@SerializedName("status") 			var status: String? = null,
		@SerializedName("isAccepted") 		var isAccepted: Boolean? = false,
		@SerializedName("inviteBy") 		var inviteBy: String? = null,
		@SerializedName("createdDate") 		var createdDate: String? = null,
		@SerializedName("modifiedDate") 	var modifiedDate: String? = null
	)
}
