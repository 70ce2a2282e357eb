package com.calreria.mmcreceipt.utility

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.receipt_detail.LineItemAddEditDialog
import com.calreria.mmcreceipt.activities.ui.receipt_detail.OnOptionClickListner
import com.calreria.mmcreceipt.adpter.LineItemAEDListener
import com.calreria.mmcreceipt.adpter.ReceiptTypeImagesAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.google.gson.Gson
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The server calls of the detail screens (ReceiptDetailFragment, RecieptDetailInvoicefragment): the network check, the
 * progress while a call runs, and its error dialogs.
 */

/** Runs [call] when online, else shows the no-network dialog. */
fun Fragment.whenOnline(call: () -> Unit) {
    if (NetworkUtil.isOnline(requireContext())) {
        try {
            call()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } else {
        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
    }
}

/**
 * Enqueues [call] with the progress shown when [progress]; an answer other than 200 is only
 * logged (500 also shows the something-went-wrong dialog), a failure shows that dialog.
 */
fun <T> Fragment.enqueue(call: Call<T>, name: String, progress: Boolean = true, onOk: (T?) -> Unit) {
    if (progress) DialogUtil.showProgress(requireActivity())
    call.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            println("MMC Receipt $name success ${Gson().toJson(response.body())}/n${response.body()}")
            if (!isAdded) return
            if (progress) DialogUtil.hideProgress(requireActivity())
            if (response.code() == 500) {
                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong), getString(R.string.something_went_wrong_message))
            }
            if (response.code() == 200) onOk(response.body())
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            println("MMC Receipt $name error ${t.message}")
            if (!isAdded) return
            if (progress) DialogUtil.hideProgress(requireActivity())
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
        }
    })
}

/** A dialog whose OK goes on through [listener] (e.g. to account settings). */
fun Fragment.showSettingsDialog(message: String?, listener: DialogUtil.OnAlertOptionSelection) {
    DialogUtil.showTwoButtonDialog(requireContext(), "", message, getString(R.string.ok), getString(R.string.cancel), listener)
}

/**
 * Loads the document [id] of a detail screen: clears its unread mark on [shown] (the document the
 * screen holds), hands the loaded document, with that mark, to [onLoaded], and loads its images
 * ([urls]) into the pager of [rootView].
 */
fun Fragment.loadDocument(id: Int?, urls: ArrayList<GetImageUrlsByReceiptIdResponse>, rootView: View,
                          shown: () -> ReceiptModel?, onLoaded: (ReceiptModel) -> Unit) {
    enqueue(ApiConnection.updateUnreadCountReceipt(id), "updateUnreadCountReceipt", false) {
        if (it?.success == true) shown()?.isReceiptRead = true
    }
    enqueue(ApiConnection.getReceiptById(id), "getReceiptById") { body ->
        body?.firstOrNull()?.let { onLoaded(it.copy(isReceiptRead = shown()?.isReceiptRead ?: it.isReceiptRead)) }
    }
    enqueue(ApiConnection.getReceiptsImageUrlsByReceiptId(id), "getReceiptsImageUrlsByReceiptId", false) { body ->
        urls.clear()
        body?.let { urls.addAll(it) }
        rootView.findViewById<ViewPager2>(R.id.receipt_images_vp).adapter =
            // The receipt detail's image pages, each opening full screen.
            ReceiptTypeImagesAdapter(requireContext(), requireActivity(), urls, id, "ReceiptDetailFragment")
    }
}

/** The line item list's delete and edit, handed to [delete] and [save]. */
fun lineItemAEDListener(delete: (LineItem) -> Unit, save: (LineItem, Dialog) -> Unit) = object : LineItemAEDListener {
    override fun onLineItemDelete(lineItem: LineItem) {
        delete(lineItem)
    }

    override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
        save(lineItem, dialog)
    }
}

/**
 * Fills [responses] (sorted by [comparator]) and their [labels] from one list call of the
 * integration, then [onLoaded] refreshes what shows them. A 403 (not connected) or 406 answer offers
 * account settings through [on403] / [on406].
 */
fun <R, T> Fragment.loadIntegrationList(
    call: Call<FreshBooksGenricResponse<R>>,
    items: (R?) -> List<T>?,
    responses: ArrayList<in T>,
    labels: ArrayList<String>,
    comparator: Comparator<T>?,
    on403: DialogUtil.OnAlertOptionSelection?,
    on406: DialogUtil.OnAlertOptionSelection?,
    label: (T) -> String?,
    onLoaded: () -> Unit
) {
    enqueue(call, "loadList", false) { body ->
        if (body?.success == true) {
            val sorted = items(body.data).orEmpty().let { if (comparator != null) it.sortedWith(comparator) else it }
            responses.clear()
            labels.clear()
            sorted.forEach {
                responses.add(it)
                labels.add(label(it) ?: "")
            }
            onLoaded()
        } else if (body?.statuscode == 403 && on403 != null) {
            showSettingsDialog(getString(R.string.freshbooks_authorize_check_message), on403)
        } else if (body?.statuscode == 406 && on406 != null) {
            showSettingsDialog(body.message, on406)
        }
    }
}

