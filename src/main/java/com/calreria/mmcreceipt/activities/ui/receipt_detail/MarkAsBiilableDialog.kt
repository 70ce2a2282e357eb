/*
 * A full-screen dialog lets the user mark a receipt as billable, choose a customer from the
 * accounting integration's list, decide whether the receipt image goes on the invoice, and set a
 * markup percentage. Each switch or text change is written straight onto the ReceiptModel passed
 * in, so the caller's object holds the choices while the dialog is open. Spinner position n names
 * customerAL[n] and picks customersResponseAL[n], whose class depends on the
 * "prefKeyIntegrationWith" preference. selectedCustomerPosition is shared by the spinner listener,
 * the preselection step and onDismiss, which hands the receipt and that position back through the
 * listener.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.DecimalDigitsInputFilter
import com.calreria.mmcreceipt.utility.SearchableSpinner

/**
 * T must be the response class for the current integration (Xero, QBO or FreshBooks), because
 * entries of customersResponseAL are cast to it unchecked; customerAL and customersResponseAL must
 * list the same customers in the same order.
 */
class MarkAsBiilableDialog<T>(
    val receipt: ReceiptModel?,
    val customerAL: ArrayList<String>?,
    val customersResponseAL: ArrayList<T>?,
    var onMarkAsBillableOptionClickListner: OnMarkAsBillableOptionClickListner
) : DialogFragment() {

    // The fragment manager recreates a shown dialog (after a rotation or a restart) through this
    // constructor; without its caller's data and listener the dialog closes in onCreate.
    constructor() : this(null, null, null, object : OnMarkAsBillableOptionClickListner { override fun onBackListener(receipt: ReceiptModel?, position: Int) {} })
    /**
     * -1 means no customer picked; onDismiss passes it on unchanged when neither the user nor the
     * preselection step set a position.
     */
    private var selectedCustomerPosition = -1
    private var customer_sp: SearchableSpinner? = null
    private lateinit var customerAdapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance has a null receipt, so the onDismiss below skips the listener for
        // it.
        if (savedInstanceState != null) dismiss()
        // Runs in onCreate so the style is set before onCreateDialog builds the dialog.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_mark_as_billable, container, false)
        // MATCH_PARENT in both directions makes the window fill the screen; the style alone is not
        // relied on for that.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.show()
        // Back press cancels, and the cancel then dismisses, so it reaches onDismiss and reports
        // back like the close icon does.
        dialog?.setOnCancelListener {
            dialog?.dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The include-image switch is shown only for FreshBooks, but includeReceiptFB is still set
        // to true below for every integration once the receipt is billable.
        if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "FreshBooks") {
            view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).visibility = View.VISIBLE
        } else {
            view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).visibility = View.GONE
        }

        /*mark as billable*/
        if (receipt?.markAsBillable == true) {
            // Restores a billable receipt: customer row shown, spinner filled, and markup fields
            // restored from the saved flag and percentage.
            view.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).isChecked = true
            view.findViewById<RelativeLayout>(R.id.customer_rl).visibility = View.VISIBLE

            // Reopening a billable receipt turns the include-image option back on, even if it was
            // switched off last time.
            view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).isChecked = true
            receipt.includeReceiptFB = true

            setUpCustomerNameWithMarkAsBillable(view)

            if (receipt?.addMarkupFB == true) {
                view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked = true
                view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.VISIBLE
                // Double.toString gives "12.5" for 12.5 and "10.0" for 10.0; the text watcher is
                // not attached yet, so this does not write markupPercentFB.
                view.findViewById<EditText>(R.id.markup_amount_perctange_et).setText("" + receipt?.markupPercentFB.toString())
            } else {
                view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked = false
                view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.GONE
                view.findViewById<EditText>(R.id.markup_amount_perctange_et).setText("")

            }
        } else {
            view.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).isChecked = false
            view.findViewById<RelativeLayout>(R.id.customer_rl).visibility = View.GONE
        }

        // The switch has already toggled when the click arrives, so isChecked is the new state.
        view.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).setOnClickListener {
            if (view.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).isChecked) {
                view.findViewById<RelativeLayout>(R.id.customer_rl).visibility = View.VISIBLE
                receipt?.markAsBillable = true

                view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).isChecked = true
                receipt?.includeReceiptFB = true

                if (receipt?.addMarkupFB == true) {
                    view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked = true
                    view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.VISIBLE
                    // The watcher is attached by now, so this setText reparses into
                    // markupPercentFB, and the empty text in the else branch sets it to 0.0.
                    view.findViewById<EditText>(R.id.markup_amount_perctange_et)
                        .setText("" + receipt?.markupPercentFB.toString())
                } else {
                    view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked = false
                    view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.GONE
                    view.findViewById<EditText>(R.id.markup_amount_perctange_et).setText("")

                }
                // Each time billing is switched on, a new adapter and a new selection listener
                // replace the old ones.
                setUpCustomerNameWithMarkAsBillable(view)

            } else {
                // Only the flag is cleared; clientId, includeReceiptFB and the markup values stay
                // on the receipt.
                receipt?.markAsBillable = false
                view.findViewById<RelativeLayout>(R.id.customer_rl).visibility = View.GONE
            }
        }

        /*include (image of original receipt) on Invoice*/
        view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).setOnClickListener {
            if (view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).isChecked) {
                receipt?.includeReceiptFB = true
            } else {
                receipt?.includeReceiptFB = false
            }
        }

        /*add as markup*/
        view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).setOnClickListener {
            if (view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked) {
                view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.VISIBLE
                receipt?.addMarkupFB = true
            } else {
                view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.GONE
                // Clearing the field fires the watcher, which sets markupPercentFB to 0.0.
                view.findViewById<EditText>(R.id.markup_amount_perctange_et).setText("")
                receipt?.addMarkupFB = false
            }
        }

        // Closing here goes through onDismiss, which returns the edited receipt to the caller.
        view.findViewById<ImageView>(R.id.iv_dismiss).setOnClickListener{
            dialog?.dismiss()
        }
        // Attached last so the initial setText calls above do not run the watcher.
        watchAddAsMarkupPercent(view)

    }


    /**
     * Fills the customer spinner, maps a picked position to receipt.clientId, and preselects the
     * receipt's saved customer. customerAL must be non-null here, since the cast to a non-null
     * List fails on null.
     */
    fun setUpCustomerNameWithMarkAsBillable(view: View) {
        customer_sp = view.findViewById(R.id.customer_sp) as SearchableSpinner?

        customerAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item, customerAL as List<String>)
        customerAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)

        customer_sp?.setAdapter(customerAdapter)
        customer_sp?.setSelected(false)
        customer_sp?.setTitle("Customer list")

        view.findViewById<SearchableSpinner>(R.id.customer_sp)?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Example: with Xero and position 2, clientId becomes the contactID of
                // customersResponseAL[2]; with an integration value not listed below, clientId is
                // left as it was.
                selectedCustomerPosition = position

                if (selectedCustomerPosition != -1) {

                    when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                        "Xero" -> {
                            receipt?.clientId = (customersResponseAL?.get(selectedCustomerPosition) as XeroCustomersResponse).contactID
                        }
                        "QuickBook", "QuickBooksDesktop" -> {
                            receipt?.clientId = (customersResponseAL?.get(selectedCustomerPosition) as QBOCustomersResponse).id
                        }
                        "FreshBooks" -> {
                            receipt?.clientId = (customersResponseAL?.get(selectedCustomerPosition) as FreshBooksCustomersResponse).id
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        // A null list skips preselection and shows no message; an empty list shows the validation
        // dialog instead.
        if (customersResponseAL != null) {
            if (customersResponseAL.size > 0) {
                if (receipt?.clientId != null) {
                    Log.v("clientId ***", "" + receipt?.clientId.toString())
                    when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                        "Xero" -> {
                            // A probe object carrying only the saved id is looked up; contains and
                            // indexOf use equals, so whether it matches depends on how the
                            // response class defines equals.
                            val xeroCustomerResponse = XeroCustomersResponse()
                            xeroCustomerResponse.contactID = receipt?.clientId.toString()
                            if (customersResponseAL.contains(xeroCustomerResponse as T)) {
                                // indexOf gives the first match, so with duplicate ids the
                                // earliest entry is selected.
                                selectedCustomerPosition = customersResponseAL.indexOf(xeroCustomerResponse as T)
                                view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelection(selectedCustomerPosition, false)

                                Log.e(
                                    "selectedCustPosition",
                                    selectedCustomerPosition.toString() + " / " + (customersResponseAL[selectedCustomerPosition] as XeroCustomersResponse).name
                                )
                            }
                        }
                        "QuickBook", "QuickBooksDesktop" -> {
                            val qboCustomersResponse = QBOCustomersResponse()
                            // The saved clientId is compared as text here, while the FreshBooks
                            // branch below converts it to an Int.
                            qboCustomersResponse.id = receipt?.clientId.toString()
                            if (customersResponseAL.contains(qboCustomersResponse as T)) {
                                selectedCustomerPosition = customersResponseAL.indexOf(qboCustomersResponse as T)
                                view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelection(selectedCustomerPosition, false)
                                Log.e(
                                    "selectedCustPosition",
                                    selectedCustomerPosition.toString() + " / " + (customersResponseAL[selectedCustomerPosition] as QBOCustomersResponse).fullyQualifiedName
                                )
                            }
                        }
                        "FreshBooks" -> {
                            val freshBooksCustomersResponse = FreshBooksCustomersResponse()
                            // Numeric text becomes the id ("1042" gives 1042). A clientId that is not
                            // numeric, for example one saved by another integration, matches no entry.
                            freshBooksCustomersResponse.id = receipt?.clientId.toString().toIntOrNull()
                            if (customersResponseAL.contains(freshBooksCustomersResponse as T)) {
                                selectedCustomerPosition = customersResponseAL.indexOf(freshBooksCustomersResponse as T)
                                view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelection(selectedCustomerPosition, false)
                                Log.e(
                                    "selectedCustPosition",
                                    selectedCustomerPosition.toString() + " / " + (customersResponseAL[selectedCustomerPosition] as FreshBooksCustomersResponse).organization
                                )
                            }
                        }
                    }
                } else {
                    // With no saved clientId the first customer is shown, without animation.
                    view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelection(0, false)
                }
            } else {
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    "",
                    getString(R.string.accounting_customer_validation_error_message)
                )
            }
        }
    }

    private fun watchAddAsMarkupPercent(view: View) {
        // The input filter limits what can be typed; the watcher then keeps markupPercentFB in
        // step with the text.
        view.findViewById<EditText>(R.id.markup_amount_perctange_et).filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 3))
        view.findViewById<EditText>(R.id.markup_amount_perctange_et)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Empty text stores 0.0 rather than leaving the previous percentage.
                    if (!TextUtils.isEmpty(view.findViewById<EditText>(R.id.markup_amount_perctange_et).text.toString())) {
                        if (s.toString().startsWith(".")) {
                            // Typing "." alone becomes "0."; the setText runs this watcher again
                            // with "0.", which parses to 0.0, and the cursor is moved back to the
                            // end.
                            view.findViewById<EditText>(R.id.markup_amount_perctange_et).setText("0.")
                            view.findViewById<EditText>(R.id.markup_amount_perctange_et)
                                .setSelection(view.findViewById<EditText>(R.id.markup_amount_perctange_et).text.length)
                        }
                        // Example: "12.5" stores 12.5; surrounding spaces are trimmed before
                        // parsing.
                        receipt?.markupPercentFB = view.findViewById<EditText>(R.id.markup_amount_perctange_et).text.trim().toString().toDouble()
                    } else {
                        receipt?.markupPercentFB = 0.0
                    }
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is built by the superclass; full-screen layout and title removal are handled
        // in onCreate and onCreateView.
        val dialog = super.onCreateDialog(savedInstanceState)

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The receipt has been edited in place, so the listener gets the same object with the
        // current position, or -1 if none was picked; it runs before super.onDismiss.
        receipt?.let { onMarkAsBillableOptionClickListner.onBackListener(receipt, selectedCustomerPosition) }
        super.onDismiss(dialog)
    }
}
