package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.calreria.mmcreceipt.adpter.ReceiptTypeImagesAdapter
import com.calreria.mmcreceipt.adpter.TrackingCatParentAdapter
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.Option
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.TrackingCategories
import java.text.DecimalFormat

class LineItemAddEditDialog<T>(
    val receipt: ReceiptModel?,
    val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?,
    val categoryAL: ArrayList<String>?,
    val categoriesResponseAL: ArrayList<T>?,
    val mContext: Context,
    val lineItem: LineItem,
    val isExpenseOrBill: Boolean,
    val optionClickListner: OnOptionClickListner
) : DialogFragment() {

    private var catAdapter: ArrayAdapter<String>? = null
    private var catAdapter2: ArrayAdapter<String>? = null
    private var classAdapter: ArrayAdapter<String>? = null
    private var qBoTaxAdapter: ArrayAdapter<String>? = null
    private var receiptTypeImagesAdapter: ReceiptTypeImagesAdapter? = null
    /**
     * -1 marks "nothing selected" for each of these positions.
     */
    private var selectedCatPosition = -1
    private var selectedCatPositiontaxgroup = -1
    private var selectedtrackingoption1 = -1
    private var selectedClassificationPosition = -1
    private var selectedtrackingoption2 = -1
    private var selectedCatPositionclass = -1
    private var selectedCatPositionOld = -1
    private val taxPercent = 30
    /**
     * Always prints two decimals, e.g. 3.5 becomes "3.50" and 12 becomes "12.00".
     */
    val df = DecimalFormat("0.00")

    /**
     * Everything in this companion is shared by every instance of the dialog and outlives any
     * single one, so values left by one opening are still there at the next.
     */
    companion object {
        private var catid: String? = null
        private var hasItemSelected: Boolean = false
        private var optionsList: List<String>? = null
        // Reading a lateinit adapter before it is assigned throws
        // UninitializedPropertyAccessException.
        lateinit var xeroOptionlistAdapter: ArrayAdapter<String>
        lateinit var xeroOptionlistAdapter1: ArrayAdapter<String>
        private var xeroTaxFilter = ArrayList<QBOTaxGroup>()
        private var TrackingTaxResponseAL = ArrayList<TrackingCategories>()
        private var trackingCatList: HashMap<String, List<String>> = HashMap<String, List<String>>()
        private val childMap = HashMap<String, List<String>>()
        private val parentList = ArrayList<String>()
        private var recycleAdapter: TrackingCatParentAdapter? = null

        private var xeroOptionAL = ArrayList<String>()
        private var xeroOptionResponseAL = ArrayList<Option>()
        private var xeroCatType: String? = null

        private var xeroOptionAL1 = ArrayList<String>()
        private var xeroOptionResponseAL1 = ArrayList<Option>()

        lateinit var reckonClassificationAdapter: ArrayAdapter<String>
        private var reckonClassificationAL = ArrayList<String>()
        private var reckonClassificationResponseAL = ArrayList<ReckonClassificationResponse>()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is built, so it belongs in
        // onCreate. The 0 is DialogFragment.STYLE_NORMAL, which keeps the title area and frame and
        // applies the device-default light alert theme.
        setStyle(0, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
    }

}
