/*
 * Holds the Gson-mapped reply to inserting a partner practice invite, with every field left null
 * when its JSON key is absent.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class PartnerPracticeInsertInviteResponse (

	@SerializedName("message") 			var message : String? = null,
	@SerializedName("success") 			var success : Boolean? = null,
	@SerializedName("statuscode") 		var statuscode : Int? = null,
	@SerializedName("inviteId") 		var inviteId : Int? = null

)
