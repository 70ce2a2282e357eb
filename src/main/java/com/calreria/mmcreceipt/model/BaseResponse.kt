/*
 * Generic reply with a message, a success flag, a status code under the lowercase key
 * "statuscode", and integer data.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class BaseResponse(
	@field:SerializedName("message")
	var message: String? = null,

	@field:SerializedName("success")
	var success: Boolean? = null,

	@field:SerializedName("statuscode")
	var statuscode: Int? = null,

	@field:SerializedName("data")
	var data: Int? = null
)
