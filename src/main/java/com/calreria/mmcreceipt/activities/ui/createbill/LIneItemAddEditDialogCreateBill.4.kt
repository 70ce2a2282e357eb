package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.calreria.mmcreceipt.model.Option
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import java.util.ArrayList

class LIneItemAddEditDialogCreateBill<T> : DialogFragment() {

  override fun show(manager: FragmentManager, tag: String?) {
    super.show(manager, tag)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    super.onCreateDialog(
      savedInstanceState
    )

  companion object {
    // The safe call makes this a no-op when no dialog exists.
    private fun dismissOnClick(fragment: LIneItemAddEditDialogCreateBill<*>, view: View) =
      fragment.dialog?.dismiss()

    private fun dismissOnDismiss(fragment: LIneItemAddEditDialogCreateBill<*>, di: DialogInterface) {
      fragment.dialog?.dismiss()
    }

    private fun configureTab(tab: TabLayout.Tab, i: Int) {
    }

    // Companion properties are shared by every instance and outlive a dismissed dialog, so values
    // left by one bill line stay visible to the next unless reassigned.
    var catid: String? =null
    // Reading any of these adapters before assignment throws UninitializedPropertyAccessException.
    lateinit var reckonClassificationAdapter: ArrayAdapter<String>
    lateinit var xeroOptionlistAdapter: ArrayAdapter<String>
    lateinit var xeroOptionlistAdapter1: ArrayAdapter<String>
    var xeroCatType: String? = null
    // These lists start empty but their types allow null, so readers must handle both empty and
    // null.
    var xeroTaxFilter: ArrayList<QBOTaxGroup>? = ArrayList()
    var xeroOptionAL: ArrayList<String>? = ArrayList()
    var xeroOptionResponseAL: ArrayList<Option>? = ArrayList()

    var xeroOptionAL1: ArrayList<String>? = ArrayList()
    var xeroOptionResponseAL1: ArrayList<Option>? = ArrayList()
    var reckonClassificationAL: ArrayList<String>? = ArrayList()
    var reckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = ArrayList()




  }
}
