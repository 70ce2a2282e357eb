/*
 * Shows a swipeable preview of several picked files, images or PDFs, and lets the user attach a
 * note to each, delete one or all, or submit them. The URIs arrive in the "uploadImageList" extra,
 * and notelist is kept index-for-index parallel to listUri, so every removal takes the same index
 * from both lists. Each change to the list rebuilds the pager adapter through setAdapter, and the
 * adapter sends its page buttons back here through OnSubmitClickListener. Submitting sends the
 * URIs and notes as one local broadcast and finishes; deleting, or leaving by back, removes the
 * matching copies from the document cache directory.
 */
package com.calreria.mmcreceipt.activities.image_preview

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.calreria.mmcreceipt.R
import gun0912.tedbottompicker.util.FileUtil
import java.io.File

class MultipleImagePreviewActivity : AppCompatActivity() {

    /**
     * URIs being previewed; onCreate replaces this list with the intent extra, and the delete
     * actions shrink it.
     */
    private var listUri = ArrayList<Uri>()
    private lateinit var adapter: MultipleImageSliderAdapter
    private lateinit var mContext: Context
    lateinit var image_slider_view_pager: ViewPager
    /**
     * One note per URI at the same index, starting as empty strings; the add-note dialog reads it
     * and the submit broadcast sends it.
     */
    internal var notelist: ArrayList<String> = ArrayList()
    private lateinit var image_slider_dots_tab_layout: TabLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_multiple_image_preivew)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(getString(R.string.preview));
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar));
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_left);
        supportActionBar?.setDisplayShowHomeEnabled(true);
        // The toolbar arrow takes the back path, which also clears the cached files.
        toolbar.setNavigationOnClickListener({ onBackPressed() })
        image_slider_view_pager = findViewById<ViewPager>(R.id.image_slider_view_pager)
        image_slider_dots_tab_layout =
            findViewById<TabLayout>(R.id.image_slider_dots_tab_layout)
        if (intent != null && intent.hasExtra("uploadImageList")) {
            listUri.clear()
            // The extra replaces the list object outright, so the clear above only empties the old
            // list.
            listUri = intent.extras?.get("uploadImageList") as ArrayList<Uri>
            if (listUri.size > 0) {
                // Seeds an empty note for each URI so that note indices match pager positions;
                // with an empty list no adapter is set and the pager stays blank.
                for (uri in listUri) {
                    notelist.add("")
                }
                setAdapter();

            }

        }
        initView()
    }

    /**
     * Builds a fresh adapter over the current listUri and reattaches the dot tabs; it runs again
     * after every single deletion instead of notifying the old adapter.
     */
    fun setAdapter() {

        adapter = MultipleImageSliderAdapter(this@MultipleImagePreviewActivity,
            listUri,
            object : OnSubmitClickListener {
                override fun onSubmitCliked() {
                    val uploadImageData = UploadImageData(
                        "Multiple",
                        notelist,
                        listUri
                    )
                    val dataIntent =
                        Intent()
                    dataIntent.action = "intentUploadImage"
                    dataIntent.putExtra(
                        "intentUploadImageData",
                        uploadImageData
                    )
                    // LocalBroadcastManager delivers only inside this app process; a receiver
                    // matches the action "intentUploadImage" and reads the data from
                    // "intentUploadImageData".
                    LocalBroadcastManager.getInstance(this@MultipleImagePreviewActivity)
                        .sendBroadcast(
                            dataIntent
                        )
                    this@MultipleImagePreviewActivity.finish()
                }

                override fun onDeleteCliked() {
                    // The cache file is looked up from listUri at the current index, so it must be
                    // deleted before the URI is removed from the list.
                    deleteFileFromCache()
                    listUri.removeAt(image_slider_view_pager.currentItem);
                    notelist.removeAt(image_slider_view_pager.currentItem);
                    // Removing the last remaining item closes the screen; otherwise the pager is
                    // rebuilt over the shorter list.
                    if (listUri.size == 0) {
                        this@MultipleImagePreviewActivity.finish()

                    } else {
                        setAdapter()
                    }
                }

                override fun onSubmitAddNoteClicked() {
                    // initView sets mContext, and onCreate runs it after setAdapter, so it is in
                    // place before any page button can be tapped.
                    val context: Context = mContext
                    val dialog = Dialog(context, android.R.style.Theme_Dialog)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val window = dialog.window
                    if (window != null) window.setBackgroundDrawable(
                        ColorDrawable(Color.TRANSPARENT)
                    )
                    dialog.setContentView(R.layout.add_description_popup)
                    dialog.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val btn_done = dialog.findViewById<TextView>(R.id.btn_done)
                    val iv_close = dialog.findViewById<ImageView>(R.id.iv_close)
                    val etNote = dialog.findViewById<EditText>(R.id.ed_note)
                    // Prefills the editor with the note already saved for the visible page.
                    if (notelist.size > 0) {
                        etNote.setText(notelist.get(image_slider_view_pager.currentItem))
                    }
                    // Back cancels the dialog but a touch outside it does not; the cancel listener
                    // just dismisses it.
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }
                    btn_done.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Only Done stores the text, at the page index current when it is
                            // tapped; the close icon drops any edits.
                            notelist.set(image_slider_view_pager.currentItem, etNote.getText().toString())
                            dialog.cancel()
                        }
                    })
                    iv_close.setOnClickListener { dialog.dismiss() }
                }
            })
        image_slider_view_pager.setAdapter(adapter)
        image_slider_dots_tab_layout.setupWithViewPager(
            image_slider_view_pager,
            true
        )
        image_slider_dots_tab_layout.visibility = View.VISIBLE
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.image_preview_menu, menu)
        if (menu != null) {
            // This screen hides the retake item from the menu.
            val item_retake = menu.findItem(R.id.item_retake)
            if (item_retake != null) {
                item_retake.setVisible(false)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.iv_cross) {
            // Same per-item delete as onDeleteCliked: the cache file goes first, then the entries
            // at the same index in both lists.
            deleteFileFromCache()
            listUri.removeAt(image_slider_view_pager.currentItem);
            notelist.removeAt(image_slider_view_pager.currentItem);
            if (listUri.size == 0) {
                finish()

            } else {
                setAdapter()
            }

        } else if (id == R.id.item_delete_all) {
            // Cache files are deleted while listUri still holds the URIs, and only then are both
            // lists emptied.
            deleteAllFileFromCache()
            listUri.clear()
            notelist.clear()
            finish()
        }
        // Returns the superclass result, even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun initView() {
        mContext = this

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Cache files are removed after the superclass back handling, and then both lists are
        // cleared.
        deleteAllFileFromCache()
        listUri.clear()
        notelist.clear()
        finish()

    }

    /**
     * Deletes only the copy in the document cache directory whose name equals the last path
     * segment of the current URI; for example, a URI path ending in "/shots/r1.jpg" maps to r1.jpg
     * in that directory, and a missing file is skipped.
     */
    fun deleteFileFromCache() {
        val cacheDirectory =
            FileUtil.getDocumentCacheDir(this@MultipleImagePreviewActivity)
        val fileName = File(listUri.get(image_slider_view_pager.currentItem).path!!).name
        val file = File(cacheDirectory, fileName)
        if (file.exists()) {
            file.delete()

        }
    }

    /**
     * Applies the same name mapping to every URI in listUri; if the list is already empty, nothing
     * is deleted.
     */
    fun deleteAllFileFromCache() {
        val cacheDirectory =
            FileUtil.getDocumentCacheDir(this@MultipleImagePreviewActivity)

        for (uri in listUri) {
            val file = File(cacheDirectory, File(uri.path!!).name)
            if (file.exists()) {
                file.delete()

            }
        }
    }
}
