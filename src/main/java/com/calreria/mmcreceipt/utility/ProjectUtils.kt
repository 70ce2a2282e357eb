package com.calreria.mmcreceipt.utility

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.github.barteksc.pdfviewer.PDFView
import com.livechatinc.inappchat.ChatWindowConfiguration
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URL
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Helpers shared by the screens: toasts, date text conversions, rounding, files and links.
 */
object ProjectUtils {

    /**
     * The purchase page of the subscription. The user's email and company id go along as query
     * parameters, so the page knows whose plan is bought.
     */
    const val SUBSCRIPTION_URL = "https://receipts.example/subscription"

    /**
     * Request code of the purchase page; the screens refresh the subscription when it returns.
     */
    const val SUBSCRIPTION_REQUEST_CODE = 108

    /** LiveChat licence of the support desk, and the group the app's visitors go to. */
    const val LIVE_CHAT_LICENCE_NUMBER = "<LICENCE_NUMBER>"
    const val LIVE_CHAT_GROUP_ID = "0"

    /** Date pattern the server uses for every date it sends. */
    private const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

    /**
     * A null context or message shows nothing.
     */
    fun showToast(context: Context?, message: String?) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Rounds half up to the given number of decimal places, on the decimal digits the value
     * prints as (so 1.005 gives 1.01). NaN and infinities come back unchanged.
     */
    fun roundWithPrecision(value: Double, precision: Int): Double {
        if (value.isNaN() || value.isInfinite()) return value
        return BigDecimal(value.toString()).setScale(precision, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Rewrites a date text from one pattern to another. A null, empty or unreadable date gives
     * null.
     */
    fun changeStringDateFormat(date: String?, inputFormat: String, outputFormat: String): String? {
        if (date.isNullOrEmpty()) return null
        return try {
            val parsed = SimpleDateFormat(inputFormat).parse(date) ?: return null
            SimpleDateFormat(outputFormat).format(parsed)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Like changeStringDateFormat, with the month and AM/PM names of the device's language. Made
     * for text shown on screen: an unreadable date gives an empty text.
     */
    fun changeStringDateFormatWithLocale(date: String?, inputFormat: String, outputFormat: String): String {
        if (date.isNullOrEmpty()) return ""
        return try {
            val parsed = SimpleDateFormat(inputFormat, Locale.getDefault()).parse(date) ?: return ""
            SimpleDateFormat(outputFormat, Locale.getDefault()).format(parsed)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * The date rewritten to the output pattern (so "yyyy-MM-dd" drops the time of day), as epoch
     * milliseconds, the form ZarMoney takes. Text after the input pattern (milliseconds, a zone)
     * is ignored. A null, empty or unreadable date gives null.
     */
    fun changeStringDateFormatMS(date: String?, inputFormat: String, outputFormat: String): Long? {
        if (date.isNullOrEmpty()) return null
        val parsed = SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date.trim(), ParsePosition(0))
            ?: return null
        val output = SimpleDateFormat(outputFormat, Locale.ENGLISH)
        return output.parse(output.format(parsed), ParsePosition(0))?.time
    }

    /**
     * Reads the date with the given format and writes it in the pattern FreshBooks takes. An
     * unreadable date gives null.
     */
    fun changeStringDateFormatForFreshBooks(
        date: String?,
        inputFormat: SimpleDateFormat,
        outputFormat: String
    ): String? {
        if (date.isNullOrEmpty()) return null
        return try {
            val parsed = inputFormat.parse(date) ?: return null
            SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The server date plus the given days. A date that can't be read counts from now.
     */
    fun addDaysToDate(date: String?, days: Int?): Date {
        val calendar = Calendar.getInstance()
        try {
            if (!date.isNullOrEmpty()) {
                SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(date)?.let { calendar.time = it }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        calendar.add(Calendar.DAY_OF_YEAR, days ?: 0)
        return calendar.time
    }

    /**
     * The file extension of the document behind the uri ("pdf", "jpg", …): from the content
     * resolver's type for content uris, else from the path.
     */
    fun getMimeType(context: Context, uri: Uri): String? {
        return if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path ?: "")).toString())
        }
    }

    /**
     * Size of the file in megabytes.
     */
    fun getFileSizeMegaBytes(file: File): Double {
        return file.length().toDouble() / (1024 * 1024)
    }

    /**
     * Copies what the uri points to into the folder under the given name, and returns the copy's
     * path.
     */
    @Throws(IOException::class)
    fun copyFileToInternalStorage(context: Context, uri: Uri, folder: File, fileName: String): String {
        val output = File(folder, fileName)
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IOException("Cannot read $uri")
        input.use { inStream ->
            FileOutputStream(output).use { outStream -> inStream.copyTo(outStream) }
        }
        return output.path
    }

    @Throws(IOException::class)
    fun copy(source: File, destination: File) {
        FileInputStream(source).use { inStream ->
            FileOutputStream(destination).use { outStream -> inStream.copyTo(outStream) }
        }
    }

    /**
     * Decodes the image scaled down so that neither side exceeds 1280 pixels.
     */
    fun compressImage(filePath: String?): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        var sampleSize = 1
        while (options.outWidth / sampleSize > MAX_IMAGE_SIDE ||
            options.outHeight / sampleSize > MAX_IMAGE_SIDE
        ) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(filePath, options)
    }

    private const val MAX_IMAGE_SIDE = 1280

    /**
     * Opens the image or document at the url full screen in the viewer app. Throws when no app
     * can show it.
     */
    fun openFullImage(activity: Activity, url: String?) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens the purchase page in the browser. The activity gets SUBSCRIPTION_REQUEST_CODE back
     * when the user returns.
     */
    fun openSubscriptionUrl(activity: Activity, context: Context) {
        val url = Uri.parse(SUBSCRIPTION_URL).buildUpon()
            .appendQueryParameter("emailId", AppSharedPref.getStringPreferences(context, "prefKeyUserEmail"))
            .appendQueryParameter(
                "companyId",
                AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId").toString()
            )
            .build()
        try {
            activity.startActivityForResult(Intent(Intent.ACTION_VIEW, url), SUBSCRIPTION_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Makes each given part of the text view's text a link that runs its listener.
     */
    fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(textView.text)
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(textPaint: TextPaint) {
                    textPaint.color = textPaint.linkColor
                    textPaint.isUnderlineText = true
                }

                override fun onClick(view: View) {
                    link.second.onClick(view)
                }
            }
            val startIndexOfLink = textView.text.toString().indexOf(link.first)
            if (startIndexOfLink < 0) continue
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * The chat window's settings for this visitor.
     */
    fun getChatWindowConfiguration(name: String?, email: String?): ChatWindowConfiguration {
        return ChatWindowConfiguration(LIVE_CHAT_LICENCE_NUMBER, LIVE_CHAT_GROUP_ID, name, email, null)
    }

    /**
     * Downloads the PDF at the url and shows it; the loader is hidden when it is shown or fails.
     */
    fun loadPdf(url: String, pdfView: PDFView, loader: View?) {
        loader?.visibility = View.VISIBLE
        downloadPdf(url) { bytes ->
            if (bytes == null) {
                loader?.visibility = View.GONE
            } else {
                pdfView.fromBytes(bytes)
                    .onLoad { loader?.visibility = View.GONE }
                    .onError { loader?.visibility = View.GONE }
                    .load()
            }
        }
    }

    /**
     * Downloads the PDF at the url and shows it.
     */
    fun loadPdf1(url: String, pdfView: PDFView) {
        downloadPdf(url) { bytes -> if (bytes != null) pdfView.fromBytes(bytes).load() }
    }

    /**
     * Reads the url off the main thread and hands the bytes (null on failure) back on it.
     */
    private fun downloadPdf(url: String, onDone: (ByteArray?) -> Unit) {
        Thread {
            val bytes = try {
                URL(url).openStream().use { it.readBytes() }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            Handler(Looper.getMainLooper()).post { onDone(bytes) }
        }.start()
    }

    /**
     * Shows the server's answer to a member's active switch; the switch takes taps again once the
     * message is closed.
     */
    fun dialog(context: Context, message: String?, checkBox: CheckBox) {
        DialogUtil.showTwoButtonDialog(context, "", message, null, null,
            object : DialogUtil.OnAlertOptionSelection {
                override fun onPositiveButtonSelected() {
                    checkBox.isClickable = true
                }

                override fun onNegativeButtonSelected() {
                    checkBox.isClickable = true
                }
            })
    }
}
