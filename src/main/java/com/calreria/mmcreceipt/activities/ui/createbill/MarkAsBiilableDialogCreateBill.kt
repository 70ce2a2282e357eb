/*
 * A full-screen dialog lets the user mark a receipt as billable, pick a customer from a searchable
 * spinner, set an optional markup percent and, for FreshBooks only, include the receipt image.
 * Switch and text changes are saved to the AppSharedPref keys "markAsBillable", "markup",
 * "markupPercentFB" and "clientId". The includeReceiptFB and addMarkupFB flags are written onto
 * the passed receipt. The spinner shows the names in customerAL, while customersResponseAL holds
 * the matching response objects for the integration named by "prefKeyIntegrationWith", so the two
 * lists must line up index by index. On dismiss, the stored clientId and the selected position go
 * back through the listener.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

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
import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.DecimalDigitsInputFilter
import com.calreria.mmcreceipt.utility.SearchableSpinner

/**
 * T is the customer response type of the active integration; the spinner position picked from
 * customerAL is used as an index into customersResponseAL, so both lists must have the same order.
 */
class MarkAsBiilableDialogCreateBill<T>(
    val receipt: ReceiptModel?,
    val customerAL: ArrayList<String>?,
    val customersResponseAL: ArrayList<T>?,
    var onMarkAsBillableOptionClickListner: OnMarkAsBillableOptionClickListner1
) : DialogFragment() {

    // The fragment manager recreates a shown dialog (after a rotation or a restart) through this
    // constructor; without its caller's data and listener the dialog closes in onCreate.
    constructor() : this(null, null, null, object : OnMarkAsBillableOptionClickListner1 { override fun onBackListener(clientId: String, position: Int) {} })

    /**
     * Built again on each call to setUpCustomerNameWithMarkAsBillable, so every time the billable
     * switch is turned on the spinner gets a fresh adapter over customerAL.
     */
    private lateinit var customerAdapter: ArrayAdapter<String>
    /**
     * Stays -1 until the spinner reports an item or a stored clientId is found in
     * customersResponseAL; onDismiss passes it to the listener as it stands.
     */
    private var selectedCustomerPosition = -1
    /**
     * Public, so a caller may set it before the dialog is shown; the text watcher keeps it in step
     * with the edit text, and an empty field counts as 0.0.
     */
    var markupPercentFB: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
        // DialogFragment builds its Dialog after onCreate, so the style must be set here to apply
        // to that dialog.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_mark_as_billable, container, false)

        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog?.setCancelable(true)
        // The back key still cancels, but a touch outside the full-screen window does not close
        // it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)


        dialog?.show()
        // Cancelling goes through dialog.dismiss(), so the clientId is still reported through
        // onDismiss below.
        dialog?.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(switch: DialogInterface) {
                dialog?.dismiss()
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show : Include receipt image in invoice switch only for FreshBooks
        if (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            ) == "FreshBooks"
        ) {
            view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).visibility =
                View.VISIBLE
        } else {
            view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).visibility =
                View.GONE
        }

        // The switches are restored from the stored flags, so the dialog opens in the state the
        // user left it in last time.
        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
            view.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).isChecked = true
            AppSharedPref.setBooleanPreferences(requireContext(), "markAsBillable", true)
            //Show Customer here
            view.findViewById<RelativeLayout>(R.id.customer_rl).visibility = View.VISIBLE

            // Also check : include receipt img switch here
            view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).isChecked =
                true
            // Turning billable on also turns on the receipt-image flag, even when the switch is
            // hidden because the integration is not FreshBooks.
            receipt?.includeReceiptFB = true

            //setUp Customer Spinner
            setUpCustomerNameWithMarkAsBillable(view)


            if (AppSharedPref.getBooleanPreferences(requireContext(), "markup")) {
                view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked = true
                view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.VISIBLE
                // Unless the caller set markupPercentFB before showing the dialog, it is null on a
                // new view, so the field starts at 0.0 and the stored percent is overwritten with
                // "0.0".
                if (markupPercentFB != null) {
                    view.findViewById<EditText>(R.id.markup_amount_perctange_et)
                        .setText(markupPercentFB.toString())
                } else {
                    markupPercentFB = 0.0
                    view.findViewById<EditText>(R.id.markup_amount_perctange_et)
                        .setText(markupPercentFB.toString())
                }
                AppSharedPref.setStringPreferences(requireContext(), "markupPercentFB",markupPercentFB.toString())
            } else {
                view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked = false
                view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.GONE
                // These setText calls run before watchAddAsMarkupPercent attaches its watcher at
                // the end of onViewCreated, so they do not change markupPercentFB themselves.
                view.findViewById<EditText>(R.id.markup_amount_perctange_et)
                    .setText("")
                AppSharedPref.setStringPreferences(requireContext(), "markupPercentFB","")
            }
        } else {
            // Only the customer row is hidden; the markup section keeps its layout state and the
            // stored markup values are left as they are.
            view.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).isChecked = false
            AppSharedPref.setBooleanPreferences(
                requireContext(),
                "markAsBillable",
                false
            )
            // Hide Customer here
            view.findViewById<RelativeLayout>(R.id.customer_rl).visibility = View.GONE
        }


        // mark As Billable Switch clck listner
        view.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).setOnClickListener {
            // The click listener runs after the switch has toggled, so isChecked is the new state.
            if (view.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).isChecked) {
                //Show Customer here
                view.findViewById<RelativeLayout>(R.id.customer_rl).visibility = View.VISIBLE
                AppSharedPref.setBooleanPreferences(
                    requireContext(),
                    "markAsBillable",
                    true
                )

                if (AppSharedPref.getBooleanPreferences(requireContext(), "markup")) {
                    view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked = true
                    view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.VISIBLE
                    // Unlike the first setup, this keeps an existing value or reads the stored
                    // one: stored "12.5" gives 12.5, while an empty or non-numeric string gives
                    // 0.0.
                    if (markupPercentFB == null) {
                        markupPercentFB = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                            ?.toDoubleOrNull() ?: 0.0
                    }
                    view.findViewById<EditText>(R.id.markup_amount_perctange_et)
                        .setText(markupPercentFB.toString())
                } else {
                    view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked = false
                    view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.GONE
                    view.findViewById<EditText>(R.id.markup_amount_perctange_et)
                        .setText("")
                }

                // Also check : include receipt img switch here
                view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).isChecked =
                    true
                // The adapter and the selection listener are rebuilt below, and the stored
                // clientId is selected again if it is found.
                receipt?.includeReceiptFB = true

                //setUp Customer Spinner
                setUpCustomerNameWithMarkAsBillable(view)
            } else {
                // Turning billable off leaves the stored clientId and the receipt flags unchanged,
                // so onDismiss still reports the last customer.
                AppSharedPref.setBooleanPreferences(
                    requireContext(),
                    "markAsBillable",
                    false
                )
                //Hide Customer here
                view.findViewById<RelativeLayout>(R.id.customer_rl).visibility = View.GONE
            }
        }

        // include receipt img switch click listner
        view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).setOnClickListener {
            // This switch only changes the receipt object; it has no stored preference, so on the
            // next open it follows the billable switch.
            if (view.findViewById<SwitchCompat>(R.id.include_receipt_img_invoice_switch).isChecked) {
                receipt?.includeReceiptFB = true
            } else {
                receipt?.includeReceiptFB = false
            }
        }

        // add as markup switch click listner
        view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).setOnClickListener {
            if (view.findViewById<SwitchCompat>(R.id.add_as_markup_switch).isChecked) {
                view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.VISIBLE
                receipt?.addMarkupFB = true

                AppSharedPref.setBooleanPreferences(
                    requireContext(),
                    "markup",
                    true
                )

            } else {
                view.findViewById<LinearLayout>(R.id.add_markup_ll).visibility = View.GONE
                // Clearing the text runs the watcher's empty branch, which sets markupPercentFB to
                // 0.0 and stores "0.0".
                view.findViewById<EditText>(R.id.markup_amount_perctange_et)
                    .setText("")
                receipt?.addMarkupFB = false
                AppSharedPref.setBooleanPreferences(
                    requireContext(),
                    "markup",
                    false
                )
            }
        }

        // Close Dialog
        view.findViewById<ImageView>(R.id.iv_dismiss).setOnClickListener {
            // Closing here also leads to onDismiss, which reports the stored clientId to the
            // listener.
            dialog?.dismiss()
        }

        // The watcher is added last, so only edits made after setup, by the user or by the markup
        // switch, update markupPercentFB.
        watchAddAsMarkupPercent(view)
    }

    /**
     * Fills the spinner with customerAL and maps each picked position to the id type of the active
     * integration before storing it as "clientId". It then selects the customer matching a
     * previously stored clientId, or the first item when none is stored.
     */
    fun setUpCustomerNameWithMarkAsBillable(view: View) {

        customerAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item, customerAL as List<String>)
        customerAdapter.setDropDownViewResource(
            R.layout.custom_dropdown_item
        )
        view.findViewById<SearchableSpinner>(R.id.customer_sp).adapter = customerAdapter
        view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelected(false)
        view.findViewById<SearchableSpinner>(R.id.customer_sp)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    selectedCustomerPosition = position


                    if (selectedCustomerPosition != -1) {
                        // The id is read from the response at the same index: a QuickBooks id
                        // string such as "57" becomes 57 and is stored as "57", FreshBooks uses
                        // its Int id and Xero its contactID; any other integration gives null, and
                        // Kotlin's toString turns that into the string "null".
                        val clientId: Any? =
                            when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                                "QuickBook",
                                "QuickBooksDesktop" -> {
                                    (customersResponseAL?.get(selectedCustomerPosition) as QBOCustomersResponse).id?.toInt()!!
                                }
                                "FreshBooks" -> {
                                    (customersResponseAL?.get(selectedCustomerPosition) as FreshBooksCustomersResponse).id!!
                                }
                                "Xero" -> {
                                    (customersResponseAL?.get(selectedCustomerPosition) as XeroCustomersResponse).contactID
                                }
                                else -> {
                                    null
                                }
                            }

                        println("clientidid$clientId")
                        // This stored value is what onDismiss reports and what the preselection
                        // below matches against the next time the spinner is set up.
                        AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId.toString())
                        println("client iiiid" + AppSharedPref.getStringPreferences(requireContext(), "clientId"))
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        // Preselection needs response objects; with an empty or null list the spinner keeps its
        // default selection.
        if (customersResponseAL != null && customersResponseAL.size > 0) {

            val clientId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
            // With no stored clientId the first customer is shown.
            if (clientId != null) {
                Log.v("clientId ***", "" + clientId)
                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "QuickBook",
                    "QuickBooksDesktop" -> {
                        // contains and indexOf compare with equals, so a match depends on how the
                        // response class compares this probe, which has only its id set.
                        val customerModel = QBOCustomersResponse()
                        customerModel.id = clientId
                        if (customersResponseAL.contains(customerModel as T)) {
                            selectedCustomerPosition =
                                customersResponseAL.indexOf(customerModel)
                            // Passing false selects the item without animation;
                            // selectedCustomerPosition is already set, so onDismiss can report it
                            // even before the spinner calls back.
                            view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelection(
                                selectedCustomerPosition,
                                false
                            )
                            Log.e(
                                "selectedCustPosition",
                                "" + selectedCustomerPosition + " / " + (customersResponseAL[selectedCustomerPosition] as QBOCustomersResponse).fullyQualifiedName
                            )
                        }
                    }
                    "Xero" -> {
                        // Same probe-and-equals lookup as for QuickBooks, keyed on contactID,
                        // which holds the stored string directly.
                        val customerModel = XeroCustomersResponse()
                        customerModel.contactID = clientId
                        if (customersResponseAL.contains(customerModel as T)) {
                            selectedCustomerPosition =
                                customersResponseAL.indexOf(customerModel)
                            view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelection(
                                selectedCustomerPosition,
                                false
                            )
                            Log.e(
                                "selectedCustPosition",
                                "" + selectedCustomerPosition + " / " + (customersResponseAL[selectedCustomerPosition] as XeroCustomersResponse)?.name
                            )
                        }
                    }
                    "FreshBooks" -> {
                        val customerModel = FreshBooksCustomersResponse()
                        // A saved clientId that is not numeric, for example one saved by another
                        // integration, matches no entry.
                        val freshBooksId = clientId.toIntOrNull()
                        if (freshBooksId != null) customerModel.id = freshBooksId
                        if (freshBooksId != null && customersResponseAL.contains(customerModel as T)) {
                            selectedCustomerPosition =
                                customersResponseAL.indexOf(customerModel)
                            view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelection(
                                selectedCustomerPosition,
                                false
                            )
                            Log.e(
                                "selectedCustPosition",
                                "" + selectedCustomerPosition + " / " + (customersResponseAL[selectedCustomerPosition] as FreshBooksCustomersResponse)?.organization
                            )
                        }
                    }
                }
            } else {
                view.findViewById<SearchableSpinner>(R.id.customer_sp).setSelection(
                    0,
                    false
                )
            }
        }
    }

    /**
     * The edit text is limited by DecimalDigitsInputFilter, and each change is parsed into
     * markupPercentFB and stored as "markupPercentFB".
     */
    private fun watchAddAsMarkupPercent(view: View) {
        view.findViewById<EditText>(R.id.markup_amount_perctange_et).filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 3))

        view.findViewById<EditText>(R.id.markup_amount_perctange_et)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    if (!TextUtils.isEmpty(
                            view.findViewById<EditText>(R.id.markup_amount_perctange_et).text.toString()
                        )
                    ) {
                        // Typing "." first replaces the text with "0.", which runs this watcher
                        // again; the parse below then reads "0." as 0.0, and the cursor is moved
                        // to the end.
                        if (s.toString()
                                .startsWith(".")
                        ) {
                            view.findViewById<EditText>(R.id.markup_amount_perctange_et).setText("0.")
                            view.findViewById<EditText>(R.id.markup_amount_perctange_et).setSelection(
                                view.findViewById<EditText>(R.id.markup_amount_perctange_et).text.length
                            )
                        }
                        markupPercentFB = view.findViewById<EditText>(R.id.markup_amount_perctange_et).text.trim()
                            .toString().toDouble()
                        AppSharedPref.setStringPreferences(
                            requireContext(),
                            "markupPercentFB",
                            markupPercentFB.toString()
                        )
                    } else {
                        // An empty field counts as a 0.0 markup and is stored as "0.0", not as an
                        // empty string.
                        markupPercentFB = 0.0
                        AppSharedPref.setStringPreferences(
                            requireContext(),
                            "markupPercentFB",
                            markupPercentFB.toString()
                        )

                    }
                }

                override fun afterTextChanged(s: Editable) {}
            });
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    /**
     * The reported clientId is the stored one, which may come from an earlier session if no
     * customer was picked this time. Without a stored value the listener is not called.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val clientId =
            AppSharedPref.getStringPreferences(requireContext(), "clientId")
        if (clientId != null) {
            onMarkAsBillableOptionClickListner.onBackListener(clientId, selectedCustomerPosition)
        }
        super.onDismiss(dialog)
    }
}
