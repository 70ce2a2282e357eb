/*
 * Shows one picked file, either a PDF or an image, passed in as a Uri extra, and lets the user
 * attach a single note before submitting it. The note lives in notelist: the popup from showPopup
 * fills it, and the submit button in initView reads it. Submitting wraps the type "Single", the
 * notes and the Uri in UploadImageData, sends it as a local broadcast and closes the screen. The
 * delete, retake and back actions all call deleteFileFromCache, which removes the file's copy from
 * the document cache directory.
 */
package com.calreria.mmcreceipt.activities.image_preview

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.PDFView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ImagePickerDemo
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.photoview.PhotoView
import gun0912.tedbottompicker.util.FileUtil
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SingleImagePreviewActivity : AppCompatActivity() {
    /**
     * Set from the "singleImageUri" extra; initView and deleteFileFromCache both read it
     * afterwards.
     */
    private var uri: Uri? = null
    private var item_add_note: ImageView? = null
    /**
     * Holds at most one typed note, because the popup clears the list before adding. If submit is
     * pressed without a note, it holds one empty string per Uri instead.
     */
    var notelist = ArrayList<String>()
    /**
     * Assigned in initView before any listener that uses it is registered, so showPopup and submit
     * always see it set.
     */
    private lateinit var mContext: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_single_image_preivew)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle(getString(R.string.preview))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_left)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        item_add_note = findViewById(R.id.item_add_note)

        if (intent != null && intent.hasExtra("singleImageUri")) {
            uri = intent.extras?.get("singleImageUri") as Uri

            if (uri != null) {
                val context: Context = this
                val uri = uri as Uri

                println("Mime type ${ProjectUtils.getMimeType(context, uri)}")
                // Kotlin's equals(ignoreCase) on a nullable String returns false for null, so an
                // unknown type takes the image branch.
                if (ProjectUtils.getMimeType(
                        context,
                        uri
                    ).equals("pdf", ignoreCase = true)
                ) {
                    // Only one of the two views stays visible, and it matches the detected type.
                    findViewById<PhotoView>(R.id.iv_single).visibility = View.GONE
                    findViewById<PDFView>(R.id.pdf_single).fromUri(uri).load()

                } else {
                    findViewById<PDFView>(R.id.pdf_single).visibility = View.GONE
                    // Glide shows the receipt placeholder until the Uri's image has loaded.
                    Glide.with(findViewById<PhotoView>(R.id.iv_single))
                        .load(uri).placeholder(R.drawable.ic_receipt_icon)
                        .into(findViewById<PhotoView>(R.id.iv_single))
                }

            }
        }

        // Runs last because initView builds its upload list from the uri read above.
        initView()
    }

    private fun getFile(): File? {
        /**
         * Creates a temporary file in the public documents directory.
         */
        var image: File? = null
        try {
            val timeStamp: String = SimpleDateFormat(
                "yyyyMMddHHmmss",
                Locale.getDefault()
            ).format(Date())
            val imageFileName = "JPEG_$timeStamp" + "_"


            val storageDir: File = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS
            )

            if (!storageDir.exists()) {
                storageDir.mkdirs()
            }



            image = File.createTempFile(
                imageFileName,  /* prefix */
                ".docx",  /* suffix */
                storageDir /* directory */
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return image
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        // Use the inflater's inflate method to inflate the menu:
        inflater.inflate(R.menu.image_preview_menu, menu)
        // The delete-all item is hidden when the menu is created, so its branch below can't be
        // reached from the menu.
        if (menu != null) {
            val item = menu.findItem(R.id.item_delete_all)
            item?.let {
                it.isVisible = false
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        if (id == R.id.item_delete_all) {
            deleteFileFromCache()

            onBackPressed()
        } else if (id == R.id.item_retake) {
            deleteFileFromCache()

            startActivity(Intent(this, ImagePickerDemo::class.java))
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showPopup() {

        val dialog = Dialog(mContext, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window: Window? = dialog.getWindow()
        window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog.setContentView(R.layout.add_description_popup)
        dialog.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val btn_done = dialog.findViewById<TextView>(R.id.btn_done)
        val iv_cancel = dialog.findViewById<ImageView>(R.id.iv_close)
        val edtNote = dialog.findViewById<EditText>(R.id.ed_note)
        // Prefills the earlier note so reopening the popup edits it instead of starting blank.
        if (notelist.size > 0) {
            edtNote.setText(notelist[0])
        }

        dialog.setCancelable(true)
        // The popup can be cancelled with back but not by touching outside, so a note is not lost
        // by a stray tap.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOnCancelListener(DialogInterface.OnCancelListener { dialog.dismiss() })
        btn_done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing before adding keeps exactly one note, whatever was saved before.
                notelist.clear()
                notelist.add(edtNote.getText().toString())
                // cancel() fires the OnCancelListener set above, which dismisses the dialog.
                dialog.cancel()
            }
        })
        iv_cancel.setOnClickListener { dialog.dismiss() }
    }

    private fun initView() {
        mContext = this
        val listUri: ArrayList<Uri> = ArrayList()
        listUri.add(this.uri!!)


        findViewById<Button>(R.id.submit_btn).setOnClickListener {
            // The notes are sent as they are when present; otherwise empty strings are padded in
            // so notes and Uris have equal counts. With one Uri and no note, notelist becomes
            // [""].
            if (notelist.size > 0) {
                val uploadImageData = UploadImageData("Single", notelist, listUri)
                val intent = Intent()
                intent.action = "intentUploadImage"
                intent.putExtra("intentUploadImageData", uploadImageData)
                // Only receivers in this process that are registered for the action
                // "intentUploadImage" get this data.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                finish()
            } else {
                // Without a note, send an empty note for each image
                for (uri in listUri) {
                    notelist.add("")
                }
                val uploadImageData = UploadImageData("Single", notelist, listUri)
                val intent = Intent()
                intent.action = "intentUploadImage"
                intent.putExtra("intentUploadImageData", uploadImageData)
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                finish()
            }
        }
        item_add_note?.setOnClickListener(View.OnClickListener { showPopup() })
        // Deletes the note and the cached copy, then leaves through onBackPressed, which calls
        // deleteFileFromCache again. The second call finds no file and does nothing.
        findViewById<ImageView>(R.id.item_delete).setOnClickListener {
            notelist.clear()
            deleteFileFromCache()
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Every way of backing out, including the toolbar arrow set in onCreate, removes the
        // cached copy.
        super.onBackPressed()
        deleteFileFromCache()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the PDF view's rendering resources; for images the hidden PDF view is recycled all
        // the same.
        findViewById<PDFView>(R.id.pdf_single)?.recycle()
    }

    /**
     * Deletes the cache file whose name matches the last path segment of uri. For example, a Uri
     * path ending in /receipt.pdf maps to receipt.pdf inside FileUtil's document cache directory.
     * If that file is absent, nothing happens.
     */
    fun deleteFileFromCache() {
        val myDir: File = FileUtil.getDocumentCacheDir(this)
        val file = File(myDir, File(uri?.path).name)
        if (file.exists()) {
            file.delete()
        }
    }
}
