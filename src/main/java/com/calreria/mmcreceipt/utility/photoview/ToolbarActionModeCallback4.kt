/*
 * Drives a contextual action bar for selected bank-statement document rows, showing a custom icon
 * strip instead of menu items. The fragmentTag value picks which icons are visible and which
 * fragment handler each click calls, passing along the shared adapter and document list. Every
 * click except select-all ends the action mode, and ending it clears the adapter's selection and
 * tells the owning fragment to drop its action mode reference.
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
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadBankPendingFragment
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadBankReadyFragment
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel

import java.util.ArrayList

/**
 * The fragment must match fragmentTag: tag 0 is cast to UploadBankPendingFragment and tag 1 to
 * UploadBankReadyFragment, so a mismatch throws ClassCastException on the first click that casts.
 * Tags 2 and 3 never cast, so their clicks only finish the mode.
 */
class ToolbarActionModeCallback4 constructor(
    private val context: Context,
    private val fragment: Fragment,
    private val fragmentTag: Int,
    private val documentsRVAdapter: DocumentsBankStatementAdapter,
    private val documentsAL: ArrayList<ReceiptModel>
) : ActionMode.Callback {

    /**
     * The inflated layout becomes the whole bar content, and the supplied Menu is left empty.
     * Returning true lets the action mode start.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.cab_menus_layout, null) as ViewGroup
        mode.customView = v
        return true
    }

    /**
     * Visibility and click listeners are set again on every prepare pass. Each setOnClickListener
     * call replaces the previous listener, so repeated passes do not stack handlers.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {

        // fragmentTag: 0 = pending, 1 = ready, 2 and 3 show no archive, approve or note actions
        when (fragmentTag) {
            0 -> {
                mode.customView.findViewById<ImageView>(R.id.item_archive)
                    .setImageResource(R.drawable.ic_archive_icon)

                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility =
                    View.GONE

                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility =
                    View.GONE

                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility =
                    View.VISIBLE
            }
            1 -> {
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility =
                    View.VISIBLE

                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility =
                    View.GONE

                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility =
                    View.GONE
            }
            2 -> {
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility =
                    View.GONE

                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility =
                    View.GONE

                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility =
                    View.GONE
            }
            3 -> {
                mode.customView.findViewById<ImageView>(R.id.item_archive)
                    .setImageResource(R.drawable.ic_unarchive_icon)

                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility =
                    View.GONE

                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility =
                    View.GONE

                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility =
                    View.GONE
            }
        }

        // Only tag 1 does real work here, by approving the selected rows in the ready fragment.
        // Every other tag just closes the bar.
        mode.customView.findViewById<ImageView>(R.id.item_approve).setOnClickListener {

            if (fragmentTag == 1)
                (fragment as UploadBankReadyFragment).approveRows(documentsRVAdapter, documentsAL)

            mode.finish()
        }


        // The same icon maps to different actions. Tag 0 archives or unarchives the pending rows,
        // while tag 1 downloads the bank statement for the selection.
        mode.customView.findViewById<ImageView>(R.id.item_archive).setOnClickListener {


            if (fragmentTag == 0)
                (fragment as UploadBankPendingFragment).archiveUnArchiveRows(documentsRVAdapter, documentsAL)
            else if (fragmentTag == 1)
                (fragment as UploadBankReadyFragment).downloadbankstatement(documentsRVAdapter, documentsAL)

            mode.finish()
        }

        // Deletion goes through a confirmation dialog with an empty title. Only OK deletes the
        // rows and ends the mode. Cancel leaves both the selection and the bar in place.
        mode.customView.findViewById<ImageView>(R.id.item_delete).setOnClickListener {

            DialogUtil.showTwoButtonDialog(context,
                "",
                context.getString(R.string.delete_message),
                context.getString(R.string.ok),
                context.getString(R.string.cancel),
                object : DialogUtil.OnAlertOptionSelection {
                    override fun onPositiveButtonSelected() {
                        if (fragmentTag == 0)
                            (fragment as UploadBankPendingFragment).deleteRows(documentsRVAdapter, documentsAL)
                        else if (fragmentTag == 1)
                            (fragment as UploadBankReadyFragment).deleteRows(documentsRVAdapter, documentsAL)

                        mode.finish()
                    }

                    override fun onNegativeButtonSelected() {}

                })


        }

        // Only the pending fragment (tag 0) updates notes. The mode closes for every tag.
        mode.customView.findViewById<ImageView>(R.id.item_note_update).setOnClickListener {

            if (fragmentTag == 0)
                (fragment as UploadBankPendingFragment).updateNoteRows(documentsRVAdapter, documentsAL)

            mode.finish()

        }


        // Unlike the other actions, this one does not call mode.finish(), so the bar stays open
        // while the selection is toggled.
        mode.customView.findViewById<ImageView>(R.id.item_select_all).setOnClickListener {

            if (fragmentTag == 0) {
                (fragment as UploadBankPendingFragment).selectUnselectAllRows(
                    documentsRVAdapter,
                    documentsAL
                )
            } else if (fragmentTag == 1) {
                (fragment as UploadBankReadyFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
            }
        }
        // Returning true tells the framework that the bar's views were changed.
        return true
    }

    // Called when the user selects a contextual menu item
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Every action is handled by the custom view's click listeners, so no menu item is ever
        // consumed here.
        return false
    }

    // Called when the user exits the action mode
    override fun onDestroyActionMode(mode: ActionMode) {
        // The selection is cleared so that rows do not stay highlighted after the bar closes,
        // whether the user tapped an action or dismissed the bar.
        documentsRVAdapter.removeSelection()

        fragment?.let {
            // Tags 2 and 3 fall through with no call, so those fragments are not asked to clear
            // any stored mode reference.
            when (fragmentTag) {
                0 -> (fragment as UploadBankPendingFragment).setNullToActionMode()
                1 -> (fragment as UploadBankReadyFragment).setNullToActionMode()
            }
        }
    }
}
