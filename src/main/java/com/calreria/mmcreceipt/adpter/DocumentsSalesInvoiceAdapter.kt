/*
 * Shows a list of receipt records as RecyclerView rows and turns each row's status, flags, dates
 * and amount into visible labels. Each bind also wires the row's clicks: one opens the
 * sales-invoice detail screen, one opens a note-editing dialog whose result goes to the caller's
 * OnUpdateNoteItemClickListener1, and one opens the full image. Row selection lives in one
 * SparseBooleanArray keyed by adapter position. toggleSelection, selectView, selectAllViews and
 * removeSelection change it and redraw the whole list, while selectedCount and selectedIds read it
 * back.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.PushsalesFragment
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.io.File
import java.text.DecimalFormat

/**
 * mActivity is used only to open the full image, and mContext is used for strings, preferences and
 * dialogs. fragment decides whether a row tap also writes tab info into its parent's arguments.
 * mSelectedItemsIds can be passed in to restore a selection; by default it starts empty.
 */
class DocumentsSalesInvoiceAdapter(
    val mActivity: Activity, val mContext: Context,
    var documentList: List<ReceiptModel>,
    val itemClickListener: OnUpdateNoteItemClickListener1,
    var fragment: Fragment,
    var mSelectedItemsIds: SparseBooleanArray = SparseBooleanArray()
) :
    RecyclerView.Adapter<DocumentsSalesInvoiceAdapter.ViewHolder>() {
    /**
     * The pattern gives exactly two decimals with no grouping, so 12.5 prints as "12.50" and
     * 1234.567 as "1234.57".
     */
    private val df = DecimalFormat("0.00")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; attaching
        // it here as well would fail.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.document_row_item, parent, false)
        return ViewHolder(
            view, mContext
        ) //here we are calling the constructor of the ViewHolder class which is defined below
    }

    override fun getItemCount(): Int {
        return documentList.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // bindItems sets every label and replaces every click listener on each bind, so a recycled
        // row shows nothing from its previous receipt except the views the status branches leave
        // alone.
        holder.bindItems(documentList[position], position)
    }

    //our view holder class
    inner class ViewHolder(itemView: View, private val mContext: Context) :
        RecyclerView.ViewHolder(itemView) {

        //function to bind the item with view
        fun bindItems(receipt: ReceiptModel, position: Int) {
            itemView.findViewById<TextView>(R.id.receipt_status_tv).text = receipt.status
            itemView.findViewById<TextView>(R.id.receipt_tv).text = receipt.vendorName

            // These views are hidden first because rows are recycled. Each status branch below
            // turns on only the labels that status needs.
            itemView.findViewById<LinearLayout>(R.id.edit_icon).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.show_more).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.duplicate_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.queued_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.comp_incomp_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = View.GONE
            // Statuses are matched exactly. Any other status skips this setup, so the labels
            // hidden above stay hidden; the rest keeps what the recycled view had.
            when (receipt.status) {
                "Pending for MMC Review" -> {
                    itemView.findViewById<LinearLayout>(R.id.edit_icon).visibility =
                        View.VISIBLE
                    // The server timestamp is reformatted as day.month.year with a 12-hour time.
                    // This status is the only one whose upload date includes the time.
                    itemView.findViewById<TextView>(R.id.receipt_created_tv).text =
                        "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.createdDate.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy hh:mm a"
                        ).trim()
                    if (receipt.isReceiptDuplicate == true) {
                        itemView.findViewById<TextView>(R.id.duplicate_tv).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.duplicate_tv).visibility =
                            View.GONE
                    }
                    // The queued label is hidden only when a path is set and no file exists at it.
                    // A null url, or a local file that is still present, shows the label.
                    if (receipt.url != null && !File(receipt.url!!).exists()) {
                        itemView.findViewById<TextView>(R.id.queued_tv).visibility =
                            View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.queued_tv).visibility =
                            View.VISIBLE
                    }
                }
                "Ready to Publish" -> {
                    // The summary line depends on the configured accounting integration
                    itemView.findViewById<TextView>(R.id.show_more).apply {
                        visibility = View.VISIBLE

                        // With at least one line item, two of the configured integration values
                        // add the first line item's tax group to the summary, and any other value
                        // shows only the category. The incomplete label then follows
                        // isReceiptIncompleteForPush, and a null flag counts as complete.
                        if (receipt.lineItems != null && receipt.lineItems!!.size > 0) {

                            val integrationWith = AppSharedPref.getStringPreferences(
                                mContext,
                                "prefKeyIntegrationWith"
                            )
                            if (integrationWith == "Reckon")
                                text =
                                    "Category: ${receipt.category} | Tax Group: ${receipt.lineItems?.get(0)?.taxGroupName}"
                            else if (integrationWith == "QuickBook")
                                text =
                                    "Category: ${receipt.category} | Tax Group: ${receipt.lineItems?.get(0)?.taxGroupName}"
                            else
                                text =
                                    "Category: ${receipt.category}"

                            if (receipt.isReceiptIncompleteForPush == true)
                                itemView.findViewById<TextView>(R.id.comp_incomp_tv).visibility =
                                    View.VISIBLE
                            else itemView.findViewById<TextView>(R.id.comp_incomp_tv).visibility =
                                View.GONE

                        } else {

                            // With no line items, or a null list, the summary falls back to
                            // "Uncategorized" and "NA". The incomplete label is shown for every
                            // integration setting.
                            val integrationWith = AppSharedPref.getStringPreferences(
                                mContext,
                                "prefKeyIntegrationWith"
                            )
                            if (integrationWith == "Reckon") {
                                text = "Category: Uncategorized | Tax Group: NA "
                                itemView.findViewById<TextView>(R.id.comp_incomp_tv).visibility =
                                    View.VISIBLE
                            } else if (integrationWith == "QuickBook") {
                                text = "Category: Uncategorized | Tax Group: NA "
                                itemView.findViewById<TextView>(R.id.comp_incomp_tv).visibility =
                                    View.VISIBLE
                            } else {
                                text = "Category: Uncategorized"
                                itemView.findViewById<TextView>(R.id.comp_incomp_tv).visibility =
                                    View.VISIBLE
                            }
                        }
                    }

                    itemView.findViewById<TextView>(R.id.receipt_created_tv).text =
                        "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.createdDate.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy"
                        ).trim()

                    // The unread dot appears only when the receipt is not marked read and
                    // isRejected is exactly false. A null isRejected hides it like a rejected
                    // receipt does. Archiving can still hide the dot later in this method.
                    if (receipt.isReceiptRead == true) {
                        itemView.findViewById<ImageView>(R.id.ready_unread_dot_iv).visibility =
                            View.GONE
                    } else if (receipt.isRejected == false) {
                        itemView.findViewById<ImageView>(R.id.ready_unread_dot_iv).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.ready_unread_dot_iv).visibility =
                            View.GONE
                    }

                    // The receipt date is shown only when isArchived is exactly false, so a null
                    // flag hides it as well.
                    if (receipt.isArchived == false) {
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).text =
                            "Receipt Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                                receipt.billDate.toString(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd.MM.yyyy"
                            ).trim()
                    } else {
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility =
                            View.GONE
                    }
                }
                "Pushed to Xero",
                "Pushed to ZarMoney",
                "Pushed to QuickBook",
                "Pushed to freshbook",
                "Pushed to Reckon" -> {
                    itemView.findViewById<TextView>(R.id.receipt_created_tv).text =
                        "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.createdDate.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy"
                        ).trim()

                    if (receipt.isArchived == false) {
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).text =
                            "Receipt Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                                receipt.billDate.toString(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd.MM.yyyy"
                            ).trim()
                    } else {
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility =
                            View.GONE
                    }
                }
            }
            // This runs after the status branches and overrides them: an archived receipt never
            // shows the unread dot, and the archive/reject marker appears only when the receipt is
            // both archived and rejected.
            if (receipt.isArchived == true) {
                itemView.findViewById<ImageView>(R.id.ready_unread_dot_iv).visibility = View.GONE

                if (receipt.isRejected == true) {
                    itemView.findViewById<TextView>(R.id.archive_reject_dot_iv).visibility =
                        View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.archive_reject_dot_iv).visibility =
                        View.GONE
                }
            } else {
                itemView.findViewById<TextView>(R.id.archive_reject_dot_iv).visibility =
                    View.GONE
            }

            itemView.findViewById<TextView>(R.id.receipt_uploadedby_tv).text =
                receipt.uploadedBy

            // Auto-size text needs API 26 or newer. On older devices the amount keeps the layout's
            // fixed size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                itemView.findViewById<TextView>(R.id.price_tv)
                    .setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, TypedValue.COMPLEX_UNIT_SP)
            }
            // TextUtils.isEmpty treats null like "", so a missing symbol prints the bare amount.
            // For example, symbol "$" with a total of 12.5 gives "$12.50".
            val symbol = if (!TextUtils.isEmpty(receipt.symbol)) receipt.symbol else ""

            itemView.findViewById<TextView>(R.id.price_tv).text =
                "$symbol${df.format(receipt.totalAmount)}"
            itemView.findViewById<TextView>(R.id.price_tv).isSelected = true
            // A null category shows "Uncategorized". A category that is only spaces trims to an
            // empty string and shows "Category: " with nothing after it.
            itemView.findViewById<TextView>(R.id.receipt_category_tv).text =
                "Category: ${(receipt.category?.trim() ?: "Uncategorized")}"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                itemView.findViewById<TextView>(R.id.receipt_category_tv)
                    .setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, TypedValue.COMPLEX_UNIT_SP)
            }
            itemView.findViewById<LinearLayout>(R.id.receipt_item).setOnClickListener {
                // The status match ignores case here, unlike the exact match used when binding. A
                // pending, non-rejected receipt opens details only if it is archived; otherwise
                // the user just gets the "under process" toast.
                if (receipt.status.equals(
                        "Pending for MMC Review",
                        true
                    ) && receipt.isRejected == false
                ) {
                    if (receipt.isArchived == true) {
                        val bundle = bundleOf(
                            "receiptDetail" to receipt,
                            "dynamicTitle" to (receipt.vendorName
                                ?: mContext.getString(R.string.receipt_details))
                        )
                        Navigation.findNavController(itemView)
                            .navigate(R.id.nav_receipt_salesinvoicedetail, bundle)

                    } else {
                        ProjectUtils.showToast(
                            mContext,
                            mContext.getString(R.string.receipt_under_process)
                        )
                    }
                } else {
                    // The cast assumes a PushsalesFragment is always hosted inside an
                    // UploadSalesInvoiceFragment; any other parent throws ClassCastException on
                    // tap. If the parent has no arguments, nothing is stored and its arguments
                    // stay null.
                    if (fragment is PushsalesFragment) {
                        val parentFragment = fragment.parentFragment as UploadSalesInvoiceFragment
                        val bundle = parentFragment.arguments
                        bundle?.putString("goToTab", mContext.getString(R.string.tab_title_pushed))
                        parentFragment.arguments = bundle
                    }
                    // The receipt itself is passed in the bundle, so ReceiptModel has to be a type
                    // that bundleOf can store. Without a vendor name, the title falls back to the
                    // generic details string.
                    val bundle = bundleOf(
                        "receiptDetail" to receipt,
                        "dynamicTitle" to (receipt.vendorName
                            ?: mContext.getString(R.string.receipt_details))
                    )
                    Navigation.findNavController(itemView)
                        .navigate(R.id.nav_receipt_salesinvoicedetail, bundle)

                }

            }

            itemView.findViewById<LinearLayout>(R.id.edit_icon).setOnClickListener {
                // The same status and rejection check as the row tap guards the dialog. The edit
                // icon is only made visible for the pending status.
                if (receipt.status.equals(
                        "Pending for MMC Review",
                        true
                    ) && receipt.isRejected == false
                ) {
                    val dialog = Dialog(mContext, android.R.style.Theme_Dialog)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.add_description_popup)
                    // The layout is set after setContentView so the dialog fills the screen width
                    // and takes only the height of its content.
                    dialog.window!!.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )

                    val done = dialog.findViewById<TextView>(R.id.btn_done)
                    val esc = dialog.findViewById<ImageView>(R.id.iv_close)
                    val description = dialog.findViewById<EditText>(R.id.ed_note)
                    description.setText(receipt.note)
                    // Back can close the dialog, but taps outside it cannot, so a half-typed note
                    // isn't lost by a stray touch.
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }

                    done.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The note, receipt id and dialog go to the listener only when the id
                            // is non-null. In either case the dialog is then cancelled, and the
                            // cancel listener dismisses it.
                            val id = receipt.id
                            if (id != null)
                                itemClickListener.onUpdateNoteItemClicked1(
                                    description.text.toString(),
                                    id,
                                    dialog
                                )
                            dialog.cancel()
                        }
                    })

                    esc.setOnClickListener { dialog.dismiss() }
                }

            }

            itemView.findViewById<ImageView>(R.id.receipt_iv).setOnClickListener {
                try {
                    // Any exception from opening the image is caught and ignored, so a missing or
                    // bad url does nothing visible.
                    ProjectUtils.openFullImage(mActivity, receipt.url)
                } catch (ex: Exception) {
                }
            }


            // A position that was never stored reads as false, so unselected rows need no entry.
            if (mSelectedItemsIds.get(position)) {
                itemView.findViewById<ImageView>(R.id.receipt_check_iv).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.receipt_check_iv).visibility =
                    View.GONE
            }
        }

    }

    fun toggleSelection(position: Int) {
        // An absent key reads as false, so the first toggle of a row selects it.
        selectView(position, !mSelectedItemsIds[position])
    }

    fun removeSelection() {
        // Replacing the array clears everything. Any reference obtained earlier from selectedIds
        // keeps the old entries.
        mSelectedItemsIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    fun selectAllViews() {
        // Only rows with a non-empty url are selected, and earlier selections stay. With 5 rows of
        // which 2 have no url, 3 entries are stored, the size differs from 5, and the queued-items
        // toast is shown.
        var countTemp = itemCount
        for (i in 0 until countTemp)
            if (documentList[i].url != null && documentList[i].url?.isNotEmpty()!!) mSelectedItemsIds.put(
                i,
                true
            )
        if (mSelectedItemsIds.size() != documentList.size) {
            ProjectUtils.showToast(mContext, mContext.getString(R.string.sel_msg_queued))
        }
        notifyDataSetChanged()
    }

    fun selectView(position: Int, value: Boolean) {
        // Deselecting deletes the key instead of storing false, which keeps size() equal to the
        // number of selected rows; selectedCount relies on this.
        if (value) mSelectedItemsIds.put(
            position,
            value
        ) else mSelectedItemsIds.delete(position)

        notifyDataSetChanged()
    }

    /**
     * The count is printed to standard output on every read before it is returned.
     */
    val selectedCount: Int
        get() {
            System.out.println(mSelectedItemsIds.size().toString())
            return mSelectedItemsIds.size()
        }

    /**
     * This returns the live array, not a copy, so the caller sees later changes until
     * removeSelection swaps in a new one. Keys are adapter positions, not receipt ids, and they do
     * not follow the receipts if documentList is reassigned.
     */
    val selectedIds: SparseBooleanArray
        get() = mSelectedItemsIds

}
