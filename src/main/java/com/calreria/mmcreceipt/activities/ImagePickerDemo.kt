package com.calreria.mmcreceipt.activities

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.image_preview.CombinedImagePreviewActivity
import com.calreria.mmcreceipt.activities.image_preview.MultipleImagePreviewActivity
import com.calreria.mmcreceipt.activities.image_preview.SingleImagePreviewActivity
import com.calreria.mmcreceipt.utility.ProjectUtils
import gun0912.tedbottompicker.util.RealPathUtil
import java.io.File

/**
 * Picks the files of a new upload: photos from the camera (opened at once) and images or PDFs from
 * the gallery. Every pick is copied into the picker's document cache, which the preview screens
 * clean up. One file goes to SingleImagePreviewActivity ("singleImageUri"); several go to
 * MultipleImagePreviewActivity (one document each) or CombinedImagePreviewActivity (one document
 * of all pages), both with "uploadImageList". The previews hand the upload back to the screen that
 * opened this one through the local "intentUploadImage" broadcast.
 */
class ImagePickerDemo : AppCompatActivity(), View.OnClickListener {

    companion object {
        private const val CAMERA_IMAGE_REQ_CODE = 100
        // Same value as the gallery request of the upload screens.
        private const val GALLERY_IMAGE_REQ_CODE = 101
        private const val KEY_PICKED = "pickedUris"
        private const val KEY_CAMERA_URI = "cameraUri"
    }

    private var pickedUris = ArrayList<Uri>()

    // MediaStore entry the camera writes into; it is copied to the cache and then removed.
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_image_picker_demo)

        findViewById<ImageView>(R.id.close_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.camera_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.gallery_tv).setOnClickListener(this)
        findViewById<Button>(R.id.upload_separately_btn).setOnClickListener(this)
        findViewById<Button>(R.id.upload_combined_btn).setOnClickListener(this)

        if (savedInstanceState == null) {
            startCamera()
        } else {
            pickedUris = savedInstanceState.getParcelableArrayList<Uri>(KEY_PICKED) ?: ArrayList()
            cameraUri = savedInstanceState.getParcelable(KEY_CAMERA_URI)
        }
        updateView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_PICKED, pickedUris)
        outState.putParcelable(KEY_CAMERA_URI, cameraUri)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_iv -> finish()
            R.id.camera_tv -> startCamera()
            R.id.gallery_tv -> startGallery()
            R.id.upload_separately_btn -> openPreview(MultipleImagePreviewActivity::class.java)
            R.id.upload_combined_btn -> openPreview(CombinedImagePreviewActivity::class.java)
        }
    }

    private fun startCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(packageManager) == null) {
            ProjectUtils.showToast(this, getString(R.string.no_camera))
            return
        }
        cameraUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        startActivityForResult(cameraIntent, CAMERA_IMAGE_REQ_CODE)
    }

    private fun startGallery() {
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "application/pdf"))
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(galleryIntent, GALLERY_IMAGE_REQ_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CAMERA_IMAGE_REQ_CODE -> {
                cameraUri?.let { uri ->
                    if (resultCode == Activity.RESULT_OK) addToCache(uri)
                    contentResolver.delete(uri, null, null)
                }
                cameraUri = null
            }
            GALLERY_IMAGE_REQ_CODE -> if (resultCode == Activity.RESULT_OK && data != null) {
                val clipData = data.clipData
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) addToCache(clipData.getItemAt(i).uri)
                } else {
                    data.data?.let { addToCache(it) }
                }
            }
        }
        // Cancelling the first camera shot with nothing picked closes the picker.
        if (pickedUris.isEmpty() && resultCode != Activity.RESULT_OK) {
            finish()
            return
        }
        updateView()
    }

    /** Copies the picked file into the document cache; the previews work on that copy. */
    private fun addToCache(uri: Uri) {
        try {
            pickedUris.add(Uri.fromFile(File(RealPathUtil.getRealPath(this, uri))))
        } catch (e: RuntimeException) {
            e.printStackTrace()
            ProjectUtils.showToast(this, getString(R.string.something_went_wrong_message))
        }
    }

    private fun updateView() {
        findViewById<TextView>(R.id.picked_count_tv).text = getString(R.string.images_selected, pickedUris.size)
        val visibility = if (pickedUris.isEmpty()) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.upload_separately_btn).visibility = visibility
        // Combining needs at least two files.
        findViewById<Button>(R.id.upload_combined_btn).visibility =
            if (pickedUris.size > 1) View.VISIBLE else View.GONE
    }

    /** One file always goes to the single preview, whichever button was pressed. */
    private fun openPreview(previewClass: Class<out Activity>) {
        if (pickedUris.isEmpty()) return
        if (pickedUris.size == 1) {
            startActivity(Intent(this, SingleImagePreviewActivity::class.java).putExtra("singleImageUri", pickedUris[0]))
        } else {
            startActivity(Intent(this, previewClass).putExtra("uploadImageList", pickedUris))
        }
        finish()
    }
}
