/*
 * Shows each bank statement entry from a list of ReceiptModel as a RecyclerView row and keeps a
 * multi-selection of rows. The selection is held in one SparseBooleanArray keyed by adapter
 * position. The caller changes it through toggleSelection, selectView, selectAllViews and
 * removeSelection, and reads it back through selectedCount and selectedIds. Each change triggers a
 * full rebind, so every row's check icon follows the array. bindItems picks which views to show
 * from the status string, and sets tap handlers that can open the image, edit the note through
 * itemClickListener, or queue the statement file in DownloadManager.
 */
package com.calreria.mmcreceipt.adpter

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.ProjectUtils

import java.io.File
import java.text.DecimalFormat

/**
 * mActivity is used for opening the full image and for posting back to the UI thread, and mContext
 * is used for toasts, dialogs, permission checks and the download service. mSelectedItemsIds may
 * be passed in to keep an earlier selection, and its keys are positions in documentList.
 */
class DocumentsBankStatementAdapter(
    val mActivity: Activity,
    val mContext: Context,
    var documentList: List<ReceiptModel>,
    itemClickListener: OnUpdateNoteItemClickListener2,
    var mSelectedItemsIds: SparseBooleanArray = SparseBooleanArray()
) : RecyclerView.Adapter<DocumentsBankStatementAdapter.ViewHolder>() {

    /**
     * Receives the edited note text, the receipt id and the open dialog when Done is tapped in the
     * note dialog.
     */
    val itemClickListener = itemClickListener
    /**
     * Always prints two decimals, so a totalAmount of 12.5 with symbol "$" shows as "$12.50".
     */
    private val df = DecimalFormat("0.00")
    /**
     * Passed to requestPermissions, so the activity's permission result callback sees this code
     * for the storage request.
     */
    private val REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.document_row_item, parent, false)
        // The holder keeps its own context reference, which is the adapter's mContext and not the
        // parent's context.
        return ViewHolder(view, mContext)
    }

    override fun getItemCount(): Int {
        return documentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(documentList[position], position)
    }

    /**
     * Only rows whose url is non-empty can be selected. For any other row the selection is left as
     * it is and a toast is shown instead.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun toggleSelection(position: Int) {
        if (!documentList[position].url.isNullOrEmpty()) {
            // A missing key reads as false, so this flips the row: an unselected row gets value
            // true and a selected row gets false and is removed.
            selectView(position, true != mSelectedItemsIds[position])
        } else {
            ProjectUtils.showToast(mContext, mContext.getString(R.string.sel_msg_queued))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeSelection() {
        mSelectedItemsIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectAllViews() {
        for (i in 0 until itemCount) {
            if (!documentList[i].url.isNullOrEmpty()) {
                mSelectedItemsIds.put(i, true)
            }
        }
        // The count differs from the list size exactly when at least one row lacks a url. For
        // example, 5 rows with 2 url-less gives 3 keys, so the toast appears.
        if (mSelectedItemsIds.size() != documentList.size)
            ProjectUtils.showToast(mContext, mContext.getString(R.string.sel_msg_queued))
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectView(position: Int, value: Boolean) {
        if (value) {
            mSelectedItemsIds.put(position, value)
        } else {
            mSelectedItemsIds.delete(position)
        }
        notifyDataSetChanged()
    }

    /**
     * Also prints the count to standard output on every read.
     */
    val selectedCount: Int
        get() {
            println(mSelectedItemsIds.size().toString())
            return mSelectedItemsIds.size()
        }
    /**
     * Returns the live array and not a copy, so later selection changes show through it until
     * removeSelection swaps the instance.
     */
    val selectedIds: SparseBooleanArray
        get() = mSelectedItemsIds

    inner class ViewHolder(itemView: View, private val mContext: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Sets text, visibility and tap handlers for one row. Rows are reused, so every view it
         * changes has to be set again on each bind.
         */
        fun bindItems(receipt: ReceiptModel, position: Int) {
            itemView.findViewById<TextView>(R.id.receipt_status_tv).text = receipt.status

            // Only null is replaced by the placeholder. An empty bank name is shown as empty.
            if (receipt.nameOfBank == null) {
                itemView.findViewById<TextView>(R.id.receipt_tv).text = "Unknown Bank"
            } else {
                itemView.findViewById<TextView>(R.id.receipt_tv).text = receipt.nameOfBank
            }


            // Hides every optional view first, so each status branch below only has to turn on
            // what it needs.
            itemView.findViewById<TextView>(R.id.price_tv).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.edit_icon).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.rl_account).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.queued_tv).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.rl_statement).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.duplicate_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = View.GONE
            // Statuses are matched exactly and with case. Any other string leaves the optional
            // views hidden and does not set the created text.
            when (receipt.status) {
                "Pushed to freshbook",
                "Pushed to QuickBook",
                "Pushed to Xero",
                "Pushed to ZarMoney" -> {
                    // The four pushed statuses show the upload date as day, month and year only,
                    // with no time.
                    itemView.findViewById<TextView>(R.id.receipt_created_tv).text =
                        "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.createdDate.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy"
                        ).trim()
                    // A null isArchived counts as archived here, because only an explicit false
                    // shows the receipt date.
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
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = View.GONE
                    }
                }
                "Pending for MMC Review" -> {
                    itemView.findViewById<LinearLayout>(R.id.edit_icon).visibility = View.VISIBLE
                    // Unlike the other branches, this one keeps the time in 12-hour form with an
                    // AM/PM marker.
                    itemView.findViewById<TextView>(R.id.receipt_created_tv).text =
                        "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.createdDate.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy hh:mm a"
                        )
                            .trim()
                    if (receipt.isReceiptDuplicate == true) {
                        itemView.findViewById<TextView>(R.id.duplicate_tv).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.duplicate_tv).visibility = View.GONE
                    }
                    // The queued label is hidden only when url is set and no local file exists at
                    // that path. A null url or an existing file shows it.
                    if (receipt.url != null && !File(receipt.url).exists()) {
                        itemView.findViewById<TextView>(R.id.queued_tv).visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.queued_tv).visibility = View.VISIBLE
                    }
                }
                "Ready to Publish" -> {
                    itemView.findViewById<RelativeLayout>(R.id.rl_account).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.receipt_created_tv).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.rl_statement).visibility =
                        View.VISIBLE

                    itemView.findViewById<TextView>(R.id.tv_accountnumber).text =
                        receipt.accountNumber

                    itemView.findViewById<TextView>(R.id.receipt_created_tv)
                        .setTypeface(null, Typeface.NORMAL)
                    // Typeface and text size are reset here because a reused row may carry other
                    // styling.
                    itemView.findViewById<TextView>(R.id.receipt_created_tv).textSize = (12).toFloat()

                    itemView.findViewById<TextView>(R.id.receipt_created_tv).text =
                        "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.createdDate.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy"
                        )
                            .trim()
                    // Both statement bounds use the date with the 12-hour time, joined by " - ".
                    itemView.findViewById<TextView>(R.id.tv_statmentdate).text =
                        "Statement Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.bankStatementFrom.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy hh:mm a"
                        )
                            .trim() + " - " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.bankStateTo.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy hh:mm a"
                        ).trim()

                    // An unread row that is not rejected shows the dot. Any other row hides it.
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
                    if (receipt.isArchived == false) {
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).text =
                            "Receipt Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                                receipt.billDate.toString(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd.MM.yyyy"
                            ).trim()
                    } else {
                        itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = View.GONE
                    }
                }

            }
            // Archived rows always hide the unread dot, even one set visible above, and show the
            // reject marker only when isRejected is true.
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
                itemView.findViewById<TextView>(R.id.archive_reject_dot_iv).visibility = View.GONE
            }
            // uploadedBy is shown on every row whatever the status.
            itemView.findViewById<TextView>(R.id.receipt_uploadedby_tv).text = receipt.uploadedBy
            // Auto-size is applied only on API 26 and above: 8 to 14 in steps of 1, with unit 2
            // being sp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                itemView.findViewById<TextView>(R.id.price_tv)
                    .setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, 2)
            }

            var tmpCurrency = ""
            // TextUtils.isEmpty treats both null and "" as empty, so no currency prefix is added
            // in either case.
            if (!TextUtils.isEmpty(receipt.symbol)) {
                tmpCurrency = receipt.symbol.toString()
            }
            // The price text is set even though price_tv was hidden above, so it only shows if its
            // visibility is changed.
            itemView.findViewById<TextView>(R.id.price_tv)
                .text = tmpCurrency + df.format(receipt.totalAmount)
            // Marking the view selected lets a marquee-style TextView scroll text that does not
            // fit.
            itemView.findViewById<TextView>(R.id.price_tv).isSelected = true

            itemView.findViewById<TextView>(R.id.receipt_category_tv).text =
                "Category: " + (if (receipt.category == null) "Uncategorized" else receipt.category!!.trim())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                itemView.findViewById<TextView>(R.id.receipt_category_tv)
                    .setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, 2)
            }

            itemView.findViewById<LinearLayout>(R.id.receipt_item)
                .setOnClickListener {
                    // A null isRejected does not count as false, so the toast appears only for an
                    // explicit false.
                    if ("Pending for MMC Review".equals(receipt.status, true) && receipt.isRejected == false) {
                        ProjectUtils.showToast(
                            mContext,
                            mContext.getString(R.string.receipt_under_process)
                        )
                    }
                }

            itemView.findViewById<ImageView>(R.id.receipt_iv)
                .setOnClickListener {
                    // Taps on a row with a null url do nothing.
                    if (receipt.url != null) {
                        ProjectUtils.openFullImage(mActivity, receipt.url)
                    }
                }

            itemView.findViewById<LinearLayout>(R.id.edit_icon)
                .setOnClickListener {
                    // The same status and rejection test as the row tap guards the note editor, so
                    // the dialog opens only for those receipts.
                    if ("Pending for MMC Review".equals(
                            receipt.status,
                            true
                        ) && receipt.isRejected == false
                    ) {
                        // No title, a transparent background and full width give a borderless
                        // popup. The layout width can only be set once the content view is set.
                        val dialog = Dialog(mContext, android.R.style.Theme_Dialog)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.window?.setBackgroundDrawable(
                            ColorDrawable(Color.TRANSPARENT)
                        )
                        dialog.setContentView(R.layout.add_description_popup)

                        dialog
                            .window!!
                            .setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val btn_done = dialog.findViewById<TextView>(R.id.btn_done)
                        val btn_cancel = dialog.findViewById<ImageView>(R.id.iv_close)
                        val et_notes = dialog.findViewById<EditText>(R.id.ed_note)
                        // Pre-fills the editor with the current note so the user edits it rather
                        // than retyping it.
                        et_notes.setText(receipt.note)
                        dialog.setCancelable(true)
                        // The back key still cancels, but a tap outside does not, to avoid losing
                        // typed text by mistake.
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                        dialog.setOnCancelListener { dialog.dismiss() }
                        btn_done.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(arg0: View) {
                                // With a null id the callback is skipped and the dialog still
                                // closes, so the edit is dropped.
                                if (receipt.id != null) {
                                    itemClickListener.onUpdateNoteItemClicked2(
                                        et_notes.text.toString(),
                                        receipt.id!!,
                                        dialog
                                    )
                                }
                                // Cancel fires the cancel listener set above, which dismisses the
                                // dialog after the callback has received it.
                                dialog.cancel()
                            }
                        })
                        btn_cancel.setOnClickListener { dialog.dismiss() }
                    }
                }


            itemView.findViewById<TextView>(R.id.receipt_tv)
                .setOnClickListener {
                    // Tapping the bank name downloads the statement only when storage write
                    // permission is already granted. Otherwise it asks for permission, and the tap
                    // does not start a download.
                    if (ContextCompat.checkSelfPermission(
                            mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // The request is built and queued on a new thread, so the UI thread is not
                        // held while DownloadManager is called.
                        val t1 = Thread {
                            try {
                                val request =
                                    DownloadManager.Request(Uri.parse(receipt.bankStatementUrl))
                                // The file name comes from the URL, with the extension taken from
                                // it to help pick the name.
                                val fileName = URLUtil.guessFileName(
                                    receipt.bankStatementUrl,
                                    null,
                                    MimeTypeMap.getFileExtensionFromUrl(receipt.bankStatementUrl)
                                )
                                request.setTitle(fileName) //Set a title of notification

                                request.setDescription("Some description about file") // Set description
                                // The file is saved in the public Downloads folder under the
                                // guessed name.
                                request.setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS,
                                    fileName
                                ) //Set the destination to the external storage public directory (Downloads folder)
                                request.setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                                ) //Set notification visibility
                                request.setAllowedNetworkTypes( //Set the type of network on which your task can be held (WIFI or WWAN)
                                    DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
                                )
                                val manager =
                                    mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                manager.enqueue(request) //Get download manager service and enqueue file
                            } catch (e: Exception) {
                                // Any failure, such as an unparseable or null bankStatementUrl, is
                                // printed and reported to the user, and no download is queued.
                                e.printStackTrace()
                                // Toasts must be shown from the UI thread, so the error message is
                                // posted back through the activity.
                                mActivity.runOnUiThread {
                                    ProjectUtils.showToast(mContext, mContext.getString(R.string.something_went_wrong_message))
                                }
                            }
                        }

                        t1.start()
                    } else {
                        // The result arrives in the activity's onRequestPermissionsResult with
                        // REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION. This adapter does not
                        // retry the download itself.
                        ActivityCompat.requestPermissions(
                            mContext as Activity,
                            arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION
                        )
                    }

                }

            // A position missing from the array reads as false, so only selected rows show the
            // check icon.
            if (mSelectedItemsIds[position]) {
                itemView.findViewById<ImageView>(R.id.receipt_check_iv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.receipt_check_iv).visibility = View.GONE
            }
        }
    }
}
