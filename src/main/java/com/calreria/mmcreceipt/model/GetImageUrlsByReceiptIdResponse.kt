/*
 * Gson maps the response's "url" key onto one nullable string.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class GetImageUrlsByReceiptIdResponse(

	@SerializedName("url")
	var url: String?
)
