/*
 * Runs the contextual action bar for a document list. It inflates a custom view of icon buttons,
 * shows or hides them according to which list tab the callback serves, and sends each tap to the
 * matching fragment's bulk action with the shared adapter and list. The fragmentTag chooses both
 * the visible icons and the fragment class that fragment is cast to, so the two must agree or the
 * cast throws. Every action except select-all ends the mode, and ending it clears the adapter's
 * selection and notifies the fragment.
 */
package com.calreria.mmcreceipt.utility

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
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.ArchivedDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PendingDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PushedDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.ReadyDocumentsFragment
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel

// fragmentTag: 0 = pending, 1 = ready, 2 = pushed, 3 = archived
class ToolbarActionModeCallback2 constructor(
    private val context: Context,
    private val fragment: Fragment,
    private val fragmentTag: Int,
    private val documentsRVAdapter: DocumentsRVAdapter,
    private val documentsAL : ArrayList<ReceiptModel>
) : ActionMode.Callback {

    /**
     * Inflates with a null parent, so the layout root's own layout params are not applied.
     * Returning true lets the mode start.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // inflate the custom view shown in the action bar
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.cab_menus_layout, null) as ViewGroup
        // The custom view takes the place of menu items, so every button lookup below goes through
        // mode.customView rather than the menu.
        mode.customView = view
        return true
    }

    /**
     * Runs after creation and again whenever the mode is invalidated. Each run resets visibility
     * and replaces the click listeners, so repeated calls do not stack listeners.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {

        // Tag 0 shows only note update. Tag 1 shows archive and approve. Tag 2 hides all three.
        // Tag 3 shows archive with the unarchive icon. Delete and select-all are never touched
        // here, so they keep the layout's visibility. Any other tag leaves the view as inflated.
        when(fragmentTag){
            0 ->{
                mode.customView.findViewById<ImageView>(R.id.item_archive).setImageResource(R.drawable.ic_archive_icon)
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility = View.VISIBLE
            }

            1 ->{
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility = View.VISIBLE
                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility = View.VISIBLE
                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility = View.GONE
            }

            2 ->{
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility = View.GONE
            }

            3 ->{
                // The same button serves as unarchive in this tab: only the icon changes, and a
                // tap still reaches archiveUnArchiveRows.
                mode.customView.findViewById<ImageView>(R.id.item_archive).setImageResource(R.drawable.ic_unarchive_icon)
                mode.customView.findViewById<ImageView>(R.id.item_archive).visibility = View.VISIBLE
                mode.customView.findViewById<ImageView>(R.id.item_approve).visibility = View.GONE
                mode.customView.findViewById<ImageView>(R.id.item_note_update).visibility = View.GONE
            }

        }

        // Only tag 1 approves rows. Any other tag just finishes the mode.
        mode.customView.findViewById<ImageView>(R.id.item_approve).setOnClickListener(View.OnClickListener {
            if (fragmentTag == 1){
                (fragment  as ReadyDocumentsFragment).approveRows(documentsRVAdapter, documentsAL)
            }
            mode.finish()
        })

        // Tag 2 has no branch here, so a tap with that tag only finishes the mode. The button is
        // hidden for that tab anyway.
        mode.customView.findViewById<ImageView>(R.id.item_archive).setOnClickListener(View.OnClickListener {
            when (fragmentTag) {
                0 -> {
                    (fragment as PendingDocumentsFragment).archiveUnArchiveRows(documentsRVAdapter, documentsAL)
                }
                3 -> {
                    (fragment as ArchivedDocumentsFragment).archiveUnArchiveRows(documentsRVAdapter, documentsAL)
                }
                1 -> {
                    (fragment  as ReadyDocumentsFragment).archiveUnArchiveRows(documentsRVAdapter, documentsAL)
                }
            }
            mode.finish()
        })

        // Deletion waits for confirmation. The mode finishes only on the positive button, so
        // cancelling keeps both the selection and the mode.
        mode.customView.findViewById<ImageView>(R.id.item_delete).setOnClickListener(View.OnClickListener {
            DialogUtil.showTwoButtonDialog(context,"", context.getString(R.string.delete_message),context.getString(R.string.ok) ,context.getString(R.string.cancel)
                ,object : DialogUtil.OnAlertOptionSelection {
                    override fun onPositiveButtonSelected() {
                        when (fragmentTag) {
                            0 -> {
                                (fragment as PendingDocumentsFragment).deleteRows(documentsRVAdapter, documentsAL)
                            }
                            3 -> {
                                (fragment as ArchivedDocumentsFragment).deleteRows(documentsRVAdapter, documentsAL)
                            }
                            1 -> {
                                (fragment  as ReadyDocumentsFragment).deleteRows(documentsRVAdapter, documentsAL)
                            }
                            2 -> {
                                (fragment  as PushedDocumentsFragment).deleteRows(documentsRVAdapter, documentsAL)
                            }
                        }
                        mode.finish()
                    }

                    override fun onNegativeButtonSelected() {
                    }
                })
        })

        mode.customView.findViewById<ImageView>(R.id.item_note_update).setOnClickListener(View.OnClickListener {
            if (fragmentTag == 0){
                (fragment as PendingDocumentsFragment).updateNoteRows(documentsRVAdapter, documentsAL)
            }
            mode.finish()
        })

        // Select-all does not finish the mode, so the user can go on adjusting the selection
        // afterwards.
        mode.customView.findViewById<ImageView>(R.id.item_select_all).setOnClickListener(View.OnClickListener {
            when (fragmentTag) {
                0 -> {
                    (fragment as PendingDocumentsFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
                }
                3 -> {
                    (fragment as ArchivedDocumentsFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
                }
                1 -> {
                    (fragment  as ReadyDocumentsFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
                }
                2 -> {
                    (fragment  as PushedDocumentsFragment).selectUnselectAllRows(documentsRVAdapter, documentsAL)
                }
            }
        })

        return true
    }


    /**
     * Always returns false because taps are handled by the listeners on the custom view, not
     * through menu items.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return false
    }


    /**
     * removeSelection runs before the fragment branch, so the adapter's selection is cleared for
     * any tag.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        // when action mode is destroyed remove selected selections and set action mode to null
        documentsRVAdapter.removeSelection()  // remove selection
        if (fragment!=null){
            // Each fragment is told to clear its action-mode reference through
            // setNullToActionMode. A tag outside 0 to 3 skips this step.
            when (fragmentTag) {
                0 -> {
                    (fragment as PendingDocumentsFragment).setNullToActionMode()
                }
                3 -> {
                    (fragment as ArchivedDocumentsFragment).setNullToActionMode()
                }
                1 -> {
                    (fragment  as ReadyDocumentsFragment).setNullToActionMode()
                }
                2 -> {
                    (fragment  as PushedDocumentsFragment).setNullToActionMode()
                }
            }
        }

    }
}
