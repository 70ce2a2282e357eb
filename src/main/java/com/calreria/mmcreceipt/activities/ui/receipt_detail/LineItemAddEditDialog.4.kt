package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.calreria.mmcreceipt.adpter.TrackingCatParentAdapter
import com.calreria.mmcreceipt.model.Option
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.TrackingCategories

// Shared static state used by the line item dialog and its adapters.
class LineItemAddEditDialog<T> : DialogFragment() {


    /**
     * Companion members are shared by every dialog instance whatever T is, and they outlive each
     * dialog, so values left here carry over to the next one shown.
     */
    companion object {


        /**
         * Reading any lateinit adapter here before it has been assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var reckonClassificationAdapter: ArrayAdapter<String>
        lateinit var xeroOptionlistAdapter: ArrayAdapter<String>
        var recycleAdapter: TrackingCatParentAdapter? = null


        var hasItemSelected = false
        var xeroCatType: String? = null
        var catid: String? = null
        lateinit var xeroOptionlistAdapter1: ArrayAdapter<String>
        var optionsList: List<String>? = null
        var xeroTaxFilter: java.util.ArrayList<QBOTaxGroup>? = java.util.ArrayList<QBOTaxGroup>()

        var TrackingTaxResponseAL: ArrayList<TrackingCategories>? = ArrayList<TrackingCategories>()
        var trackingCatList = HashMap<String, List<String>>()
        /**
         * These collections are val, so only their contents can change; empty them rather than
         * reassign.
         */
        val childMap = HashMap<String, List<String>>()
        val parentList = ArrayList<String>()


        var xeroOptionAL: ArrayList<String>? = ArrayList<String>()
        var xeroOptionResponseAL: ArrayList<Option>? = ArrayList<Option>()

        var xeroOptionAL1: ArrayList<String>? = ArrayList<String>()
        var xeroOptionResponseAL1: ArrayList<Option>? = ArrayList<Option>()


        var reckonClassificationAL: ArrayList<String>? = arrayListOf<String>()
        var reckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = ArrayList<ReckonClassificationResponse>()


        private fun dismissOnClick(dialogFragment: LineItemAddEditDialog<*>, v: View?) {
            // The dialog is null before onCreateDialog runs or after it is torn down, so this then
            // does nothing.
            dialogFragment.dialog?.dismiss()
        }

        private fun dismissOnCancel(dialogFragment: LineItemAddEditDialog<*>, dialog: DialogInterface?) {

            dialogFragment.dialog?.dismiss()
        }

        private fun onTabSelectedCallback(tab: TabLayout.Tab, position: Int) {

        }


    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    override fun onDismiss(dialog: DialogInterface) {


        super.onDismiss(dialog)
    }


}
