/*
 * Runs a contextual action bar for a list of sales-invoice documents. It shows a custom view of
 * icon buttons instead of menu items. The integer tag passed in decides two things: which icons
 * are visible, and which host fragment class the fragment is cast to when an icon is tapped. Each
 * tap forwards the shared adapter and list to that host. Most taps then end the mode, and ending
 * it clears the adapter's selection and tells the host to reset its action-mode reference.
 */
package com.calreria.mmcreceipt.utility.photoview

import android.content.Context
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.ArchiveSalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.PushsalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.ReadysalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.pendingsalesFragment
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel

// fragmentTag: 0 = pending, 1 = ready, 2 = pushed, 3 = archived
class ToolbarActionModeCallback3(
    private val context: Context,
    private val fragment: Fragment, private val fragmentTag: Int,
    private val documentsRVAdapter: DocumentsSalesInvoiceAdapter,
    private val documentsAL: ArrayList<ReceiptModel>) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val inflater = LayoutInflater.from(context)
        // The custom view is inflated without a parent and stands in for the menu, which stays
        // empty; returning true lets the mode start.
        mode.customView = inflater.inflate(R.layout.cab_menus_layout, null) as ViewGroup
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Tag 0 hides archive and approve. Tag 1 shows both and hides note update. Tag 2 hides all
        // three, leaving delete and select-all. Tag 3 shows archive with the unarchive icon. Any
        // other tag changes no visibility.
        when (fragmentTag) {
            0 -> {
                // The archive icon is reset here because tag 3 swaps it to the unarchive image.
                mode.customView.findViewById<ImageView>(R.id.item_archive).setImageResource(R.drawable.ic_archive_icon)
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility = View.GONE
            }
            1 -> {
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility = View.VISIBLE
                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility = View.VISIBLE
                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility = View.GONE
            }
            2 -> {
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility = View.GONE
            }
            3 -> {
                mode.customView.findViewById<ImageView>(R.id.item_archive).setImageResource(R.drawable.ic_unarchive_icon)
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility = View.VISIBLE
                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility = View.GONE
            }
        }


        // Listeners are set again on each prepare call, replacing earlier ones. The tag must match
        // the host's class, or the casts below throw ClassCastException. Approve finishes the mode
        // even when the tag is not 1.
        mode.customView.findViewById<ImageView>(R.id.item_approve).setOnClickListener {
            if (fragmentTag == 1) (fragment as ReadysalesFragment).approveRows(documentsRVAdapter, documentsAL)
            mode.finish()
        }

        // Tag 2 has no branch here, so a tap would only finish the mode; the icon is hidden for
        // that tag anyway.
        mode.customView.findViewById<ImageView>(R.id.item_archive).setOnClickListener {
            when (fragmentTag) {
                0 -> (fragment as pendingsalesFragment).archiveUnArchiveRows(documentsRVAdapter, documentsAL)
                1 -> (fragment as ReadysalesFragment).archiveUnArchiveRows(documentsRVAdapter, documentsAL)
                3 -> (fragment as ArchiveSalesFragment).archiveUnArchiveRows(documentsRVAdapter, documentsAL)
            }
            mode.finish()
        }

        mode.customView.findViewById<ImageView>(R.id.item_delete).setOnClickListener {
            // Delete asks for confirmation first. The rows are removed and the mode finished only
            // on OK. Cancel leaves the mode open and the selection intact.
            DialogUtil.showTwoButtonDialog(context, "",
                    context.getString(R.string.delete_message), context.getString(R.string.ok), context.getString(R.string.cancel),
                    object : DialogUtil.OnAlertOptionSelection {
                        override fun onPositiveButtonSelected() {
                            when (fragmentTag) {
                                0 -> (fragment as pendingsalesFragment).deleteRows(documentsRVAdapter, documentsAL)
                                1 -> (fragment as ReadysalesFragment).deleteRows(documentsRVAdapter, documentsAL)
                                2 -> (fragment as PushsalesFragment).deleteRows(documentsRVAdapter, documentsAL)
                                3 -> (fragment as ArchiveSalesFragment).deleteRows(documentsRVAdapter, documentsAL)
                            }
                            mode.finish()
                        }

                        override fun onNegativeButtonSelected() {

                        }
                    })
        }

        // Only tag 0 updates notes, but the mode finishes for any tag.
        mode.customView.findViewById<ImageView>(R.id.item_note_update).setOnClickListener {
            if (fragmentTag == 0) (fragment as pendingsalesFragment).updateNoteRows(documentsRVAdapter, documentsAL)
            mode.finish()
        }

        // Select-all does not finish the mode, so the user can keep adjusting the selection after
        // toggling all rows.
        mode.customView.findViewById<ImageView>(R.id.item_select_all).setOnClickListener {
            when (fragmentTag) {
                0 -> (fragment as pendingsalesFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
                1 -> (fragment as ReadysalesFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
                2 -> (fragment as PushsalesFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
                3 -> (fragment as ArchiveSalesFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
            }
        }
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // All actions are handled by listeners on the custom view, so menu item clicks are never
        // consumed.
        return false
    }


    override fun onDestroyActionMode(mode: ActionMode) {
        // Runs however the mode ends, whether from a finish() above or from the system, so the
        // rows always drop their selected state.
        documentsRVAdapter.removeSelection()
        // fragment is a non-null type, so this block always runs.
        fragment?.also {
            when (fragmentTag) {
                // Each branch casts to the same class the tag selected above, so the host resets
                // its stored action-mode reference.
                0 -> (fragment as pendingsalesFragment).setNullToActionMode()
                1 -> {
                    (fragment as ReadysalesFragment).setNullToActionMode()
                }
                2 -> (fragment as PushsalesFragment).setNullToActionMode()
                3 -> {
                    (fragment as ArchiveSalesFragment).setNullToActionMode()
                }
            }
        }
    }

}