/**
 * The line item dialog (LineItemAddEditDialog, [isReceipt] as the receipt detail gives it) for
 * [lineItem] of [receipt] (a new one has no id), saving through [save]. Adding needs line item
 * processing, which the company sets on the web.
 */
fun Fragment.showLineItemDialog(receipt: ReceiptModel?, urls: List<GetImageUrlsByReceiptIdResponse>, categoryAL: ArrayList<String>,
                                categoriesResponseAL: ArrayList<Any>, lineItem: LineItem, isReceipt: Boolean, save: (LineItem, Dialog) -> Unit) {
    if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") != true) {
        DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.Alert_message),
            "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
        )
        return
    }
    LineItemAddEditDialog(receipt, urls, categoryAL, categoriesResponseAL, requireActivity(),
        lineItem, isReceipt, object : OnOptionClickListner {
            override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                save(lineItem, dialog)
            }
        }).show(childFragmentManager, "MMCRECEIPT")
}

/**
 * Stores an added (id 0 or none) or edited line item of document [receiptId], with the screen's
 * [taxInclusive] setting; then [dialog] closes and [onLines] gets the document's stored line items.
 */
fun Fragment.storeLineItem(lineItem: LineItem, receiptId: Int?, taxInclusive: Boolean, dialog: Dialog,
                           onLines: (List<LineItem>?) -> Unit) = whenOnline {
    lineItem.receiptId = receiptId
    lineItem.isTaxInclusive = taxInclusive
    if (lineItem.id == null || lineItem.id == 0) {
        enqueue(ApiConnection.insertLineItem(lineItem), "insertLineItem") { onLineItemStored(it?.success, it?.message, dialog, receiptId, onLines) }
    } else {
        enqueue(ApiConnection.updateLineItem(lineItem), "updateLineItem") { onLineItemStored(it?.success, it?.message, dialog, receiptId, onLines) }
    }
}

/** Deletes [item] of document [receiptId] (LineItemAdapter has asked to confirm; the last line never reaches here), then as [storeLineItem]. */
fun Fragment.removeLineItem(item: LineItem, receiptId: Int?, onLines: (List<LineItem>?) -> Unit) = whenOnline {
    enqueue(ApiConnection.deleteLineItem(item.id), "deleteLineItem") { onLineItemStored(it?.success, it?.message, null, receiptId, onLines) }
}

private fun Fragment.onLineItemStored(success: Boolean?, message: String?, dialog: Dialog?, receiptId: Int?,
                                      onLines: (List<LineItem>?) -> Unit) {
    if (success == true) {
        dialog?.dismiss()
        ProjectUtils.showToast(requireContext(), message)
        enqueue(ApiConnection.getLineItem(receiptId), "getLineItem", onOk = onLines)
    } else {
        DialogUtil.showOkButtonDialog(requireContext(), "", message)
    }
}

/**
 * Subtotal, tax and total of [lines] into [subTotal], [tax] and [total]. Tax-inclusive, each line's
 * price holds its tax, which is backed out at the line's tax percent (110 at 10% is 100 plus 10);
 * otherwise the tax is added to the price (100 at 10% gives 10). Each line takes the screen's
 * setting. Without line items the amounts stay as typed.
 */
fun showLineItemTotals(lines: List<LineItem>, taxInclusive: Boolean, subTotal: TextView, tax: TextView, total: TextView) {
    if (lines.isEmpty()) return
    val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    var subTotalSum = 0.0
    var taxSum = 0.0
    for (lineItem in lines) {
        val price = lineItem.totalPrice?.toDoubleOrNull() ?: 0.0
        val percent = (lineItem.freshBooksTaxPercent ?: 0f).toDouble()
        val exclusive = if (taxInclusive) price / (1 + percent / 100) else price
        val lineTax = exclusive * percent / 100
        lineItem.isTaxInclusive = taxInclusive
        lineItem.taxAmount = df.format(lineTax)
        subTotalSum += df.format(exclusive).toDouble()
        taxSum += df.format(lineTax).toDouble()
    }
    subTotal.text = df.format(subTotalSum)
    tax.text = df.format(taxSum)
    total.text = df.format(subTotalSum + taxSum)
}
