package com.calreria.mmcreceipt.activities.ui.createbill

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.calreria.mmcreceipt.adpter.ReceiptTypeImagesAdapter
import com.calreria.mmcreceipt.model.AllClass
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.Option
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import java.text.DecimalFormat

class LIneItemAddEditDialogCreateBill<T>(
    val receipt: ReceiptModel?,
    val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?,
    val categoryAL: ArrayList<String>?,
    val categoriesResponseAL: ArrayList<T>?,
    val mContext: Context,
    val lineItem: LineItem,
    val optionClickListner: OnOptionClickListner2
) : DialogFragment() {

    private var catAdapter: ArrayAdapter<String>? = null
    private var catAdapter2: ArrayAdapter<String>? = null
    private var classAdapter: ArrayAdapter<String>? = null
    private var qBoTaxAdapter: ArrayAdapter<String>? = null
    private var receiptTypeImagesAdapter: ReceiptTypeImagesAdapter? = null
    /**
     * Selection positions start at -1 to mean nothing is chosen yet, since adapter positions start
     * at 0.
     */
    private var selectedCatPosition = -1
    private var selectedCatPositiontaxgroup = -1
    private var selectedCatPositionOld = -1
    private var selectedCatPositionclass = -1
    private var selectedtrackingoption1 = -1
    private var selectedClassificationPosition = -1
    private var selectedtrackingoption2 = -1

    private val taxPercent = 30

    /**
     * Always prints two decimals with no grouping, so 1234.5 becomes "1234.50" and 7 becomes
     * "7.00".
     */
    val df = DecimalFormat("0.00")

    private var allClassAL = ArrayList<String>()
    private var allClassResponseAL = ArrayList<AllClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here in onCreate, before the dialog is built, or the light alert
        // theme is not applied.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
    }

    /**
     * These fields are shared by every instance whatever T is, and they outlive a dismissed
     * dialog, so one dialog's values stay visible to the next until reassigned.
     */
    companion object {
        var catid: String? = null
        var reckonClassificationAdapter: ArrayAdapter<String>? = null
        var xeroCatType: String? = null
        var xeroOptionlistAdapter: ArrayAdapter<String>? = null
        var xeroOptionlistAdapter1: ArrayAdapter<String>? = null
        var xeroTaxFilter: ArrayList<QBOTaxGroup> = ArrayList()
        var xeroOptionAL = ArrayList<String>()
        var xeroOptionResponseAL = ArrayList<Option>()
        var xeroOptionAL1 = ArrayList<String>()
        var xeroOptionResponseAL1 = ArrayList<Option>()
        var reckonClassificationAL = ArrayList<String>()
        var reckonClassificationResponseAL = ArrayList<ReckonClassificationResponse>()
    }

}
