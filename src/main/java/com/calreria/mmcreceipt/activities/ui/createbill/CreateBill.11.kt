package com.calreria.mmcreceipt.activities.ui.createbill

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var create_date_tv: TextView
    private lateinit var customer_address: EditText
    private lateinit var vendor_name_et: EditText

    private var receiptModel: ReceiptModel? = null

    private var lineitemarryalist = ArrayList<LineItem>()
    private var isTaxInclusive:Boolean =false

    private val df = DecimalFormat()
    //get the data and send to server
    private fun receiptDataPushToZarMoney(data:String, pushType:String) {

        // When offline, nothing is built or sent; only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {

            try{

                var companyID = AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId")
                var batchDetail: ArrayList<CreateZarMoneyBillRequest> = ArrayList()
                batchDetail.clear()

               var pushdata= CreateZarMoneyBillRequest()

                // docId becomes null when data is not an integer.
                pushdata.docId = data.toIntOrNull()
                pushdata.imageUrl = receiptModel?.url
                // Date and due date are both taken from the same field, converted from dd.MM.yyyy
                // to yyyy-MM-dd.
                pushdata.date =  ProjectUtils.changeStringDateFormatMS(create_date_tv.text?.toString()?.trim(),"dd.MM.yyyy","yyyy-MM-dd")
                pushdata.dueDate = ProjectUtils.changeStringDateFormatMS(create_date_tv.text?.toString()?.trim(),"dd.MM.yyyy","yyyy-MM-dd")
                pushdata.purchaseType  = "Bill"
                // A random reference in 0..999999. It is not checked for uniqueness.
                pushdata.refNr = Random().nextInt(1000000).toString()
                pushdata.vendorName = vendor_name_et.text?.toString()?.trim()
                pushdata.vendorAddress = customer_address.text.toString()


                val listdatareq: ArrayList<CreateZarMoneyBillRequest.Line> = ArrayList()
                listdatareq.clear()
                for(i in lineitemarryalist!!) {

                    val linedata = CreateZarMoneyBillRequest.Line()
                    linedata.id = null
                    linedata.lineType = "Account"
                    // An empty qty counts as 1. Non-numeric text throws here, and the catch below
                    // only prints the trace, so no request is sent and no dialog is shown.
                    linedata.quantity = if(i.qty.isNullOrEmpty()) 1F else i.qty!!.toFloat()

                    // unit cost: total / qty when tax is included, otherwise (total + tax) / qty
                    if(i.isTaxInclusive == true){
                        // Example: totalPrice 10 and qty 4 give a cost of 2.5. The value is
                        // formatted by df and parsed back, so it is rounded to df's pattern.
                        linedata.cost = if(i?.totalPrice.isNullOrEmpty()) 0.0  else "${df.format(i?.qty?.toFloat()?.let { i?.totalPrice?.toDouble()?.div(it) })}".toDouble()
                    } else {
                        // Example: totalPrice 10, taxAmount 2 and qty 4 give a cost of (10 + 2) /
                        // 4 = 3.0.
                        linedata.cost = if(i?.totalPrice.isNullOrEmpty()) 0.0  else "${df.format(i?.qty?.toFloat()?.let { i?.taxAmount?.toDouble()?.plus(i?.totalPrice!!.toDouble())?.div(it) })}".toDouble()
                    }

                    val line2 = CreateZarMoneyBillRequest.Line.Account()
                    // -1 stands for a line with no category id.
                    line2.id = if(i.freshBooksCategoryId.isNullOrEmpty()) -1 else i.freshBooksCategoryId!!.toInt()
                    line2.name = i.freshBooksCategory
                    line2.active = false
                    linedata.account = line2

                    listdatareq.add(linedata)

                }


                val siteobj  = CreateZarMoneyBillRequest.Site()
                val customerobj  = CreateZarMoneyBillRequest.Vendor()

                siteobj.id  =   1
                pushdata.lines = listdatareq


                pushdata.site = siteobj
                pushdata.vendor = customerobj


                // The batch always carries exactly this one bill.
                batchDetail.add(pushdata)

                val call = ApiConnection.createZarMoneyBatchMultiBills(companyID, batchDetail)

                // The progress dialog is shown only after the request is fully built, so an
                // exception while building never leaves it open.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(

                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {

                        // A 500 shows the error dialog and still falls through, so the progress is
                        // hidden below.
                        if (response.code() == 500) {
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                        println(
                            "MMC Receipt receiptDataPushToZarMoney success "
                                    + Gson().toJson(response.body())+"/n"+response.body().toString()
                        )

                        DialogUtil.hideProgress(requireActivity())

                        // Codes other than 200 and 500 only hide the progress.
                        if (response.code() == 200) {
                            val res = response.body()

                            if (res?.success == true) {
                                ProjectUtils.showToast(requireContext(), res?.message)
                                if(res?.success == true){
                                    // Opens the upload screen on the pushed tab.
                                    findNavController().navigate(
                                        R.id.nav_view_upload,
                                        bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                    )
                                }


                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), "",
                                    res?.message
                                )
                            }
                        }

                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt receiptDataPushToZarMoney error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e:Exception){
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }

    }
}
