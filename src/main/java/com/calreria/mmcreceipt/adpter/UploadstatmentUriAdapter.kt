package com.calreria.mmcreceipt.adpter

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Lists the statement files picked for upload, one row per uri string, showing the file's name.
 * The list is the caller's own: after changing it the caller notifies this adapter.
 */
class UploadstatmentUriAdapter(
    private val activity: Activity,
    private val uriList: ArrayList<String>
) : RecyclerView.Adapter<UploadstatmentUriAdapter.UriViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UriViewHolder {
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, activity.resources.displayMetrics
        ).toInt()
        val nameView = TextView(activity).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(padding, padding, padding, padding)
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.MIDDLE
        }
        return UriViewHolder(nameView)
    }

    override fun onBindViewHolder(holder: UriViewHolder, position: Int) {
        holder.nameView.text = displayName(uriList[position])
    }

    override fun getItemCount(): Int {
        return uriList.size
    }

    /**
     * The name the document provider gives the file, else the last part of its path.
     */
    private fun displayName(uriString: String): String {
        val uri = Uri.parse(uriString)
        try {
            activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return uri.lastPathSegment ?: uriString
    }

    class UriViewHolder(val nameView: TextView) : RecyclerView.ViewHolder(nameView)
}
