/*
 * Describes a JSON body for pushing a sales invoice, mapping Kotlin properties to JSON keys
 * through Gson's SerializedName annotations. The outer request puts the invoice tree under
 * "pushSalesInvoice" next to flat receipt fields: vendor, image link, document id and totals.
 * Inside the invoice, lines, customer, currency, tax detail and memo are each nested objects, so a
 * caller builds the tree from the leaves up and hands the root to Gson. Every property is a
 * nullable var that defaults to null, which gives each class a no-argument constructor and lets
 * the tree be filled step by step.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * The outer subTotal and taxAmount are strings, while PushSalesInvoice holds its own "subtotal"
 * string and a Double "taxAmount"; these are separate keys at different depths, and nothing here
 * keeps them consistent.
 */
data class CreateQBOSalesInvoiceRequest (

	@SerializedName("pushSalesInvoice") var pushSalesInvoice : PushSalesInvoice? = null,
	@SerializedName("vendorName") var vendorName : String? = null,
	@SerializedName("imageUrl") var imageUrl : String? = null,
	@SerializedName("docId") var docId : Int? = null,
	@SerializedName("vendorAddress") var vendorAddress : String? = null,
	@SerializedName("subTotal") var subTotal : String? = null,
	@SerializedName("taxAmount") var taxAmount : String? = null
) {
	/**
	 * Keys here are capitalized ("Line", "CustomerRef") except the lowercase "subtotal" and
	 * "taxAmount". A property keeps its JSON key after a rename only as long as its annotation
	 * stays.
	 */
	data class PushSalesInvoice (

		@SerializedName("Line") var line : List<Line>? = null,
		@SerializedName("CustomerRef") var customerRef : CustomerRef? = null,
		@SerializedName("CurrencyRef") var currencyRef : CurrencyRef? = null,
		@SerializedName("TxnTaxDetail") var txnTaxDetail : TxnTaxDetail? = null,
		@SerializedName("TxnDate") var txnDate : String? = null,
		@SerializedName("DocNumber") var docNumber : String? = null,
		@SerializedName("DueDate") var dueDate : String? = null,
		@SerializedName("Id") var Id : String? = null,
		@SerializedName("subtotal") var subtotal : String? = null,
		@SerializedName("taxAmount") var taxAmount : Double? = null,
		@SerializedName("CustomerMemo") var customerMemo : CustomerMemo? = null,
		@SerializedName("GlobalTaxCalculation") var globalTaxCalculation : String? = null
	) {
		/**
		 * Both detail objects are optional and independent of each other; nothing in this class
		 * ties detailType to which one is set, so the caller must keep them in step.
		 */
		data class Line (

			@SerializedName("AccountBasedExpenseLineDetail") var accountBasedExpenseLineDetail : AccountBasedExpenseLineDetail? = null,
			@SerializedName("SalesItemLineDetail") var salesItemLineDetail : SalesItemLineDetail? = null,
			@SerializedName("Amount") var amount : Double? = null,
			@SerializedName("DetailType") var detailType : String? = null,
			@SerializedName("Description") var description : String? = null,
			@SerializedName("Id") var id : String? = null
		) {
			data class AccountBasedExpenseLineDetail (

				@SerializedName("AccountRef") var accountRef : AccountRef? = null,
				@SerializedName("BillableStatus") var billableStatus : String? = null,
				@SerializedName("CustomerRef") var customerRef : CustomerRef? = null
			) {
				data class AccountRef (

					@SerializedName("value") var value : String? = null,
					@SerializedName("name") var name : String? = null
				)

				data class CustomerRef (

					@SerializedName("value") var value : String? = null
				)

				data class TaxCodeRef (

					@SerializedName("name") var name : String? = null,
					@SerializedName("value") var value : String? = null
				)

				data class ClassRef (

					@SerializedName("name") var name : String? = null,
					@SerializedName("value") var value : String? = null
				)
			}

			data class SalesItemLineDetail (

				@SerializedName("TaxCodeRef") var taxCodeRef : TaxCodeRef? = null,
				@SerializedName("ItemRef") var itemRef : ItemRef? = null,
				@SerializedName("Qty") var qty : Double? = null,
				@SerializedName("UnitPrice") var unitPrice : Double? = null,
				@SerializedName("ServiceDate") var serviceDate : String? = null
			) {
				data class TaxCodeRef (

					@SerializedName("value") var value : String? = null,
					@SerializedName("name") var name : String? = null
				)

				data class ItemRef (

					@SerializedName("name") var name : String? = null,
					@SerializedName("value") var value : String? = null
				)
			}
		}

		data class TxnTaxDetail (

			@SerializedName("TxnTaxCodeRef") var txnTaxCodeRef : TxnTaxCodeRef? = null,
			@SerializedName("TotalTax") var totalTax : Any? = null,
			@SerializedName("TaxLine") var taxLine : List<TaxLine>? = null
		) {
			data class TxnTaxCodeRef (

				@SerializedName("name") var name : String? = null,
				@SerializedName("value") var value : String? = null
			)

			data class TaxLine (

				@SerializedName("TaxLineDetail") var taxLineDetail : TaxLineDetail? = null,
				@SerializedName("Amount") var amount : Any? = null,
				@SerializedName("DetailType") var detailType : String? = null,
				@SerializedName("CustomField") var customField : CustomField? = null
			) {
				data class TaxLineDetail (

					@SerializedName("TaxRateRef") var taxRateRef : TaxRateRef? = null,
					@SerializedName("PercentBased") var percentBased : Boolean? = null,
					@SerializedName("TaxPercent") var taxPercent : Any? = null,
					@SerializedName("NetAmountTaxable") var netAmountTaxable : Any? = null
				) {
					data class TaxRateRef (

						@SerializedName("value") var value : String? = null,
						@SerializedName("name") var name : String? = null
					)
				}

				data class CustomField (

					@SerializedName("TaxCode") var taxCode : String? = null,
					@SerializedName("TaxCodeId") var taxCodeId : String? = null
				)
			}
		}

		data class CustomerRef (

			@SerializedName("value") var value : String? = null
		)

		data class CurrencyRef (

			@SerializedName("value") var value : String? = null
		)

		data class CustomerMemo (

			@SerializedName("value") var value : String? = null
		)
	}
}
