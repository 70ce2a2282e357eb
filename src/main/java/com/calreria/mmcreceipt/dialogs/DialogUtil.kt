package com.calreria.mmcreceipt.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import com.calreria.mmcreceipt.R

/**
 * Holds at most one progress dialog reference at a time.
 */
object DialogUtil {

    private var dialog: Dialog? = null

    /**
     * The dialog last shown by showTwoButtonDialog, for disMissDialog.
     */
    private var optionDialog: Dialog? = null


    /**
     * @param context            the context
     * @param title              the title
     * @param message            the message
     * @param positiveButtonText the positive button label
     * @param negativeButtonText the negative button label
     * @param callback           notified about the selected button
     */
    fun showTwoButtonDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveButtonText: String?,
        negativeButtonText: String?,
        callback: OnAlertOptionSelection?
    ): Dialog {
        // The shown dialog is returned so the caller can dismiss it.
        MMCPopup(
            context,
            title,
            message,
            positiveButtonText,
            negativeButtonText,
            callback
        ).apply {
            show()
            optionDialog = this
            setOnDismissListener { if (optionDialog === this) optionDialog = null }
            return this
        }
    }

    /**
     * Closes the dialog last shown by showTwoButtonDialog, if it is still showing.
     */
    fun disMissDialog() {
        if (optionDialog?.isShowing == true) optionDialog?.dismiss()
        optionDialog = null
    }

    /**
     * @param context       the context
     * @param title         the title
     * @param message       the message
     */
    fun showOkButtonDialog(
        context: Context,
        title: String?,
        message: String?,
    ) {
        // With both button texts null, MMCPopup shows the single centered OK and cannot be
        // cancelled.
        MMCPopup(context, title, message, null, null, null).show()
    }

    fun showOkokButtonDialog(
        context: Context,
        title: String?,
        message: Spanned?,
    ) {
        MMCPopup1(context, title, message, null, null, null).show()
    }

    /*
    * Show/Hide progress Dialog
    * */

    /*
   * @param isAdded nothing is done unless this is true
   * @param show true shows the progress dialog, false hides it
   * @param activity
   */
    fun showHideDialog(isAdded: Boolean, show: Boolean, activity: Activity) {
        if (isAdded) {
            if (show) {
                DialogUtil.showProgress(activity)
            } else {
                DialogUtil.hideProgress(activity)
            }
        }
    }

    /**
     * Shows the progress dialog and blocks touches on the activity.
     */
    fun showProgress(
        activity: Activity,
    ): Dialog? {

        // Each call dismisses any earlier dialog still showing before replacing the stored
        // reference, so hideProgress only has the most recent dialog to dismiss.
        if (dialog?.isShowing == true) dialog?.dismiss()
        dialog = Dialog(activity)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//shadow
        dialog?.setContentView(R.layout.layout_progress)
        val progressBar = dialog?.findViewById<ProgressBar>(R.id.progressBar)
        progressBar?.indeterminateDrawable?.setColorFilter(
            activity.resources.getColor(R.color.colorGray, null),
            PorterDuff.Mode.MULTIPLY
        )
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        ) //shadow
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back press cannot close it, so every showProgress needs a matching hideProgress.
        dialog?.setCancelable(false)
        if (dialog != null && !dialog!!.isShowing) dialog?.show()
        // The activity ignores touches until hideProgress clears this flag.
        activity.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        return dialog
    }

    /**
     * Hides the progress dialog and lets the activity receive touches again.
     */
    fun hideProgress(activity: Activity) {

        // The flag is cleared even when no dialog is showing, so a stray hide still unlocks
        // touches.
        activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (dialog != null && dialog!!.isShowing) dialog?.dismiss()
        dialog = null
    }

    interface OnAlertOptionSelection {
        fun onPositiveButtonSelected()
        fun onNegativeButtonSelected()
    }
}
