package com.calreria.mmcreceipt.activities.ui.createbill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.SearchableSpinner

/**
 * Fragment for the bill form. The fragment itself is the click listener for every clickable view,
 * so one onClick handles all of them.
 */
class CreateBill : Fragment(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var invoice_name_et: EditText

    private var currencySP: SearchableSpinner? = null
    private lateinit var tax_inclusive_cb: SwitchCompat

    private lateinit var date_imv: ImageView
    private lateinit var total_amount_et: EditText

    private lateinit var currency_symbol_subtotal: TextView
    private lateinit var currency_symbol_tax: TextView
    private lateinit var currency_symbol_total: TextView

    private lateinit var create_date_tv: TextView
    private lateinit var push_as_bill_tv: TextView
    private lateinit var save_tv: TextView
    private var payment_sp: Spinner? = null
    private lateinit var l_paymentAccount1: LinearLayout
    private var isExpenseOrBill: Boolean = false
    private var isTaxInclusive: Boolean = false
    private lateinit var customer_address: EditText
    private lateinit var edit_note1: EditText
    private lateinit var phone_et: EditText
    private lateinit var customer_name_tv: TextView
    private lateinit var mark_as_billable_tv: TextView
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var line_item_add_iv: ImageView
    private lateinit var vendor_name_et: EditText



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_create_bill, container, false)
        // push_as_bill_tv and create_date_tv are not assigned in this method. Because they are
        // lateinit, they must be set before their listeners are registered below, or reading them
        // throws.
        initview(rootView)

        date_imv = rootView.findViewById(R.id.date_imv)
        sub_total_et = rootView.findViewById(R.id.sub_total_et)
        tax_amount_et = rootView.findViewById(R.id.tax_amount_et)
        total_amount_et = rootView.findViewById(R.id.total_amount_et)
        tax_inclusive_cb = rootView.findViewById(R.id.tax_inclusive_cb)
        save_tv = rootView.findViewById(R.id.save_tv)
        vendor_name_et = rootView.findViewById(R.id.vendor_name_et)
        customer_address = rootView.findViewById(R.id.customer_address)
        phone_et = rootView.findViewById(R.id.phone_et)
        invoice_name_et = rootView.findViewById(R.id.invoice_name_et)
        currencySP = rootView.findViewById(R.id.currency_sp)
        customer_name_tv = rootView.findViewById(R.id.customer_name_tv)
        mark_as_billable_tv = rootView.findViewById(R.id.mark_as_billable_tv)
        currency_symbol_subtotal = rootView.findViewById(R.id.currency_symbol_subtotal)
        currency_symbol_tax = rootView.findViewById(R.id.currency_symbol_tax)
        currency_symbol_total = rootView.findViewById(R.id.currency_symbol_total)
        edit_note1 = rootView.findViewById(R.id.edit_note)
        payment_sp = rootView.findViewById(R.id.payment_sp)
        l_paymentAccount1 = rootView.findViewById(R.id.l_paymentAccount1)

        // This screen always treats the record as an expense or bill.
        isExpenseOrBill = true

        AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
        // Anything other than true, including a null result, takes the else branch.
        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable") == true) {
            rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text =
                getString(R.string.yes)
        } else {
            rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text = getString(R.string.no)
            // The customer name hint is replaced only when the bill is not billable. The billable
            // case leaves the layout's text in place.
            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                getString(R.string.customer_invoice_later)
        }

         // The flag and the switch are set together from the same stored preference, so the field
         // matches what the user sees.
         if (AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive") == true) {
             isTaxInclusive = true
             tax_inclusive_cb.isChecked = true
        } else {
             isTaxInclusive = false
             tax_inclusive_cb.isChecked = false
        }

        rootView.findViewById<ImageView>(R.id.date_imv).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.save_tv).setOnClickListener(this)
        line_item_add_iv = rootView.findViewById(R.id.line_item_add_iv)
        line_item_add_iv.setOnClickListener(this)
        push_as_bill_tv.setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).setOnClickListener(this)
        create_date_tv.setOnClickListener(this)

        getMMCFreshbooksAllCurrecny()

        setUpAllSpinner(rootView)
        watchTaxInclusive()
        return rootView
    }
}
