package com.calreria.mmcreceipt.activities.createsales_invoice

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private lateinit var invoice_name_et: EditText
    private lateinit var vendor_name_et: EditText
    private lateinit var customer_address: EditText
    private lateinit var edit_note1: EditText
    private lateinit var create_date_tv: TextView
    private lateinit var tax_amount_et: EditText
    private lateinit var sub_total_et: EditText

    private lateinit var lineitemarryalist: ArrayList<LineItem>

    private var selectedCatPositiontaxgroup: Int = 0

    private var QboTaxResponseAL: ArrayList<QBOTaxGroup>? = null

    private var getAllCurrencyResponseAL: ArrayList<GetAllCurrencyResponse>? = null

    private var selectedCurrencyPosition: Int = 0

    private val df = DecimalFormat()

    private var receiptModel: ReceiptModel? = null

    private var isTaxInclusive: Boolean = false

    /**
     * Builds a batch request holding a single sales invoice from the form fields and line items,
     * then posts it for the stored company.
     */
    private fun receiptDataPushToQBO(documentId : String) {

        // Returns before the progress dialog is shown, so nothing needs hiding on this path.
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
            return
        }
        // Any exception while building the request is only printed, and nothing is sent. This
        // covers a non-numeric tax or subtotal, a null subtotal, or a selected position outside
        // its list.
        try {
            val companyId = AppSharedPref.getIntPreferences(
                requireContext(), "prefKeyUserCompanyId")
            AppSharedPref.getStringPreferences(
                requireContext(), "prefKeyUserEmail")

            val expensesList =
                ArrayList<CreateQBOSalesInvoiceRequest>()
            expensesList.clear()

            val expensess = CreateQBOSalesInvoiceRequest()
            // docId is null when documentId is not an integer.
            expensess.docId = documentId.toIntOrNull()
            expensess.imageUrl = receiptModel?.url
            expensess.vendorName = vendor_name_et.text?.trim()?.toString()
            expensess.vendorAddress = customer_address.text.toString()
            expensess.subTotal = sub_total_et.text?.trim()?.toString()
            expensess.taxAmount = tax_amount_et.text?.toString()

            val expenses = CreateQBOSalesInvoiceRequest.PushSalesInvoice()
            val currencyRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.CurrencyRef()
            val customerRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.CustomerRef()
            val customerMemo = CreateQBOSalesInvoiceRequest.PushSalesInvoice.CustomerMemo()
            var txnTaxDetail = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail()
            var txnTaxCodeRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TxnTaxCodeRef()

            // The date field holds dd.MM.yyyy text; the request expects yyyy-MM-dd.
            expenses.txnDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.trim()?.toString() ,"dd.MM.yyyy", "yyyy-MM-dd")
            // The due date is always the same as the transaction date.
            expenses.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.trim()?.toString() ,"dd.MM.yyyy", "yyyy-MM-dd")
            if(receiptModel?.isTaxInclusive == true) {
                expenses.globalTaxCalculation = "TaxInclusive"
            }else {
                expenses.globalTaxCalculation = "TaxExcluded"
            }
            // A null currency list leaves the code null; the selected position must be inside the
            // list.
            currencyRef.value = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
            customerMemo.value = edit_note1.text?.trim()?.toString()

            expenses.currencyRef = currencyRef
            expenses.customerRef = customerRef
            expenses.customerMemo = customerMemo
            expenses.docNumber = invoice_name_et.text.toString()
            expenses.taxAmount = tax_amount_et.text?.trim()?.toString()?.toDouble()
            expenses.subtotal = sub_total_et.text?.trim()?.toString()
            // Tax code name carries the tax rate as a percentage of the subtotal
            val taxRatio = expenses.taxAmount?.div(expenses.subtotal!!.toDouble())
            txnTaxCodeRef.name = ("Other Tax "+ df.format(taxRatio?.times(100)))
            // For the US region the invoice tax code comes from the selected tax group; every
            // other region sends an empty value.
            if(AppSharedPref.getStringPreferences(
                    requireContext(),
                    "quickBooksOnlineRegion"
                ) == "US") {
                txnTaxCodeRef.value = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.taxCodeId
            }else {
                txnTaxCodeRef.value = ""
            }
            txnTaxDetail.txnTaxCodeRef = txnTaxCodeRef
            txnTaxDetail.totalTax = tax_amount_et.text?.trim()?.toString()?.toDouble()
            expenses.txnTaxDetail = txnTaxDetail
            val taxLineDetailList : ArrayList<CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine> = arrayListOf()

            val expensesItemLineDetailedit : ArrayList<CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line> = arrayListOf()
            expensesItemLineDetailedit.clear()
            // Each line item yields one invoice line and one tax line, kept in the same order in
            // both lists.
            for(expenseLine in lineitemarryalist) {
                val expensesLineList = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line()
                val accountBasedExpenseLineDetail = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.AccountBasedExpenseLineDetail()
                val accountRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.AccountBasedExpenseLineDetail.AccountRef()
                val expensesCustomerRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.AccountBasedExpenseLineDetail.CustomerRef()
                val salesItemLineDetail = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.SalesItemLineDetail()
                val ClassRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.AccountBasedExpenseLineDetail.ClassRef()
                val TaxCodeRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.SalesItemLineDetail.TaxCodeRef()
                val ItemRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.SalesItemLineDetail.ItemRef()
                val taxLine = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine()
                val taxLineDetail = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine.TaxLineDetail()
                val taxLineDetailCustomField = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine.CustomField()
                val taxRateRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()
                expensesLineList.id = "0"
                expensesLineList.detailType = "SalesItemLineDetail"
                expensesLineList.description = expenseLine.itemName?.trim()
                // Missing ids and names are sent as a single space rather than null. The account
                // name is the exception and falls back to an empty string.
                accountRef.value = if (expenseLine.freshBooksCategoryId.isNullOrEmpty()) {
                    " "
                }else {
                    expenseLine.freshBooksCategoryId
                }
                accountRef.name = if (expenseLine.freshBooksCategory.isNullOrEmpty()) {
                    ""
                } else {
                    expenseLine.freshBooksCategory
                }
                ClassRef.name = if (expenseLine.class_2.isNullOrEmpty()) {
                    " "
                } else {
                    expenseLine.class_2
                }
                ClassRef.value = if (expenseLine.classId.isNullOrEmpty()) {
                    " "
                } else {
                    expenseLine.classId
                }
                TaxCodeRef.name = if (expenseLine.taxGroupName.isNullOrEmpty()) {
                    " "
                } else {
                    expenseLine.taxGroupName
                }
                ItemRef.name = expenseLine.itemName
                taxLineDetailCustomField.taxCode = if (expenseLine.taxGroupName.isNullOrEmpty()) {
                    " "
                }else {
                    expenseLine.taxGroupName
                }
                taxLineDetailCustomField.taxCodeId = if (expenseLine.taxCodeId.isNullOrEmpty()) {
                    " "
                }else {
                    expenseLine.taxCodeId
                }
                accountBasedExpenseLineDetail.accountRef = accountRef
                accountBasedExpenseLineDetail.customerRef = expensesCustomerRef
                expensesLineList.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                salesItemLineDetail.taxCodeRef = TaxCodeRef
                salesItemLineDetail.itemRef = ItemRef
                // The detail object is attached before qty, serviceDate and unitPrice are filled.
                // Those later fields still land in the request because the same instance is held.
                expensesLineList.salesItemLineDetail = salesItemLineDetail
                // An empty quantity defaults to 1.
                salesItemLineDetail.qty = if (expenseLine.qty.isNullOrEmpty()) 1.0 else expenseLine.qty?.toDouble()
                salesItemLineDetail.serviceDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.trim()?.toString() ,"dd.MM.yyyy", "yyyy-MM-dd")
                // Unit price is the line total divided by quantity (1 when empty), rounded through
                // df.format and parsed back. For example, a total of 10 over qty 3 gives 3.333
                // with a three-fraction-digit pattern.
                salesItemLineDetail.unitPrice = if (expenseLine.totalPrice.isNullOrEmpty()) 0.0 else df.format(expenseLine.totalPrice!!.toDouble() / (if (expenseLine.qty.isNullOrEmpty()) 1f else expenseLine.qty!!.toFloat())).toDouble()
                expensesLineList.amount = if (expenseLine.totalPrice.isNullOrEmpty()) 0.0 else df.format(expenseLine.totalPrice!!.toDouble()).toDouble()
                expensesItemLineDetailedit.add(expensesLineList)

                // TaxCodeRef is already attached to salesItemLineDetail above, so the value set
                // here still reaches the request through that shared reference.
                if(AppSharedPref.getStringPreferences(
                        requireContext(),
                        "quickBooksOnlineRegion"
                    ) == "US") {
                    taxRateRef.value = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.id
                    taxRateRef.name = ""
                    // US lines use "NON" when the item is tax inclusive and "TAX" otherwise. Other
                    // regions send the item's own tax code and group ids.
                    if (expenseLine.isTaxInclusive == true) {
                        TaxCodeRef.value = "NON"
                    } else {
                        TaxCodeRef.value = "TAX"
                    }
                }else {
                    TaxCodeRef.value = if (expenseLine.taxCodeId.isNullOrEmpty()) " " else expenseLine.taxCodeId
                    taxRateRef.name = ""
                    taxRateRef.value = if (expenseLine.taxGroupId.isNullOrEmpty()) " " else expenseLine.taxGroupId
                }
                taxLineDetail.taxRateRef = taxRateRef
                taxLineDetail.isPercentBased = true
                taxLineDetail.taxPercent = expenseLine.freshBooksTaxPercent
                taxLine.detailType = "TaxLineDetail"
                // The tax line carries the item's total price as its amount, formatted the same
                // way as the line amount.
                taxLine.amount = if (expenseLine.totalPrice.isNullOrEmpty()) 0.0  else df.format(expenseLine.totalPrice!!.toDouble()).toDouble()
                taxLine.taxLineDetail = taxLineDetail
                taxLine.customField = taxLineDetailCustomField
                taxLineDetailList.add(taxLine)
                txnTaxDetail.taxLine = taxLineDetailList
            }
            expenses.txnTaxDetail = txnTaxDetail
            expenses.line = expensesItemLineDetailedit

            expensess.pushSalesInvoice = expenses

            expensesList.add(expensess)

            val call: Call<FreshBooksGenricResponse<BaseResponse>> =
                ApiConnection.createQBOBatchMultiSalesInvoice(companyId, expensesList)
            // Progress is shown only once the request is fully built. Both callbacks hide it.
            DialogUtil.showProgress(requireActivity())
            call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                override fun onResponse(
                    call: Call<FreshBooksGenricResponse<BaseResponse>>,
                    response: Response<FreshBooksGenricResponse<BaseResponse>>
                ) {
                    // A 500 shows an error dialog, then still falls through so the progress dialog
                    // is hidden. Other non-200 codes only hide progress.
                    if (response.code() == 500){
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong),
                            getString(R.string.something_went_wrong_message))
                    }
                    println("MMC Receipt createQBOBatchMultisalessisis success " + Gson().toJson(response.body()) + "/n" + (response.body()))
                    DialogUtil.hideProgress(requireActivity())
                    // Only a 200 whose body reports success navigates away, opening the upload
                    // screen on its pushed tab.
                    if (response.code() == 200) {
                        if (response.body()?.success == true) {
                            ProjectUtils.showToast(requireContext(), response.body()?.message)
                            if(response.body()?.success == true) {
                                val bundle = bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                findNavController().navigate(R.id.nav_view_upload_sales_invoice,bundle)
                            }
                        }else {
                            // A 200 without success shows the server's message with an empty
                            // title.
                            DialogUtil.showOkButtonDialog(requireContext(),"",response.body()?.message)
                        }
                    }
                }

                override fun onFailure(
                    call: Call<FreshBooksGenricResponse<BaseResponse>>,
                    t: Throwable
                ) {
                    // Transport failures hide progress first, then show a generic error dialog.
                    DialogUtil.hideProgress(requireActivity())
                    println("MMC Receipt createQBOBatchMultiExpenses error " + t.message)
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
