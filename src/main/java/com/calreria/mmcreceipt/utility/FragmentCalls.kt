package com.calreria.mmcreceipt.utility

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAEDListener
import com.calreria.mmcreceipt.adpter.ReceiptTypeImagesAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.google.gson.Gson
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
