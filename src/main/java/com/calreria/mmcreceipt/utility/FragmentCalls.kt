package com.calreria.mmcreceipt.utility

import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The server calls of a detail screen (RecieptDetailInvoicefragment): the network check, the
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
