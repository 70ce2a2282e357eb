/*
 * RecyclerView adapter that shows each receipt attachment as one page, rendering PDFs in a PDFView
 * and every other file through Glide into an ImageView. className picks the item layout in
 * onCreateViewHolder and decides whether tapping an image opens it full screen. Each bind checks
 * the URL's mime type, shows one view and hides the other, then loads that URL. receiptId is used
 * as the Glide cache signature for every image page.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.github.barteksc.pdfviewer.PDFView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.utility.ProjectUtils

class ReceiptTypeImagesAdapter(
    val context: Context,
    val actvity: Activity,
    val listImage: List<GetImageUrlsByReceiptIdResponse>?,
    var receiptId: Int?,
    val className: String
) : RecyclerView.Adapter<ReceiptTypeImagesAdapter.PagerVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerVH {
        // Only the exact string "ReceiptDetailFragment" gets the detail layout, and any other
        // value gets the line item layout. Both layouts must contain receipt_iv, receipt_pdf and
        // pdf_loader, because binding looks all of them up.
        return if (className == "ReceiptDetailFragment") {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_pager_receipt_detail_image, parent, false)
            PagerVH(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_pager_receipt_line_item_image, parent, false)
            PagerVH(view)
        }

    }

    override fun getItemCount(): Int {
        // A null list yields zero pages, so onBindViewHolder is never called.
        return listImage?.size ?: 0
    }

    override fun onBindViewHolder(holder: PagerVH, position: Int) {
        try {
            // A null entry is skipped, so the recycled view keeps whatever it showed before.
            if (listImage?.get(position) != null) {
                // PDFs are shown in the PDF viewer, everything else as an image
                if (ProjectUtils.getMimeType(context, Uri.parse(listImage?.get(position)?.url.toString()))
                        .equals("pdf", ignoreCase = true)
                ) {
                    // Both views have their visibility set on every bind, because a recycled
                    // holder may still show the other kind of file.
                    holder.itemView.findViewById<ImageView>(R.id.receipt_iv).visibility =
                        View.GONE
                    holder.itemView.findViewById<PDFView>(R.id.receipt_pdf).visibility =
                        View.VISIBLE
                    if (listImage?.get(position)?.url != null) {
                        ProjectUtils.loadPdf(
                            listImage?.get(position)?.url!!,
                            holder.itemView.findViewById(R.id.receipt_pdf),
                            holder.itemView.findViewById(R.id.pdf_loader)
                        )
                    }
                } else {
                    holder.itemView.findViewById<PDFView>(R.id.receipt_pdf).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.receipt_iv).visibility =
                        View.VISIBLE
                    // Glide adds the receiptId signature to the URL's cache key, so changing
                    // receiptId forces a fresh load.
                    Glide.with(holder.itemView.findViewById<ImageView>(R.id.receipt_iv))
                        .load(listImage?.get(position)?.url)
                        .signature(ObjectKey(receiptId.toString()))
                        .placeholder(R.drawable.ic_receipt_icon)
                        .into(holder.itemView.findViewById(R.id.receipt_iv))
                }

                // The listener is attached in both branches, but for PDFs receipt_iv is GONE and
                // cannot be tapped.
                holder.itemView.findViewById<ImageView>(R.id.receipt_iv)
                    .setOnClickListener { if(className=="ReceiptDetailFragment") {ProjectUtils.openFullImage(actvity,listImage?.get(position)?.url)} }
            }
        } catch (e: Exception) {
            // Any failure while binding is only printed, so the page may be left partly bound.
            e.printStackTrace()
        }
    }

    class PagerVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
