package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.UpdateReceiptStatusRequest
import com.calreria.mmcreceipt.model.UpdateReceiptStatusResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Detail screen of one receipt, opened from a home row with the "receiptDetail" (ReceiptModel) and
 * "dynamicTitle" arguments. It shows the receipt's vendor, date and amounts and saves the edits
 * through updateUserReceiptData. A push first saves, then lets the user pick the FreshBooks
 * business, applies it and pushes the receipt as a bill or an expense.
 */
class ReceiptDetailFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var vendor_name_et: EditText
    private lateinit var create_date_tv: TextView
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var total_amount_et: EditText

    private var receiptModel: ReceiptModel? = null

    /**
     * "Push as bill" or "Push as expense", kept from updateReceiptDetails until the FreshBooks
     * business has been chosen.
     */
    private var pushType = ""

    /**
     * Position in freshBooksBusinessesResponseAL of the business picked in the chooser; -1 when
     * none is picked.
     */
    var selectedBusinessPosition: Int? = -1
    var freshBooksBusinessesResponseAL = ArrayList<FreshBooksBusinessMembersResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            receiptModel = it.getParcelable("receiptDetail")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_receipt_detail, container, false)
        vendor_name_et = rootView.findViewById(R.id.vendor_name_et)
        create_date_tv = rootView.findViewById(R.id.create_date_tv)
        sub_total_et = rootView.findViewById(R.id.sub_total_et)
        tax_amount_et = rootView.findViewById(R.id.tax_amount_et)
        total_amount_et = rootView.findViewById(R.id.total_amount_et)

        // The title is the vendor name the row passed, or "Receipt Details" when none was passed.
        arguments?.let {
            activity?.findViewById<Toolbar>(R.id.toolbar)
                ?.setTitle(ReceiptDetailFragmentArgs.fromBundle(it).dynamicTitle)
        }

        showReceiptDetails()
        rootView.findViewById<TextView>(R.id.save_tv).setOnClickListener {
            updateReceiptDetails(false, "")
        }
        return rootView
    }

    /**
     * Fills the fields from the receipt. The server's date "yyyy-MM-dd'T'HH:mm:ss" is shown as
     * "dd.MM.yyyy".
     */
    private fun showReceiptDetails() {
        vendor_name_et.setText(receiptModel?.vendorName)
        create_date_tv.text = ProjectUtils.changeStringDateFormat(
            receiptModel?.billDate?.trim(),
            "yyyy-MM-dd'T'HH:mm:ss",
            "dd.MM.yyyy"
        )
        sub_total_et.setText(receiptModel?.subtotal)
        tax_amount_et.setText(receiptModel?.taxAmount?.toString())
        total_amount_et.setText(receiptModel?.totalAmount?.toString())
    }

    /**
     * Saves the edited receipt. Without a push the screen is left afterwards; with a push the
     * FreshBooks business is chosen next and the receipt is then pushed as pushType.
     */
    fun updateReceiptDetails(isPush: Boolean, pushType: String) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val request = UpdateReceiptStatusRequest(
                    id = receiptModel?.id,
                    vendorName = vendor_name_et.text?.toString()?.trim(),
                    billDate = receiptModel?.billDate,
                    subtotal = sub_total_et.text?.toString()?.trim(),
                    taxAmount = tax_amount_et.text?.toString()?.trim()?.toDoubleOrNull(),
                    totalAmount = total_amount_et.text?.toString()?.trim()?.toDoubleOrNull(),
                    billNumber = receiptModel?.billNumber,
                    description = receiptModel?.description,
                    lineItems = receiptModel?.lineItems,
                    taxType = receiptModel?.taxType,
                    vendorAddress = receiptModel?.vendorAddress,
                    phoneNumber = receiptModel?.phoneNumber,
                    clientId = receiptModel?.clientId,
                    currency = receiptModel?.currency,
                    markAsBillable = receiptModel?.markAsBillable,
                    categoryId = receiptModel?.categoryId,
                    category = receiptModel?.category,
                    includeReceiptFB = receiptModel?.includeReceiptFB,
                    markupPercentFB = receiptModel?.markupPercentFB,
                    addMarkupFB = receiptModel?.addMarkupFB,
                    isTaxInclusive = receiptModel?.isTaxInclusive,
                    note = receiptModel?.note,
                    paymentAccountId = receiptModel?.paymentAccountId,
                    paymentAccount = receiptModel?.paymentAccount,
                    taxRateId = receiptModel?.taxRateId,
                    taxRate = receiptModel?.taxRate
                )
                val call: Call<UpdateReceiptStatusResponse> = ApiConnection.updateUserReceiptData(request)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<UpdateReceiptStatusResponse> {
                    override fun onResponse(
                        call: Call<UpdateReceiptStatusResponse>,
                        response: Response<UpdateReceiptStatusResponse>
                    ) {
                        println("MMC Receipt updateReceiptDetails success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val body = response.body()
                            if (body?.success == true) {
                                // The screen's receipt follows what was saved, so a push sends
                                // the edited values.
                                receiptModel?.vendorName = request.vendorName
                                receiptModel?.subtotal = request.subtotal
                                receiptModel?.taxAmount = request.taxAmount
                                receiptModel?.totalAmount = request.totalAmount
                                if (isPush) {
                                    this@ReceiptDetailFragment.pushType = pushType
                                    getFreshBooksBusinessMembers()
                                } else {
                                    ProjectUtils.showToast(requireContext(), body.message)
                                    findNavController().popBackStack()
                                }
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<UpdateReceiptStatusResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt updateReceiptDetails error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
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

    /**
     * Loads the company's FreshBooks businesses into freshBooksBusinessesResponseAL, sorted by name,
     * and opens the chooser with the currently selected business ticked.
     */
    private fun getFreshBooksBusinessMembers() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val loginType: String? = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
                val emailOrPhone: String? = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")

                val call: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>> =
                    ApiConnection.getFreshBooksBusinessMembers(companyId, loginType, emailOrPhone)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>
                    ) {
                        println("MMC Receipt getFreshBooksBusinessMembers success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val body = response.body()
                            if (body?.success == true && body.statuscode == 200) {
                                freshBooksBusinessesResponseAL.clear()
                                selectedBusinessPosition = -1
                                body.data?.let {
                                    freshBooksBusinessesResponseAL.addAll(
                                        it.sortedWith(FreshBooksBusinessMembersNameComparator())
                                    )
                                }
                                if (freshBooksBusinessesResponseAL.size > 0) {
                                    selectedBusinessPosition =
                                        freshBooksBusinessesResponseAL.indexOfFirst { it.isSelected == true }
                                    showFreshBooksBusinessChooser()
                                } else {
                                    // No business is connected yet; account settings is where one
                                    // is chosen.
                                    ProjectUtils.showToast(requireContext(), getString(R.string.error_select_company))
                                    findNavController().navigate(ReceiptDetailFragmentDirections.actionNavReceiptDetailToNavAccountSetting())
                                }
                            } else if (body?.statuscode == 403) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    getString(R.string.freshbooks_authorize_check_message),
                                    getString(R.string.connect_with_freshbooks),
                                    getString(R.string.cancel),
                                    FreshBooksAuthAccountSettingsListener(this@ReceiptDetailFragment)
                                )
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getFreshBooksBusinessMembers error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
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

    /**
     * The chooser's Done button goes through FreshBooksBusinessMembersSelectClickListener, which
     * calls selectFreshBooksBusiness with the ticked business.
     */
    private fun showFreshBooksBusinessChooser() {
        val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_select_business)
        val rvBusinesses: RecyclerView = dialog.findViewById(R.id.business_members_rv)
        val businessListRVAdapter = BusinessListRVAdapter(
            requireContext(),
            freshBooksBusinessesResponseAL,
            ReceiptDetailFragment::class.java.name,
            FreshBooksBusinessMembersSubscribeClickListener()
        )
        businessListRVAdapter.setSelectedBusinessPosition(selectedBusinessPosition ?: -1)
        rvBusinesses.adapter = businessListRVAdapter
        rvBusinesses.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.btn_done).setOnClickListener(
            FreshBooksBusinessMembersSelectClickListener(this, businessListRVAdapter, dialog)
        )
        dialog.show()
    }

    /**
     * Makes the chosen business the company's FreshBooks business, then pushes the receipt to it.
     */
    fun selectFreshBooksBusiness(business: FreshBooksBusinessMembersResponse) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<BaseResponse> = ApiConnection.updateFreshbookBusinessAccountId(
                    business.accountId.toString(),
                    business.id,
                    business.name.toString(),
                    userCompanyId,
                    true,
                    business.canPushFreshBooksBill,
                    "FreshBooks",
                    true
                )
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        println("MMC Receipt selectFreshBooksBusiness success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            pushToFreshBooks()
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt selectFreshBooksBusiness error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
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

    /**
     * Pushes the saved receipt to FreshBooks: "Push as bill" creates a bill, anything else an
     * expense. On success the upload screen opens on its Pushed tab.
     */
    private fun pushToFreshBooks() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val receipt = receiptModel ?: return
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val currency = receipt.currency
                    ?: AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserCompanyDefaultCurrency")
                val date = ProjectUtils.changeStringDateFormat(
                    receipt.billDate?.trim(),
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyy-MM-dd"
                )
                if (pushType == "Push as bill") {
                    val bill = CreateBillRequest(
                        docId = receipt.id,
                        vendor = receipt.vendorName,
                        url = receipt.url,
                        bill = CreateBillRequest.Bill(
                            billNumber = receipt.billNumber,
                            currencyCode = currency,
                            issueDate = date
                        )
                    )
                    val call: Call<FreshBooksGenricResponse<BaseResponse>> =
                        ApiConnection.createFreshBooksBatchMultiBill(companyId, listOf(bill))
                    DialogUtil.showProgress(requireActivity())
                    call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<BaseResponse>>,
                            response: Response<FreshBooksGenricResponse<BaseResponse>>
                        ) {
                            println("MMC Receipt pushToFreshBooks bill success ${Gson().toJson(response.body())}/n${response.body()}")
                            DialogUtil.hideProgress(requireActivity())
                            if (response.code() == 200) {
                                val body = response.body()
                                onFreshBooksPushed(body?.success, body?.statuscode, body?.message)
                            }
                        }

                        override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                            onFreshBooksPushFailed(t)
                        }
                    })
                } else {
                    // A receipt with a client is billable to that client. Gson reads the id as a
                    // number of any kind, or as text.
                    val clientId = (receipt.clientId as? Number)?.toInt() ?: receipt.clientId?.toString()?.toIntOrNull()
                    val isBillable = clientId != null && clientId != 0
                    val expense = CreateExpenseRequest.Expense(
                        vendor = receipt.vendorName?.trim(),
                        date = date,
                        categoryid = receipt.categoryId,
                        categoryName = receipt.category,
                        notes = receipt.description?.trim(),
                        taxName1 = receipt.taxType ?: "Total Taxes",
                        amount = CreateExpenseRequest.Expense.Amount(receipt.totalAmount?.toString(), currency),
                        taxAmount1 = CreateExpenseRequest.Expense.TaxAmount1(receipt.taxAmount?.toString(), currency),
                        staffid = 1
                    )
                    if (isBillable) {
                        expense.clientid = clientId
                        expense.includeReceipt = receipt.includeReceiptFB
                        expense.markupPercent = receipt.markupPercentFB
                    }
                    val call: Call<BaseResponse> = ApiConnection.createFreshBooksExpense(
                        companyId,
                        receipt.url ?: "",
                        isBillable,
                        receipt.id ?: 0,
                        CreateExpenseRequest(expense)
                    )
                    DialogUtil.showProgress(requireActivity())
                    call.enqueue(object : Callback<BaseResponse> {
                        override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                            println("MMC Receipt pushToFreshBooks expense success ${Gson().toJson(response.body())}/n${response.body()}")
                            DialogUtil.hideProgress(requireActivity())
                            if (response.code() == 200) {
                                val body = response.body()
                                onFreshBooksPushed(body?.success, body?.statuscode, body?.message)
                            }
                        }

                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            onFreshBooksPushFailed(t)
                        }
                    })
                }
            } catch (e: Exception) {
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

    /**
     * A push counts only when the body says success with statuscode 200; 403 means FreshBooks must
     * be authorised again.
     */
    private fun onFreshBooksPushed(success: Boolean?, statuscode: Int?, message: String?) {
        if (success == true && statuscode == 200) {
            ProjectUtils.showToast(requireContext(), message)
            findNavController().navigate(
                ReceiptDetailFragmentDirections.actionNavReceiptDetailToNavViewUpload().actionId,
                bundleOf("goToTab" to getString(R.string.tab_title_pushed))
            )
        } else if (statuscode == 403) {
            DialogUtil.showTwoButtonDialog(
                requireContext(),
                "",
                getString(R.string.freshbooks_authorize_check_message),
                getString(R.string.connect_with_freshbooks),
                getString(R.string.cancel),
                FreshBooksAuthAccountSettingsListener(this)
            )
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), "", message)
        }
    }

    private fun onFreshBooksPushFailed(t: Throwable) {
        DialogUtil.hideProgress(requireActivity())
        println("MMC Receipt pushToFreshBooks error ${t.message}")
        DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.something_went_wrong_title),
            getString(R.string.something_went_wrong_message)
        )
    }
}
