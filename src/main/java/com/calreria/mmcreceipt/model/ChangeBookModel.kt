/*
 * Request body holding one account id under the capitalized JSON key "AccountId".
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

class ChangeBookModel
(

	@field:SerializedName("AccountId")
	var AccountId: String? = null
)
