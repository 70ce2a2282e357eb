/*
 * Shows each URI as one pager page, using a PDF view or a zoomable image view depending on the
 * MIME type ProjectUtils reports. The submit and add-note buttons appear only on the last page and
 * pass their clicks to the listener, so the activity decides what they do. Deleting a page edits
 * the shared lists in place. If the list becomes empty, the hosting activity finishes.
 */
package com.calreria.mmcreceipt.activities.image_preview

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.PDFView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.photoview.PhotoView

/**
 * Pages through the URI list owned by the activity. Deleting here removes from that same list, and
 * the page's note from the note list, so it also changes what the activity later submits.
 */
class CombinedImageAdapter(
    val activity: Activity,
    val context: Context,
    val listImage: ArrayList<Uri>?, val onSubmitClickListener: OnSubmitClickListener,
    val listNote: ArrayList<String>
) : RecyclerView.Adapter<CombinedImageAdapter.PagerVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CombinedImageAdapter.PagerVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_pager_multiple_image, parent, false)
        return PagerVH(view)
    }

    override fun getItemCount(): Int {
        // A null list shows no pages; otherwise there is one page per URI.
        return if (listImage == null) -0 else listImage.size
    }

    override fun onBindViewHolder(holder: PagerVH, position: Int) {
        try {
            listImage?.get(position)?.let {
                // Only a MIME type equal to "pdf" (ignoring case) takes the PDF branch, and
                // anything else goes to Glide as an image. The URI is parsed again from its string
                // form before the lookup.
                if (ProjectUtils.getMimeType(context, Uri.parse(listImage[position].toString()))
                        .equals("pdf", true)
                ) {
                    // Both views sit in the same layout, so each branch sets both visibilities. A
                    // recycled holder may still have the other view showing from an earlier page.
                    holder.itemView.findViewById<PhotoView>(R.id.banner_image).visibility = View.GONE
                    holder.itemView.findViewById<PDFView>(R.id.banner_pdf).visibility = View.VISIBLE
                    holder.itemView.findViewById<PDFView>(R.id.banner_pdf).fromUri(listImage[position]).load()
                } else {
                    holder.itemView.findViewById<PhotoView>(R.id.banner_image).visibility = View.VISIBLE
                    holder.itemView.findViewById<PDFView>(R.id.banner_pdf).visibility = View.GONE
                    // The receipt icon shows while Glide loads, and stays if the load yields
                    // nothing.
                    Glide.with(holder.itemView.findViewById<PhotoView>(R.id.banner_image))
                        .load(listImage?.get(position) ?: null).placeholder(R.drawable.ic_receipt_icon)
                        .into(holder.itemView.findViewById(R.id.banner_image))
                }
            }

            // The URI is removed by value, so the first equal entry goes, and the note is removed
            // by index. For example, with three pages, deleting page 1 leaves two URIs and two
            // notes. Emptying the list closes the activity instead of showing an empty pager.
            // Otherwise a full rebind recomputes positions and which page is last.
            holder.itemView.findViewById<ImageView>(R.id.item_delete).setOnClickListener {
                listImage?.remove(listImage[position])
                listNote.removeAt(position)
                if (listImage != null && listImage.size == 0) {
                    activity.finish()
                } else {
                    notifyDataSetChanged()
                }
            }

            // With four URIs, only position 3 shows submit and add-note, so every page is passed
            // before submitting.
            if (listImage != null && position == listImage.size - 1) {
                holder.itemView.findViewById<Button>(R.id.submit_btn).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.item_add_note).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<Button>(R.id.submit_btn).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.item_add_note).visibility = View.GONE
            }

            holder.itemView.findViewById<Button>(R.id.submit_btn).setOnClickListener {
                onSubmitClickListener.onSubmitCliked()
            }

            holder.itemView.findViewById<ImageView>(R.id.item_add_note).setOnClickListener {
                onSubmitClickListener.onSubmitAddNoteClicked()
            }

        } catch (e: Exception) {
            // Any failure while binding is only printed, and the page may be left partly bound.
            e.printStackTrace()
        }
    }

    /**
     * The holder keeps no view references, so each bind looks the views up again by id.
     */
    class PagerVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Implemented by the activity: submit_btn calls the first method and item_add_note the second.
     */
    interface OnSubmitClickListener {
        fun onSubmitCliked()
        fun onSubmitAddNoteClicked()
    }
}
