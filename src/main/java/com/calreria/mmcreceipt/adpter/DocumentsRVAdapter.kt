/*
 * Binds a list of receipt models into scrolling rows and tracks which rows the user has selected.
 * For each row, the view holder first hides or blanks the status-dependent views, then fills them
 * from the receipt's status, its archived and rejected flags, and integration preferences read
 * from shared preferences. Row taps open a detail screen through the navigation controller, and
 * the edit icon opens a note dialog whose result goes back through the listener. Selection lives
 * in one position-keyed boolean array that the toggle, select-all and clear methods change; each
 * change rebinds every row so the check icons follow it.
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
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.io.File
import java.text.DecimalFormat

/**
 * Selection state is keyed by adapter position, not by receipt id, so replacing or reordering
 * documentList does not move or clear existing selections.
 */
class DocumentsRVAdapter(
    val mActivity: Activity,
    val mContext: Context,
    var documentList: List<ReceiptModel>,
    var fm: FragmentManager,
    val itemClickListener: OnUpdateNoteItemClickListener,
    
    var mSelectedItemsIds: SparseBooleanArray = SparseBooleanArray(),
    
   
) : RecyclerView.Adapter<DocumentsRVAdapter.ViewHolder>() {

    /**
     * Formats totals with exactly two decimals, so a total of 12.5 shows as "12.50" and 3 as
     * "3.00".
     */
    private val df = DecimalFormat("0.00")
    /**
     * Passes false for attachToRoot because the RecyclerView attaches the row itself; the
     * adapter's own context goes to the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.document_row_item, parent, false)
        return ViewHolder(v, mContext)
    }

    override fun getItemCount(): Int {
        // The count follows documentList, so the list must not shrink below a position still held
        // in the selection array.
        return documentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position goes along so bindItems can look up the row's selected state.
        holder.bindItems(documentList[position], position)
    }

    /**
     * Inner, so it reads the adapter's list, formatter, listener, activity and selection array;
     * its own mContext parameter shadows the adapter's, but onCreateViewHolder passes the same
     * context.
     */
    inner class ViewHolder(itemView: View, val mContext: Context) :
        RecyclerView.ViewHolder(itemView) {

        

        /**
         * Holders are reused for other rows, so the status-dependent views are cleared first and
         * only then shown again by the matching status branch. Click listeners are set again on
         * every bind so they capture this row's receipt.
         */
        fun bindItems(receipt: ReceiptModel, position: Int) {

            itemView.findViewById<TextView>(R.id.receipt_status_tv).text = receipt.status
            itemView.findViewById<TextView>(R.id.receipt_tv).text = receipt.vendorName
            itemView.findViewById<TextView>(R.id.receipt_created_tv).text = ""
            itemView.findViewById<TextView>(R.id.duplicate_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.show_more).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.queued_tv).visibility = GONE
            itemView.findViewById<TextView>(R.id.comp_incomp_tv).visibility = GONE
            itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = GONE
            itemView.findViewById<LinearLayout>(R.id.edit_icon).visibility = View.GONE
            // A null status skips this whole block, so the upload date stays empty and the
            // status-specific labels stay hidden for that row.
            receipt.status?.let { status ->
                when (status) {
                    "Pending for MMC Review" -> {
                        // Turns the stored timestamp into day.month.year with 12-hour time and an
                        // AM/PM marker; the other status branches drop the time part.
                        itemView.findViewById<TextView>(R.id.receipt_created_tv).text = "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.createdDate.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy hh:mm a"
                        ).trim()
                        // Only an exact true shows the duplicate label; false and null both hide
                        // it.
                        if (receipt.isReceiptDuplicate == true) {
                            itemView.findViewById<TextView>(R.id.duplicate_tv).visibility = View.VISIBLE

                        } else {
                            itemView.findViewById<TextView>(R.id.duplicate_tv).visibility = View.GONE

                        }
                        // The edit icon is made visible only in this pending branch; for every
                        // other status it stays hidden from the reset above.
                        itemView.findViewById<LinearLayout>(R.id.edit_icon).visibility = View.VISIBLE
                        // The queued label shows when there is no url, or when the url names a
                        // file that exists on the device. It is hidden only when a url is set but
                        // no file exists at that path.
                        if (receipt.url != null) {
                            val imgFile = File(receipt.url!!)
                            if (imgFile.exists()) {
                                itemView.findViewById<TextView >(R.id.queued_tv).visibility = VISIBLE
                            }else{
                                itemView.findViewById<TextView>(R.id.queued_tv).visibility = GONE

                            }
                        }else{
                            itemView.findViewById<TextView>(R.id.queued_tv).visibility = VISIBLE

                        }
                    }
                    "Pushed to QuickBook", "Pushed to Xero", "Pushed to Reckon", "Pushed to ZarMoney", "Pushed to QuickBooks Desktop", "Pushed to freshbook"-> {
                        // For the pushed statuses, the upload date is shown without a time.
                        itemView.findViewById<TextView>(R.id.receipt_created_tv).text = "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                            receipt.createdDate.toString(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd.MM.yyyy"
                        ).trim()
                        // The receipt date shows only when isArchived is exactly false; a null
                        // flag hides it, the same as true.
                        if (receipt.isArchived == false) {
                            itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = VISIBLE
                            itemView.findViewById<TextView>(R.id.receipt_bill_tv).text = "Receipt Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                                receipt.billDate.toString(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd.MM.yyyy"
                            ).trim()

                        }else{
                            itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = GONE

                        }
                    }


                    "Ready to Publish" -> {
                        // The extra line is shown for every ready receipt; its text depends on
                        // whether line items exist and which integration is saved.
                        itemView.findViewById<TextView>(R.id.show_more).visibility = View.VISIBLE

                        // Only the first line item's tax group is used for the label, even when
                        // there are several items.
                        if(receipt!!.lineItems!=null&&receipt!!.lineItems!!.size>0){
                            // Which label format applies comes from the saved integration string;
                            // an unmatched or null value falls through to the category-only text.
                            var integrationText:String?= AppSharedPref.getStringPreferences(mContext, "prefKeyIntegrationWith")
                            when(integrationText){
                                "Xero"->{
                                    itemView.findViewById<TextView>(R.id.show_more).text =
                                        "Category: " + receipt.category +" | "+"Tax Group: "+receipt.lineItems?.get(0)?.taxGroupName
                                    // The incomplete label follows the receipt's own flag here,
                                    // unlike the branch with no line items, which always shows it.
                                    if (receipt?.isReceiptIncompleteForPush==true){
                                        itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = VISIBLE
                                    }else{
                                        itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = GONE
                                    }

                                }
                                "QuickBook"->{
                                    // For this integration the region preference decides the
                                    // format: "US" shows only the category, and any other or
                                    // missing region adds the tax group.
                                    if(AppSharedPref.getStringPreferences(mContext, "quickBooksOnlineRegion")=="US"){
                                        itemView.findViewById<TextView>(R.id.show_more).text =
                                            "Category: " + receipt.category
                                    }else{
                                        itemView.findViewById<TextView>(R.id.show_more).text =
                                            "Category: " + receipt.category+" | "+"Tax Group: "+receipt.lineItems?.get(0)?.taxGroupName
                                    }
                                    if (receipt?.isReceiptIncompleteForPush==true){
                                        itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = VISIBLE
                                    }else{
                                        itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = GONE
                                    }

                                }
                                "Reckon"->{
                                    itemView.findViewById<TextView>(R.id.show_more).text =
                                        "Category: " + receipt.category+" | "+"Tax Group: "+receipt.lineItems?.get(0)?.taxGroupName
                                    if (receipt?.isReceiptIncompleteForPush==true){
                                        itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = VISIBLE
                                    }else{
                                        itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = GONE
                                    }


                                }
                                else->{
                                    itemView.findViewById<TextView>(R.id.show_more).text =
                                        "Category: " + receipt.category
                                    if (receipt?.isReceiptIncompleteForPush==true){
                                        itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = VISIBLE
                                    }else{
                                        itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = GONE
                                    }
                                }
                            }



                        }else{
                            // With no line items the category is shown as uncategorized, and the
                            // incomplete label is made visible in every branch.
                            var integrationText:String?= AppSharedPref.getStringPreferences(mContext, "prefKeyIntegrationWith")
                            if((integrationText!=null)&&(integrationText== "Reckon")){
                                itemView.findViewById<TextView>(R.id.show_more).text =
                                    "Category: Uncategorized | Tax Group: NA "

                                itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = VISIBLE
                            }else if(integrationText=="QuickBook"){
                                if(AppSharedPref.getStringPreferences(mContext, "quickBooksOnlineRegion")=="US"){
                                    itemView.findViewById<TextView>(R.id.show_more).text =
                                        "Category: Uncategorized"
                                    itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = VISIBLE
                                }else{
                                    itemView.findViewById<TextView>(R.id.show_more).text =
                                        "Category: Uncategorized | Tax Group: NA "
                                    itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = VISIBLE
                                }
                            }else{
                                itemView.findViewById<TextView>(R.id.show_more).text =
                                    "Category: Uncategorized"
                                itemView.findViewById<TextView >(R.id.comp_incomp_tv).visibility = VISIBLE
                            }

                        }
                        // This check runs apart from the label choice. Only for the desktop
                        // integration value does the queued label follow the receipt's queued
                        // flag; for other integrations it keeps the state from the reset above.
                        if(AppSharedPref.getStringPreferences(mContext, "prefKeyIntegrationWith")=="QuickBooksDesktop"){
                            if(receipt.isQueuedToQuickBooksDesktop==true){
                                itemView.findViewById<TextView >(R.id.queued_tv).visibility = VISIBLE
                            }else{
                                itemView.findViewById<TextView >(R.id.queued_tv).visibility = GONE
                            }
                        }
                        // Sets the upload date after the label logic, without a time, as in the
                        // pushed branch.
                        itemView.findViewById<TextView>(R.id.receipt_created_tv).text =
                            "Upload Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                                receipt.createdDate.toString(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd.MM.yyyy"
                            ).trim()

                        // A read receipt always hides the dot. An unread receipt only shows it
                        // when isRejected is exactly false, and otherwise hides it.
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
                        // As in the pushed branch, the receipt date shows only when isArchived is
                        // exactly false.
                        if(receipt.isArchived==false){
                            itemView.findViewById<TextView >(R.id.receipt_bill_tv).visibility = VISIBLE
                            itemView.findViewById<TextView>(R.id.receipt_bill_tv).text = "Receipt Date: " + ProjectUtils.changeStringDateFormatWithLocale(
                                receipt.billDate.toString(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd.MM.yyyy"
                            ).trim()

                        }else{
                            itemView.findViewById<TextView>(R.id.receipt_bill_tv).visibility = GONE

                        }
                    }
                }
            }

            // Runs after the status branch, so an archived receipt always hides the unread dot,
            // whatever its status. The reject marker shows only for receipts that are both
            // archived and rejected.
            if (receipt.isArchived==true){
                itemView.findViewById<ImageView>(R.id.ready_unread_dot_iv).visibility = View.GONE
               if (receipt.isRejected==true){
                   itemView.findViewById<TextView>(R.id.archive_reject_dot_iv).visibility = View.VISIBLE
               }else{
                   itemView.findViewById<TextView>(R.id.archive_reject_dot_iv).visibility = View.GONE

               }
            } else {
                itemView.findViewById<TextView>(R.id.archive_reject_dot_iv).visibility = View.GONE
            }
            // The uploader name is set outside the status checks, so it shows for every status.
            itemView.findViewById<TextView>(R.id.receipt_uploadedby_tv).text = receipt.uploadedBy
            // Uniform text auto-size is only called on Android O and later; older versions keep
            // the layout's fixed size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Lets the text shrink from 14sp down to 8sp in 1sp steps so longer amounts fit
                // the view.
                itemView.findViewById<TextView>(R.id.price_tv)
                    .setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, TypedValue.COMPLEX_UNIT_SP)
            }
            // A null or empty symbol becomes an empty prefix. For example, symbol "$" and total
            // 7.5 give "$7.50", and a missing symbol gives "7.50".
            val currencySymbol = if (!TextUtils.isEmpty(receipt.symbol)) receipt.symbol else ""
            itemView.findViewById<TextView>(R.id.price_tv).text = currencySymbol + df.format(receipt.totalAmount)
            itemView.findViewById<TextView>(R.id.price_tv).isSelected=true
            // Only a null category falls back to "Uncategorized". A category of "  Food " shows as
            // "Category: Food", and an all-blank one shows as "Category: " with nothing after it.
            itemView.findViewById<TextView>(R.id.receipt_category_tv).text = "Category: " + (receipt.category?.trim()
                ?: "Uncategorized")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                itemView.findViewById<TextView>(R.id.receipt_category_tv)
                    .setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, TypedValue.COMPLEX_UNIT_SP)
            }

            itemView.findViewById<LinearLayout>(R.id.receipt_item).setOnClickListener {
                // The status match ignores case, and isRejected must be exactly false; a null flag
                // sends the tap to the detail screen in the else branch.
                if (receipt.status.equals(
                        "Pending for MMC Review",
                        true
                    ) && receipt.isRejected == false
                ) {
                    // A pending, unrejected receipt opens only when archived; otherwise the user
                    // gets a toast and stays on the list.
                    if (receipt.isArchived == true) {
                        val receiptTitle = receipt.vendorName ?: mContext.getString(R.string.receipt_details)
                        // The receipt itself goes into the bundle, so ReceiptModel must be a type
                        // bundleOf accepts, such as Parcelable or Serializable, or the call
                        // throws.
                        val args = bundleOf("receiptDetail" to receipt, "dynamicTitle" to receiptTitle)
                        Navigation.findNavController(itemView).navigate(R.id.nav_receipt_detail, args)

                    } else {
                        ProjectUtils.showToast(
                            mContext,
                            mContext.getString(R.string.receipt_under_process)
                        )
                    }

                } else {
                    // All other receipts open the detail screen. The title falls back to the
                    // string resource when vendorName is null.
                    val receiptTitle = receipt.vendorName ?: mContext.getString(R.string.receipt_details)
                    val args = bundleOf("receiptDetail" to receipt, "dynamicTitle" to receiptTitle)
                    Navigation.findNavController(itemView).navigate(R.id.nav_receipt_detail, args)
                }


            }

            // The listener is set on every row, but only two cases open a dialog: a pending,
            // unrejected receipt, or an archived one. Any other tap does nothing.
            itemView.findViewById<LinearLayout>(R.id.edit_icon).setOnClickListener {
                if (receipt.status.equals("Pending for MMC Review", true) && receipt.isRejected == false) {
                    // Clearing the title feature and using a transparent background leaves the
                    // custom popup layout as the only visible surface.
                    val dialog = Dialog(mContext, android.R.style.Theme_Dialog)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.add_description_popup)
                    val window = dialog.window
                    // Runs after setContentView so the window spans the full screen width and
                    // wraps its height.
                    window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
                    val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
                    val edNote = dialog.findViewById<EditText>(R.id.ed_note)
                    // Starts the field with the receipt's current note, so the user edits it
                    // instead of starting empty.
                    edNote.setText(receipt?.note)
                    dialog.setCancelable(true)
                    // Back cancels the dialog, but a touch outside it does not.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }
                    btnDone.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // A receipt with no id skips the listener call, so the edited note
                            // goes nowhere. The dialog still closes through cancel, which then
                            // runs the cancel listener's dismiss.
                            receipt.id?.let { id ->
                                itemClickListener.onUpdateNoteItemClicked(edNote.text.toString(), id, dialog)
                            }
                            dialog.cancel()
                        }
                    })
                    ivClose.setOnClickListener { dialog.dismiss() }


                } else if (receipt.isArchived == true) {
                    // Same dialog and callback as the pending branch, used for archived receipts
                    // that fail the pending check.
                    val dialog = Dialog(mContext, android.R.style.Theme_Dialog)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.add_description_popup)
                    val window = dialog.window
                    window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
                    val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
                    val edNote = dialog.findViewById<EditText>(R.id.ed_note)
                    edNote.setText(receipt?.note)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }
                    btnDone.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            receipt.id?.let { id ->
                                itemClickListener.onUpdateNoteItemClicked(edNote.text.toString(), id, dialog)
                            }
                            dialog.cancel()
                        }
                    })
                    ivClose.setOnClickListener { dialog.dismiss() }


                }
               }


            itemView.findViewById<ImageView>(R.id.receipt_iv).setOnClickListener {
                try {
                    // Opens the receipt's url in the full-image view. Any exception is caught and
                    // dropped, so a failed open leaves the list as it was.
                    ProjectUtils.openFullImage(
                        mActivity,
                        receipt.url
                    )
                } catch (e: Exception) {

                }

            }

            // A SparseBooleanArray returns false for a key it lacks, so rows never selected show
            // no check icon.
            if (mSelectedItemsIds.get(position))
                itemView.findViewById<ImageView>(R.id.receipt_check_iv).visibility = View.VISIBLE
            else
                itemView.findViewById<ImageView>(R.id.receipt_check_iv).visibility = View.GONE
        }

    }

    /**
     * Flips the row's selection through selectView, which also rebinds the list.
     */
    fun toggleSelection(position: Int) {
        selectView(position, !mSelectedItemsIds.get(position))
    }

    fun removeSelection() {
        // A new array replaces the old one, so a reference taken earlier from selectedIds keeps
        // the old selection.
        mSelectedItemsIds = SparseBooleanArray()
        // Rebinds every row so all check icons hide.
        notifyDataSetChanged()
    }

    /**
     * Adds only rows with a non-empty url and never removes an earlier selection. Rows without a
     * url stay unselected.
     */
    fun selectAllViews() {
        for (i in 0 until itemCount) {
            val model = documentList[i]
            if (model.url != null && model.url!!.isNotEmpty()) {
                mSelectedItemsIds.put(i, true)
            }
        }
        // For example, with five rows of which two have no url and none were selected before,
        // three entries differ from five, so the toast appears.
        if (mSelectedItemsIds.size() != documentList.size)
            ProjectUtils.showToast(mContext, mContext.getString(R.string.sel_msg_queued))
        notifyDataSetChanged()
    }

    /**
     * False deletes the key instead of storing false, so the array's size equals the number of
     * selected rows.
     */
    fun selectView(position: Int, value: Boolean) {
        if (value)
            mSelectedItemsIds.put(position, value)
        else
            mSelectedItemsIds.delete(position)

        // Rebinds every row rather than one, so every check icon matches the array.
        notifyDataSetChanged()
    }

    /**
     * The number of array entries, which selectView keeps equal to the selected rows. The value is
     * also printed to standard output on each read.
     */
    val selectedCount: Int
        get() {
        println(mSelectedItemsIds.size().toString())
        return mSelectedItemsIds.size()
    }

    /**
     * Returns the live array, so a caller sees later toggle and select-all changes through it.
     */
    val selectedIds: SparseBooleanArray
        get() {
        return mSelectedItemsIds
    }
}
