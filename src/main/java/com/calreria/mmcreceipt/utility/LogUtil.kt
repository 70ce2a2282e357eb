package com.calreria.mmcreceipt.utility

import android.util.Log
import com.calreria.mmcreceipt.MMCReceiptApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogUtil {

    /**
     * Writes a debug line. showInLogcat sends it to logcat under the tag. writeToFile appends it,
     * with the time and the tag, to the file "packageName.log" in the app's files; clearFile empties
     * that file first. A failing file write is only printed.
     */
    fun d(
        tag: String,
        message: String,
        writeToFile: Boolean,
        showInLogcat: Boolean,
        packageName: String,
        clearFile: Boolean
    ) {
        if (showInLogcat) {
            Log.d(tag, message)
        }
        if (writeToFile) {
            try {
                val file = File(MMCReceiptApplication.appContext.filesDir, "$packageName.log")
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
                val line = "$time $tag: $message\n"
                if (clearFile) file.writeText(line) else file.appendText(line)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
