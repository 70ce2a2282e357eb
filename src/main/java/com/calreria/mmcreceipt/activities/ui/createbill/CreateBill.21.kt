package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import java.text.DecimalFormat

class CreateBill : Fragment(), View.OnClickListener {
    private var receiptModel: ReceiptModel?=null
    private var isTaxInclusive: Boolean = false

    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var total_amount_et: EditText

    private var lineitemarryalist: ArrayList<LineItem>? = null
    private val df = DecimalFormat()


    // Recalculates the subtotal, tax and total amounts from the line items or the receipt
    // model, depending on the integration in use and whether tax is inclusive, then
    // validates the tax.
    private fun calSubTotalWithLineItemsCopy() {
        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")

        // The integration preference picks the branch. For "Reckon" and "QuickBook" each line
        // keeps its own taxAmount and only its totalPrice is shifted. Any other value derives
        // taxAmount from freshBooksTaxPercent.
        if (integrationWith == "Reckon") {
            if (!lineitemarryalist.isNullOrEmpty()) {
                if (isTaxInclusive) {
                    var isTaxInclusiTrue=0.0
                    var isTaxInclusivefalse=0.0
                    for (s in lineitemarryalist!!) {
                        s.taxInclusive = true
                        // totalPrice is rewritten in place, so after this loop the stored price
                        // already includes its tax.
                        s.totalPrice = (s.totalPrice.toString().toDouble() + s.taxAmount.toString().toDouble()).toString()
                        // Each line is rounded through df before summing, so the totals match the
                        // formatted per-line figures.
                        isTaxInclusiTrue += df.format(s.taxAmount?.toDouble()).toDoubleOrNull() ?: 0.0
                        isTaxInclusivefalse += df.format(s.totalPrice?.toDouble()).toDoubleOrNull() ?: 0.0
                        sub_total_et.setText(df.format(isTaxInclusivefalse))
                        // The subtotal already contains the tax here, so the total is the subtotal
                        // as shown.
                        total_amount_et.setText(df.format(sub_total_et.text.toString().toDouble()))
                    }
                    tax_amount_et.setText(df.format(isTaxInclusiTrue))
                } else {
                    var istrue = 0.0
                    var isfalse = 0.0
                    for (s in lineitemarryalist!!) {
                        val taxPercent = s.freshBooksTaxPercent?.toDouble()
                        // totalPrice must be non-null and numeric for every line, or this throws.
                        val totalPrice = s.totalPrice!!.toDouble()
                        val lineItemex = taxPercent?.times(totalPrice)?.div(100.0f)
                        "%.2f".format(lineItemex).toDouble()
                        s.taxInclusive = false
                        // This takes the line's tax back out of totalPrice, keeping the stored
                        // price net of tax.
                        s.totalPrice = (s.totalPrice.toString().toDouble() - s.taxAmount.toString().toDouble()).toString()
                        isfalse += s.totalPrice?.toDouble() ?: 0.0
                        istrue += s.taxAmount?.toDouble() ?: 0.0
                        sub_total_et.setText(df.format(isfalse))
                        val val1 = sub_total_et.text.toString().toDouble()
                        // This reads the tax field's current text, which is only replaced after
                        // the loop, so the field must already hold a number.
                        val val2 = tax_amount_et.text.toString().toDouble()
                        total_amount_et.setText(df.format(val1 + val2))
                    }
                    tax_amount_et.setText(df.format(istrue))
                }
                checkTaxValidation()
            } else {
                // With no line items, the receipt's own totals are shown unchanged.
                sub_total_et.setText(df.format(receiptModel?.subtotal))
                tax_amount_et.setText(df.format(receiptModel?.taxAmount))
                total_amount_et.setText(df.format(receiptModel?.totalAmount))
                checkTaxValidation()
            }
        } else if (integrationWith == "QuickBook") {
            if (!lineitemarryalist.isNullOrEmpty()) {
                if (isTaxInclusive) {
                    var isTaxInclusiTrue=0.0
                    var isTaxInclusivefalse=0.0
                    for (s in lineitemarryalist!!) {
                        s.taxInclusive = true
                        s.totalPrice = (s.totalPrice.toString().toDouble() + s.taxAmount.toString().toDouble()).toString()
                        isTaxInclusiTrue += df.format(s.taxAmount?.toDouble()).toDoubleOrNull() ?: 0.0
                        isTaxInclusivefalse += df.format(s.totalPrice?.toDouble()).toDoubleOrNull() ?: 0.0
                        sub_total_et.setText(df.format(isTaxInclusivefalse))
                        total_amount_et.setText(df.format(sub_total_et.text.toString().toDouble()))
                    }
                    tax_amount_et.setText(df.format(isTaxInclusiTrue))
                } else {
                    var istrue = 0.0
                    var isfalse = 0.0
                    for (s in lineitemarryalist!!) {
                        val taxPercent = s.freshBooksTaxPercent?.toDouble()
                        val totalPrice = s.totalPrice!!.toDouble()
                        val lineItemex = taxPercent?.times(totalPrice)?.div(100.0f)
                        "%.2f".format(lineItemex).toDouble()
                        s.taxInclusive = false
                        s.totalPrice = (s.totalPrice.toString().toDouble() - s.taxAmount.toString().toDouble()).toString()
                        isfalse += s.totalPrice?.toDouble() ?: 0.0
                        istrue += s.taxAmount?.toDouble() ?: 0.0
                        sub_total_et.setText(df.format(isfalse))
                        val val1 = sub_total_et.text.toString().toDouble()
                        val val2 = tax_amount_et.text.toString().toDouble()
                        total_amount_et.setText(df.format(val1 + val2))
                    }
                    tax_amount_et.setText(df.format(istrue))
                }
                checkTaxValidation()
            } else {
                sub_total_et.setText(df.format(receiptModel?.subtotal))
                tax_amount_et.setText(df.format(receiptModel?.taxAmount))
                total_amount_et.setText(df.format(receiptModel?.totalAmount))
                checkTaxValidation()
            }
        } else {
            if (!lineitemarryalist.isNullOrEmpty()) {
                if (isTaxInclusive) {
                    var istrue = 0.0
                    var isfalse = 0.0

                    for (s in lineitemarryalist!!) {
                        val lineItemName = s.freshBooksTaxPercent
                        // This backs a gross price out to net. For example, at 10% a totalPrice of
                        // 110 gives 1.1, a net of 100 and a tax of 10.
                        val value1 = lineItemName?.let { 1 + (it / 100.0f) }
                        val value2 = value1?.let { s.totalPrice?.toDouble()?.div(it) }
                        // Subtracting the formatted net makes the net and tax add back to the
                        // gross exactly.
                        val value3 = value2?.let { s.totalPrice?.toDouble()?.minus(df.format(it).toDouble()) }
                        s.taxAmount = df.format(value3).toString()
                        s.taxInclusive = true
                        isfalse += df.format(value2).toDoubleOrNull() ?: 0.0
                        istrue += df.format(value3).toDoubleOrNull() ?: 0.0
                    }
                    sub_total_et.setText(df.format(isfalse))
                    tax_amount_et.setText(df.format(istrue))
                    // The total is rebuilt from the two displayed, already-formatted values.
                    total_amount_et.setText(df.format(sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()))
                    checkTaxValidation()
                } else {
                    var istrue = 0.0
                    var isfalse = 0.0
                    for (s in lineitemarryalist!!) {
                        val lineItemex = s.freshBooksTaxPercent
                        val totalPrice = s.totalPrice!!.toDouble()
                        // This adds tax on top of the price. For example, 15% of 200 gives 30, for
                        // a total of 230.
                        val value1 = lineItemex?.toDouble()?.times(totalPrice)?.div(100.0f)
                        s.taxAmount = value1.toString()
                        s.taxInclusive = false
                        isfalse += s.totalPrice?.toDouble() ?: 0.0
                        istrue += s.taxAmount?.toDouble() ?: 0.0
                    }
                    sub_total_et.setText(df.format(isfalse))
                    tax_amount_et.setText(df.format(istrue))
                    total_amount_et.setText(df.format(sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()))
                    checkTaxValidation()
                }
            } else {
                // With no line items, an empty subtotal gets focus for entry, and validation only
                // runs once a subtotal is present.
                if (TextUtils.isEmpty(sub_total_et.text.toString().trim())) {
                    sub_total_et.requestFocus()
                    sub_total_et.isCursorVisible = true
                } else {
                    checkTaxValidation()
                }
            }
        }


    }

}
