/*
 * Takes the URI list from the intent, builds a note list with one empty note per URI, and pages
 * through both with CombinedImageAdapter. The adapter gets both lists by reference, so deletes
 * there change what is submitted. Submitting wraps "Combined", the notes and the URIs in
 * UploadImageData, sends it as a local broadcast, then finishes. Backing out deletes the cached
 * copies of the files and clears both lists. The note dialog reads and writes notelist at the
 * pager's current page.
 */
package com.calreria.mmcreceipt.activities.image_preview

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import com.calreria.mmcreceipt.R
import gun0912.tedbottompicker.util.FileUtil
import java.io.File

class CombinedImagePreviewActivity : AppCompatActivity() {
    lateinit var image_slider_view_pager: ViewPager2
    private lateinit var adapter: CombinedImageAdapter
    private lateinit var mContext: Context
    /**
     * This is replaced by the intent's list object, and that same object is the one the adapter
     * edits.
     */
    private var listUri = arrayListOf<Uri>()
    /**
     * Each note has the same index as its URI, and "" means no note yet.
     */
    var notelist: ArrayList<String> = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_combined_image_preivew)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.preview)
        toolbar.setTitleTextColor(getColor(R.color.white))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_left)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { view: View? -> onBackPressed() }

        image_slider_view_pager = findViewById(R.id.image_slider_view_pager)
        // Keeps up to ten pages on each side alive, so nearby PDFs and images are not reloaded on
        // every swipe.
        image_slider_view_pager.offscreenPageLimit = 10

        if (intent != null && intent.hasExtra("uploadImageList")) {
            listUri.clear()
            // This is an unchecked cast, so the extra must already be an ArrayList of Uri.
            listUri = intent.extras!!["uploadImageList"] as ArrayList<Uri>
            // With an empty list no adapter is set, and the pager stays blank.
            if (listUri.size > 0) {
                for (i in listUri) {
                    notelist.add("")
                }
                setAdapter()
            }
        }
        // Sets mContext for the note dialog. That dialog is only built on a click, after this has
        // run.
        initView()
    }

    fun setAdapter() {
        adapter =
            CombinedImageAdapter(this, this, listUri, object : CombinedImageAdapter.OnSubmitClickListener {
                override fun onSubmitCliked() {
                    val intentUploadImage = Intent()
                    intentUploadImage.apply {
                        action = "intentUploadImage"
                        // The live lists go into the payload, so every note edit and delete made
                        // so far is included. Only LocalBroadcastManager receivers for
                        // "intentUploadImage" in this process get it.
                        val mulyiUploadData = UploadImageData("Combined", notelist, listUri as ArrayList<Uri>)
                        putExtra("intentUploadImageData", mulyiUploadData)
                    }
                    LocalBroadcastManager.getInstance(this@CombinedImagePreviewActivity)
                        .sendBroadcast(intentUploadImage)
                    finish()
                }

                override fun onSubmitAddNoteClicked() {
                    // A transparent, untitled dialog that spans the full width and wraps its
                    // content height.
                    val dialog = Dialog(mContext, android.R.style.Theme_Dialog)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    if (dialog.window !== null) {
                        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
                    }
                    dialog.setContentView(R.layout.add_description_popup)
                    dialog.window!!.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                    val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
                    val img_cross = dialog.findViewById<ImageView>(R.id.iv_close)
                    val add_note = dialog.findViewById<EditText>(R.id.ed_note)
                    // Prefills the note for the visible page. currentItem can index notelist
                    // directly because a delete removes from both lists at once.
                    if (notelist.size > 0)
                    {
                        add_note.setText(notelist[image_slider_view_pager.currentItem])
                    }
                    dialog.setCancelable(true)
                    // Touching outside does not close the dialog, but the back key cancels it, and
                    // the cancel listener then dismisses it.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener {
                        dialog.dismiss()
                    }
                    // Stores the text at the page that is current when Done is pressed. The close
                    // icon dismisses without saving.
                    btnDone.setOnClickListener {
                        this@CombinedImagePreviewActivity.notelist.set(
                            this@CombinedImagePreviewActivity.image_slider_view_pager.currentItem,
                            add_note.text.toString()
                        )
                        dialog.cancel()
                    }

                    img_cross.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }, notelist)
        image_slider_view_pager.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.image_preview_menu, menu)
        // Both delete-all and retake are hidden on this screen.
        menu?.findItem(R.id.item_delete_all)?.apply {
            isVisible = false
        }
        menu?.findItem(R.id.item_retake)?.apply {
            isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Clears the cache files first, because deleteAllFileFromCache reads listUri to find
            // them, and only then clears the lists.
            R.id.item_delete_all -> {
                deleteAllFileFromCache()
                listUri.clear()
                notelist.clear()
                finish()
            }
        }
        // Every item, including the ones handled above, also reaches the default handling.
        return super.onOptionsItemSelected(item)
    }

    private fun initView() {
        mContext = this
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Cleanup runs after the default back handling. Clearing the lists leaves nothing to
        // submit.
        deleteAllFileFromCache()
        listUri.clear()
        notelist.clear()
        finish()
    }


    /**
     * Looks up each URI's last path segment inside FileUtil's document cache directory and skips
     * files that are missing. For example, a URI path ending in receipt1.pdf deletes
     * cache/receipt1.pdf if it exists, and files outside that directory are never touched.
     */
    fun deleteAllFileFromCache() {
        val dirpath = FileUtil.getDocumentCacheDir(this@CombinedImagePreviewActivity)
        for (path in listUri) {
            val file: File = File(dirpath, File(path.path).name)
            if (file.exists()) {
                file.delete()
            }
        }
    }


}
