/*
 * Supplies one ViewPager page per URI, showing PDFs in a PDFView and anything else through Glide,
 * and wires each page's buttons to the OnSubmitClickListener passed in. Pages are inflated on
 * demand in instantiateItem and returned as their own key, which isViewFromObject checks by
 * identity and destroyItem removes from the container.
 */
package com.calreria.mmcreceipt.activities.image_preview

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.PDFView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.ProjectUtils

class MultipleImageSliderAdapter(
    val context: Context,
    val listImage: java.util.ArrayList<Uri>?,
    val onSubmitClickListener: OnSubmitClickListener
) : PagerAdapter() {

    override fun getCount(): Int {
        // A null list counts as zero pages.
        if (listImage == null) {
            return 0
        }
        return listImage.size
    }

    override fun isViewFromObject(
        view: View,
        `object`: Any
    ): Boolean {
        // instantiateItem returns the page layout itself, so the key and the view are the same
        // object.
        return view === `object`
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val inflater = LayoutInflater.from(this.context)
        val layout = inflater.inflate(
            R.layout.item_view_pager_multiple_image,
            container, false
        ) as ViewGroup
        val ivImage = layout.findViewById<ImageView>(R.id.ivImage)
        val pdfView = layout.findViewById<PDFView>(R.id.pdfView)
        val iv_cross = layout.findViewById<ImageView>(R.id.iv_cross)
        val btn_retake = layout.findViewById<Button>(R.id.btn_retake)
        val iv_add_description_cross_mark = layout.findViewById<ImageView>(R.id.iv_add_description_cross_mark)
        iv_add_description_cross_mark.visibility = View.VISIBLE
        // Any failure while resolving the type or loading content is only printed; the page is
        // still added with its buttons wired.
        try {
            if (listImage?.get(position) != null) {
                val myUri = Uri.parse(listImage.get(position).toString())
                val type = ProjectUtils.getMimeType(context, myUri)
                // The value from ProjectUtils.getMimeType is compared with "pdf" ignoring case; a
                // match hides the image view, and any other type hides the PDF view.
                if (type.equals("pdf", true)) {
                    ivImage.visibility = View.GONE
                    pdfView.fromUri(listImage.get(position)).load()

                } else {
                    pdfView.visibility = View.GONE
                    Glide.with(ivImage).load(listImage.get(position)).placeholder(R.drawable.ic_receipt_icon).into(ivImage)

                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Delete goes to the listener, which removes the pager's current item rather than this
        // position.
        iv_cross.setOnClickListener {
            onSubmitClickListener.onDeleteCliked()

        }
        // The retake button appears only on the last page; with three URIs, only position 2 shows
        // it, and tapping it submits the whole set.
        if (listImage != null && position == listImage.size - 1) {
            btn_retake.visibility = View.VISIBLE

        } else {
            btn_retake.visibility = View.GONE

        }
        btn_retake.setOnClickListener {
            onSubmitClickListener.onSubmitCliked()

        }
        iv_add_description_cross_mark.setOnClickListener {
            onSubmitClickListener.onSubmitAddNoteClicked()

        }
        container.addView(layout)
        return layout
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        view: Any
    ) {
        // Removes the page view that instantiateItem returned for this position.
        container.removeView(view as View)
    }


}
