/*
 * Describes a JSON request body, mapped with Gson, that carries one invoice plus details of the
 * source document: its url, docId, vendor, vendor address and phone number. The nested types
 * follow the JSON shape: an Invoice holds its lines, and each line holds a unit_cost. Every field
 * is nullable and defaults to null, so callers can fill in only part of the body.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

class FreshBooksInvoiceRequest(
	@field:SerializedName("invoice")
	var invoice: Invoice? =null,

	@field:SerializedName("url")
	var url: String?= null,

	@field:SerializedName("docId")
	var docId: Int?= null,

	@field:SerializedName("vendor")
	var vendor: String?= null,

	@field:SerializedName("vendorAddress")
	var vendorAddress: String?= null,

	@field:SerializedName("phoneNumber")
	var phoneNumber: String?= null,
) {
	/**
	 * Some property names differ from their JSON keys: linesInvoice is sent as "lines" and
	 * attachment as "attachments".
	 */
	data class Invoice(
		@field:SerializedName("currency_code")
		var currency_code: String? = null,

		@field:SerializedName("customerid")
		var customerid: Double? = null,

		@field:SerializedName("create_date")
		var create_date: String? = null,

		@field:SerializedName("lines")
		var linesInvoice: List<lines>? =null,

		@field:SerializedName("attachments")
		var attachment: List<String>? = null
	){
		/**
		 * The unit_cost property is named Unit_cost, and its annotation writes it under the
		 * "unit_cost" key.
		 */
		data class lines(
			@field:SerializedName("type")
			var type: String?=null,
			@field:SerializedName("taxAmount1")
			var taxAmount1: Double?=null,
			@field:SerializedName("description")
			var description: String?=null,
			@field:SerializedName("taxName1")
			var taxName1: String?=null,
			@field:SerializedName("qty")
			var qty: Double?=null,
			@field:SerializedName("name")
			var name: String?=null,
			@field:SerializedName("unit_cost")
			var Unit_cost: unit_cost?=null
		){
			/**
			 * amount is a String while qty and taxAmount1 are Doubles, so the JSON carries this
			 * money value as text.
			 */
			data class unit_cost(
				@field:SerializedName("amount")
				var amount: String?= null,
				@field:SerializedName("code")
				var code: String?=null
			)
		}
	}
}
