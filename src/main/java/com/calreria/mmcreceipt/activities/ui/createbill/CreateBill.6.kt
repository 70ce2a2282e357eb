package com.calreria.mmcreceipt.activities.ui.createbill

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

/**
 * Fragment that lets the user pick a billable customer from the provider named in the
 * "prefKeyIntegrationWith" preference.
 */
class CreateBill : Fragment(), View.OnClickListener {


    private var receiptModel: ReceiptModel? = null

    private lateinit var customer_name_tv: TextView
    private lateinit var mark_as_billable_tv: TextView

    /**
     * Each provider keeps a string list and a response list, and both go to the dialog as a pair.
     */
    private var xeroCustomerAL: ArrayList<String>? = null
    private var xeroCustomersResponseAL: ArrayList<XeroCustomersResponse>? = null

    private var qboCustomerAL: ArrayList<String>? = null
    private var qboCustomersResponseAL: ArrayList<QBOCustomersResponse>? = null

    private var qboDesktopCustomerAL: ArrayList<String>? = null
    private var qboDesktopCustomersResponseAL: ArrayList<QBOCustomersResponse>? = null

    private var freshBooksCustomerAL: ArrayList<String>? = null
    private var freshBooksCustomersResponseAL: ArrayList<FreshBooksCustomersResponse>? = null
    /**
     * Holds the dialog position of the chosen customer, or -1 once the receipt is marked not
     * billable.
     */
    private var selectedCustomerPosition: Int = 0

    private fun openMarkAsBillableDialog() {
        // Only these four stored integration names open a dialog; any other value, including an
        // unset preference, does nothing.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "QuickBook" -> {
                val customerListFragment = MarkAsBiilableDialogCreateBill(receiptModel, qboCustomerAL, qboCustomersResponseAL, object : OnMarkAsBillableOptionClickListner1 {
                    override fun onBackListener(clientId: String, position: Int) {
                        // Billable state is read from the "markAsBillable" preference when the
                        // callback fires, not from the callback arguments.
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            selectedCustomerPosition = position
                            AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId.toString())
                            // If no customer matches the id, find returns null and the name view
                            // is cleared.
                            customer_name_tv.text = qboCustomersResponseAL?.find { it.id == clientId.toString() }?.fullyQualifiedName
                            mark_as_billable_tv.text = getString(R.string.yes)
                        } else {
                            // -1 marks that no customer is chosen; the stored "clientId"
                            // preference is left as it was.
                            selectedCustomerPosition = -1
                            customer_name_tv.text = getString(R.string.customer_invoice_later)
                            mark_as_billable_tv.text = getString(R.string.no)
                        }
                    }
                })
                // Every provider shows its dialog under the same tag in the child fragment
                // manager.
                customerListFragment.show(childFragmentManager, "MMCRECEIPT")
            }

            "Xero" -> {
                val customerListFragment = MarkAsBiilableDialogCreateBill(receiptModel, xeroCustomerAL, xeroCustomersResponseAL, object : OnMarkAsBillableOptionClickListner1 {
                    override fun onBackListener(clientId: String, position: Int) {
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            selectedCustomerPosition = position
                            AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId.toString())
                            // Xero customers are matched by contactID and shown by name.
                            customer_name_tv.text = xeroCustomersResponseAL?.find { it.contactID == clientId.toString() }?.name
                            mark_as_billable_tv.text = getString(R.string.yes)

                        } else {
                            selectedCustomerPosition = -1
                            customer_name_tv.text = getString(R.string.customer_invoice_later)
                            mark_as_billable_tv.text = getString(R.string.no)
                        }
                    }
                })
                customerListFragment.show(childFragmentManager, "MMCRECEIPT")
            }

            "FreshBooks" -> {
                val customerListFragment = MarkAsBiilableDialogCreateBill(receiptModel, freshBooksCustomerAL, freshBooksCustomersResponseAL, object : OnMarkAsBillableOptionClickListner1 {
                    override fun onBackListener(clientId: String, position: Int) {
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            selectedCustomerPosition = position
                            AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId.toString())
                            // FreshBooks customer ids are numeric, so the selected id is parsed before comparing
                            customer_name_tv.text = freshBooksCustomersResponseAL?.find { it.id == clientId.toString().toInt() }?.organization
                            mark_as_billable_tv.text = getString(R.string.yes)

                        } else {
                            selectedCustomerPosition = -1
                            customer_name_tv.text = getString(R.string.customer_invoice_later)
                            mark_as_billable_tv.text = getString(R.string.no)
                        }
                    }
                })

                customerListFragment.show(childFragmentManager, "MMCRECEIPT")

            }

            "QuickBooksDesktop" -> {
                // QuickBooks Desktop reuses the QBO response type, so lookup is by id and the
                // shown name is fullyQualifiedName, as for QuickBook.
                val customerListFragment = MarkAsBiilableDialogCreateBill(receiptModel, qboDesktopCustomerAL, qboDesktopCustomersResponseAL, object : OnMarkAsBillableOptionClickListner1 {
                    override fun onBackListener(clientId: String, position: Int) {
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            selectedCustomerPosition = position
                            AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId.toString())
                            customer_name_tv.text = qboDesktopCustomersResponseAL?.find { it.id == clientId.toString() }?.fullyQualifiedName
                            mark_as_billable_tv.text = getString(R.string.yes)
                        } else {
                            selectedCustomerPosition = -1
                            customer_name_tv.text = getString(R.string.customer_invoice_later)
                            mark_as_billable_tv.text = getString(R.string.no)
                        }
                    }
                })
                customerListFragment.show(childFragmentManager, "MMCRECEIPT")
            }
        }
    }

}
