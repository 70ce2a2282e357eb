/*
 * Gson maps a success flag and a list of company and invite id pairs.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class GetPendingInviteDetailResponse(

	@SerializedName("data")
	var `data`: List<Data>? = null,

	@SerializedName("success")
	var success: Boolean? = null
) {
	/**
	 * Either id may be null if its key is absent.
	 */
	data class Data(

		@SerializedName("companyId")
		var companyId: Int? = null,

		@SerializedName("inviteId")
		var inviteId: Int? = null
	)
}
