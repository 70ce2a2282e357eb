package com.calreria.mmcreceipt.activities

import android.app.Activity
import android.content.Context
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
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.image_preview.CombinedImagePreviewActivity
import com.calreria.mmcreceipt.activities.image_preview.MultipleImagePreviewActivity
import com.calreria.mmcreceipt.activities.image_preview.SingleImagePreviewActivity
import com.calreria.mmcreceipt.utility.ProjectUtils
import gun0912.tedbottompicker.util.FileUtil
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
        private const val KEY_CAMERA_FILE = "cameraFile"

        /** An image that an upload screen's own gallery picked opens in the single preview, as a copy like the picker's. */
        fun previewGalleryResult(screen: Fragment, resultCode: Int, data: Intent?) {
            val uri = data?.data
            if (resultCode == Activity.RESULT_OK && uri != null) {
                screen.startActivity(Intent(screen.requireContext(), SingleImagePreviewActivity::class.java)
                    .putExtra("singleImageUri", cached(screen.requireContext(), uri)))
            }
        }

        /** The picked file as a file in the document cache (a file: Uri is taken as it is). */
        private fun cached(context: Context, uri: Uri): Uri = Uri.fromFile(File(RealPathUtil.getRealPath(context, uri)))
    }

    private var pickedUris = ArrayList<Uri>()

    // The file in the document cache that the camera writes into (through the app's FileProvider).
    private var cameraFile: File? = null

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
            cameraFile = savedInstanceState.getString(KEY_CAMERA_FILE)?.let { File(it) }
        }
        updateView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_PICKED, pickedUris)
        outState.putString(KEY_CAMERA_FILE, cameraFile?.path)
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
        val file = File(FileUtil.getDocumentCacheDir(this), "JPEG_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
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
                cameraFile?.let { file ->
                    if (resultCode == Activity.RESULT_OK && file.length() > 0) pickedUris.add(Uri.fromFile(file)) else file.delete()
                }
                cameraFile = null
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
            pickedUris.add(cached(this, uri))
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
