/*
 * Gson serializes these fields under capitalized JSON keys to build an invite update request body.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class PartnerPraticeUpdateInviteRequest (

	@SerializedName("Id") 				var id : Int? = null,
	@SerializedName("IsAccepted") 		var isAccepted : Boolean? = null,
	@SerializedName("Status") 			var status : String? = null

)
