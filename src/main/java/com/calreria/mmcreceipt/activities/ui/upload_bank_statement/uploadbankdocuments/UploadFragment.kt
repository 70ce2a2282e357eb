/*
 * Collects a bank-statement upload. The user picks a bank and a statement format from two
 * searchable spinners, types a password and instructions, and selects PDFs through the system
 * document picker. getAllBankApi fills the bank spinner when the view is built; choosing a bank
 * runs getAllbankApiById to refill the format spinner, and choosing a format previews its sample
 * PDF. Picked files go into mArrayUri, and as strings into selectedUriList for the list adapter.
 * On submit each file is copied into app-private storage, turned into bytes and sent as its own
 * multipart upload; success resets the form and reloads the pending tab.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.github.barteksc.pdfviewer.PDFView
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.adpter.UploadstatmentUriAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FileUploadResponse
import com.calreria.mmcreceipt.model.GetAllBankresponse
import com.calreria.mmcreceipt.model.GetAllStatementFormatByBankIdResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner

import gun0912.tedbottompicker.util.FileUtil
import gun0912.tedbottompicker.util.RealPathUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.apache.commons.io.FileUtils

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class UploadFragment : Fragment() {
    /**
     * Filled from the arguments that newInstance sets.
     */
    private var param1: String? = null
    private var param2: String? = null

    private var tv_select_file: TextView? = null
    private var rec_doc: RecyclerView? = null
    private var tv_submit: TextView? = null
    private var et_special_instructions: EditText? = null
    /**
     * -1 before any selection and 0 for the prompt row; position n stands for bankResponseAL[n -
     * 1]. Submit requires a value above 0.
     */
    private var selectedBankPosition = -1
    /**
     * Same scheme for the format spinner: 0 is the prompt, and n stands for
     * bankGetAllBankByBankIdResponseAL[n - 1].
     */
    private var selectedBankPositionByBankId = -1
    /**
     * Rows of the bank spinner: the prompt at index 0, then bank names in reply order.
     */
    private val bankListAL: MutableList<String> = ArrayList()
    private var bankResponseAL: ArrayList<GetAllBankresponse>? = ArrayList()
    /**
     * Rows of the format spinner, laid out the same way as bankListAL.
     */
    private var bankGetAllBankByBankIdAL: MutableList<String> = ArrayList()
    private var bankGetAllBankByBankIdResponseAL: ArrayList<GetAllStatementFormatByBankIdResponse>? = ArrayList()
    private val bankGetAllStatementFormatByBankIdResponseAL: ArrayList<GetAllStatementFormatByBankIdResponse> = ArrayList()
    private var sp_bank_name: SearchableSpinner? = null
    private var sp_bankStatement_name: SearchableSpinner? = null
    private var bankAdapter: ArrayAdapter<String>? = null
    private var bankGetAllBankByBankIdAdapter: ArrayAdapter<String>? = null
    private val REQUEST_PICK_PDF = 101
    private var pdfImageView: PDFView? = null
    /**
     * Request code of the document picker, which onActivityResult routes to onActivityResultDOC.
     */
    val REQ_CODE_DOC = 3
    private var et_Pass: EditText? = null
    /**
     * 0 when the prompt row is chosen; sent to getAllStatementFormat.
     */
    private var bankid: Int? = null
    /**
     * Sent as institutionName; when still null it goes out as the text "null".
     */
    private var bankname: String? = null
    private var bankStatementid: Int? = null
    /**
     * Sent as statementType.
     */
    private var bankStatementname: String? = null
    /**
     * Format sample URL; previewed and sent as bankStatementUrl.
     */
    private var pdf: String? = null
    /**
     * String form of each picked file, shown by documentsAdapter.
     */
    var selectedUriList: ArrayList<String>? = ArrayList()
    private val STORAGE_PERMISSION_CODE = 1
    /**
     * Files to upload. Each pick replaces its contents, and only a successful upload or clearData
     * empties it.
     */
    val mArrayUri = ArrayList<Uri?>()
    val firstFragment = fragmentManager?.findFragmentByTag("UploadBankStatementFragment") as? UploadBankStatementFragment
    private val REQUIRED_PERMISSIONS_CAMERA = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    private var linearLayoutManager: LinearLayoutManager? = null
    private var load_more_bar: ProgressBar? = null
    private var receipt_zoom_iv: ImageView? = null
    private var documentsAdapter: UploadstatmentUriAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads back the two values stored by newInstance.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_upload, container, false)
        println("onCreateView" +view)
        // Views are bound and listeners set before the view is returned.
        initFragView(view)
        return view
    }
    private fun initFragView(view: View?) {
        sp_bank_name = view?.findViewById(R.id.sp_bank_name)
        sp_bankStatement_name = view?.findViewById(R.id.sp_bankStatement_name)
        pdfImageView = view?.findViewById(R.id.pdfImageView)
        tv_select_file = view?.findViewById(R.id.tv_select_file)
        rec_doc = view?.findViewById(R.id.rec_doc)
        tv_submit = view?.findViewById(R.id.tv_submit)
        et_special_instructions = view?.findViewById(R.id.et_special_instructions)
        et_Pass = view?.findViewById(R.id.et_Pass)
        receipt_zoom_iv = view?.findViewById(R.id.receipt_zoom_iv)
        load_more_bar = view?.findViewById(R.id.load_more_bar)

        try{
            // Submit is hidden when the parent's arguments carry userEmailId. Any exception, such
            // as a parent of another type, is swallowed and the button stays as laid out.
            var uploadFrag = parentFragment as UploadBankStatementFragment
            val bundle = uploadFrag.arguments
            val userEmailId = bundle?.get("userEmailId")
                    if(userEmailId!=null)
                    {
                        tv_submit?.visibility = View.GONE
                    }
                else{
                        tv_submit?.visibility = View.VISIBLE
                    }
        }catch (e: java.lang.Exception){
        }


        // Restores the file list when selectedUriList already has entries, for example when the
        // view is rebuilt for the same fragment instance.
        if (selectedUriList != null && selectedUriList!!.size > 0){
            run {
                linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                rec_doc?.layoutManager = linearLayoutManager

                documentsAdapter = UploadstatmentUriAdapter(requireActivity(), selectedUriList!!)

                rec_doc?.setAdapter(documentsAdapter)
            }
        }
        // The reply's callback, which Retrofit runs on the main thread, can only run after this
        // method returns, so bankAdapter is set by then.
        getAllBankApi()

        bankAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, bankListAL)
        bankAdapter!!.setDropDownViewResource(R.layout.custom_dropdown_item)
        sp_bank_name?.adapter = bankAdapter // Set Adapter to Spinner
        sp_bank_name?.setSelected(false)
        sp_bank_name?.prompt = getString(R.string.select_cateogry)
        sp_bank_name?.setTitle("Bank List")
        sp_bank_name?.setSelection(0)
        sp_bank_name?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the prompt row, shown in grey, and sets bankid to 0 and bankname
                // to null. Position n maps to bankResponseAL[n - 1]. Every selection, the prompt
                // included, reloads the format list; picking row 3 takes the third bank of the
                // reply.
                selectedBankPosition = position
                if (selectedBankPosition == 0) {
                    (view as TextView).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorGray
                        )
                    )
                    bankid = 0
                    bankname = null
                } else {
                    bankid = bankResponseAL?.get(selectedBankPosition - 1)?.id
                    bankname = bankResponseAL?.get(selectedBankPosition - 1)?.name
                }
                getAllbankApiById()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        bankGetAllBankByBankIdAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, bankGetAllBankByBankIdAL)
        bankGetAllBankByBankIdAdapter!!.setDropDownViewResource(R.layout.custom_dropdown_item)
        sp_bankStatement_name?.adapter = bankGetAllBankByBankIdAdapter // Set Adapter to Spinner
        sp_bankStatement_name?.setSelected(false)
        sp_bankStatement_name?.setTitle("Format List")
        sp_bankStatement_name?.setSelection(0)
        sp_bankStatement_name?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 clears only bankStatementid, so bankStatementname and pdf keep their
                // earlier values. Position n maps to bankGetAllBankByBankIdResponseAL[n - 1],
                // whose formatUrl is stored in pdf and previewed.
                selectedBankPositionByBankId = position
                if (selectedBankPositionByBankId == 0) {
                    (view as TextView).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorGray
                        )
                    )
                    println("selectedBankPositionByBankId" + selectedBankPositionByBankId)
                    bankStatementid = null
                } else {

                    bankStatementid = bankGetAllBankByBankIdResponseAL?.get(selectedBankPositionByBankId - 1)?.id
                    bankStatementname = bankGetAllBankByBankIdResponseAL?.get(selectedBankPositionByBankId - 1)?.formatName
                    pdf = bankGetAllBankByBankIdResponseAL?.get(selectedBankPositionByBankId - 1)?.formatUrl
                    pdf?.let { showpdf1(it) }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Tapping the preview opens the sample full size through ProjectUtils.openFullImage.
        pdfImageView?.setOnClickListener {
            ProjectUtils.openFullImage(requireActivity(),pdf)

        }

        // From TIRAMISU on, the picker opens only once CAMERA is granted; otherwise
        // EasyPermissions requests camera, media and notification permissions under
        // RC_CAMERA_PERM. Earlier versions need READ_EXTERNAL_STORAGE, requested with
        // STORAGE_PERMISSION_CODE, and onRequestPermissionsResult opens the picker once it is
        // granted.
        tv_select_file?.setOnClickListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasCameraPermission()) {
                        startDocIntent()
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            EasyPermissions.requestPermissions(
                                this,
                                getString(R.string.rationale_only_storage),
                                RC_CAMERA_PERM,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.POST_NOTIFICATIONS

                            )
                        } else {
                            EasyPermissions.requestPermissions(
                                this,
                                getString(R.string.rationale_only_storage),
                                PERMISSION_CAMERA_INTENT_REQ_CODE,
                                *REQUIRED_PERMISSIONS_CAMERA
                            )
                        }
                    }
                }else{
                    if (ContextCompat.checkSelfPermission(
                            requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) startDocIntent()
                    else requestPermissions(
                        arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_CODE
                    )
                }
        }

        // Checks run in order: a bank, then a format, then at least one picked file. The first
        // failure focuses its spinner, for the first two checks, and shows a toast. Example: a
        // bank chosen with the format left on its prompt stops at the format message.
        tv_submit?.setOnClickListener {
            if (selectedBankPosition <= 0) {
                sp_bank_name?.requestFocus()
                ProjectUtils.showToast(requireContext(), getString(R.string.error_bank_name))
                return@setOnClickListener
            } else if (selectedBankPositionByBankId <= 0) {
                sp_bankStatement_name?.requestFocus()
                ProjectUtils.showToast(requireContext(), getString(R.string.error_format_name))
                return@setOnClickListener
            } else if (mArrayUri.size <= 0) {
                ProjectUtils.showToast(requireContext(), getString(R.string.error_format_doc))
                return@setOnClickListener
            } else {
                uploadReceiptFilesSingle()
            }
        }
    }

    /**
     * From TIRAMISU on, opening the picker depends on the CAMERA permission.
     */
    private fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)
    }
    /**
     * Opens the system picker for local PDFs, allowing several, with read permission on the
     * returned Uris; results come back through REQ_CODE_DOC. Without a matching activity a toast
     * is shown instead. Missing permissions are requested the same way as in the select-file
     * handler.
     */
    private fun startDocIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasCameraPermission()) {
                val mimetypes = arrayOf("application/pdf")
                var intent = Intent(Intent.ACTION_OPEN_DOCUMENT).setType("application/pdf")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)
                    .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                if (intent.resolveActivity(requireActivity().packageManager) == null) {
                    errorMessage("This Application do not have Gallery Application")
                    return
                }
                startActivityForResult(intent, REQ_CODE_DOC)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.rationale_only_storage),
                        RC_CAMERA_PERM,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.POST_NOTIFICATIONS

                    )
                }else {
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.rationale_only_storage),
                        PERMISSION_CAMERA_INTENT_REQ_CODE,
                        *REQUIRED_PERMISSIONS_CAMERA
                    )
                }
            }
        }else{
            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val mimetypes = arrayOf("application/pdf")
                var intent = Intent(Intent.ACTION_OPEN_DOCUMENT).setType("application/pdf")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)
                    .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                if (intent.resolveActivity(requireActivity().packageManager) == null) {
                    errorMessage("This Application do not have Gallery Application")
                    return
                }
                startActivityForResult(intent, REQ_CODE_DOC)
            }
            else {
                requestPermissions(
                    arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                    STORAGE_PERMISSION_CODE
                )
            }
        }
    }

    /**
     * Reloads the format list for bankid. A 200 reply rebuilds the spinner rows (the prompt first,
     * then one name per format) and resets the spinner to the prompt.
     */
    private fun getAllbankApiById() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                ApiConnection.getAllStatementFormat(bankid)
                    .enqueue(object : Callback<ArrayList<GetAllStatementFormatByBankIdResponse>> {
                        override fun onResponse(

                            call: Call<ArrayList<GetAllStatementFormatByBankIdResponse>>,
                            response: Response<ArrayList<GetAllStatementFormatByBankIdResponse>>
                        ) {
                            println(
                                "MMC Receipt " + "getBank By id  data success " + Gson().toJson(
                                    response.body()
                                ) + "/n" + response.body().toString()
                            )
                            if (response.code() == 200) {

                                bankGetAllBankByBankIdAL.clear()
                                bankGetAllBankByBankIdResponseAL = response.body()

                                if (bankGetAllBankByBankIdResponseAL != null) {
                                    if (bankGetAllBankByBankIdResponseAL?.size!! > 0) {
                                        if (isAdded) {
                                            // The prompt is added only while attached, because
                                            // requireContext would throw otherwise.
                                            bankGetAllBankByBankIdAL.add(
                                                0,
                                                requireContext().getString(R.string.select_bank_statement_name)
                                            )
                                        }
                                        // Names are added only for a real bank, with bankid above
                                        // 0, so choosing the prompt row leaves just the prompt
                                        // even when the server returned formats.
                                        if (bankid!! > 0) {

                                            for (bankresponse in bankGetAllBankByBankIdResponseAL!!) {

                                                bankGetAllBankByBankIdAL.add(bankresponse.formatName.toString())
                                            }
                                        }
                                        sp_bankStatement_name?.setSelection(0, false)
                                        bankGetAllBankByBankIdAdapter!!.notifyDataSetChanged()
                                    } else {
                                        if (isAdded) {
                                            bankGetAllBankByBankIdAL.add(
                                                0,
                                                requireContext().getString(R.string.select_bank_statement_name)
                                            )
                                        }
                                        selectedBankPositionByBankId = 0
                                        bankStatementid = null
                                        sp_bankStatement_name?.setSelection(0, false)
                                        bankGetAllBankByBankIdAdapter!!.notifyDataSetChanged()
                                    }
                                }

                            }
                        }

                        override fun onFailure(
                            call: Call<ArrayList<GetAllStatementFormatByBankIdResponse>>,
                            t: Throwable
                        ) {
                            println(
                                "MMC Receipt " + "getBank By id  data failure " + t.message
                            )
                            if (!isAdded) return
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    // show Pdf using Url
    private fun showpdf1(pdf: String?) {
        // Previews the sample only when ProjectUtils reports a pdf type, compared without regard
        // to case. An existing local path loads directly, and anything else goes through
        // ProjectUtils.loadPdf1. Both branches then start the zoom-icon delay.
        if (ProjectUtils.getMimeType(requireActivity(), Uri.parse(pdf)).equals("pdf", true)){

            if (File(pdf).exists()) {
                pdfImageView?.fromFile(File(pdf))?.load()
                main()
            } else {
                pdfImageView?.let { ProjectUtils.loadPdf1(pdf.toString(), it) }
                main()
            }
        }
    }


    // it's use for set zoom icon visibility 5 seconds delay.
    fun main() {
        // Each call hides the icon and posts its own delayed show. Earlier posts are not removed,
        // so after two quick calls the icon returns 5 seconds after the first.
        val handler = Handler(Looper.getMainLooper())
        receipt_zoom_iv?.visibility = View.GONE
        handler.postDelayed({
            receipt_zoom_iv?.visibility = View.VISIBLE
        }, 5000L)
    }

    /**
     * Loads the company's banks into the first spinner: the prompt at row 0, then names in reply
     * order, so row n maps to bankResponseAL[n - 1]. DialogUtil's progress shows until either
     * callback runs.
     */
    private fun getAllBankApi() {

                if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<ArrayList<GetAllBankresponse>> = ApiConnection.getAllBank(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<ArrayList<GetAllBankresponse>> {
                    @SuppressLint("SetTextI18n", "NotifyDataSetChanged", "LogNotTimber")
                    override fun onResponse(
                        call: Call<ArrayList<GetAllBankresponse>>,
                        response: Response<ArrayList<GetAllBankresponse>>
                    ) {
                        println(
                            "MMC Receipt " + "getAllBank success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body().toString()
                        )
                        // Progress is hidden through activity?.let, and the isAdded check then
                        // stops work on a detached fragment. A non-200 code ends without a
                        // message.
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return

                        if (response.code() == 200) {
                            bankListAL.clear()
                            bankResponseAL = response.body()

                            if (bankResponseAL != null) {

                                bankListAL.add(0, getString(R.string.select_bank_name))

                                for (bankresponse: GetAllBankresponse in bankResponseAL!!) {
                                    // A null bank name becomes the row text "null".
                                    bankListAL.add(bankresponse.name.toString())
                                }

                                sp_bank_name?.setSelection(0, false)
                                bankAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<GetAllBankresponse>>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return
                        println("MMC Receipt " + "getAllCountries error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }


    /**
     * Only RESULT_OK is handled, so a cancelled picker does nothing. A successful result for any
     * other request code shows the generic toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_DOC) {
                onActivityResultDOC(data)
            } else {
                errorMessage()
            }
        }
    }

    /**
     * Turns the picked documents into file Uris in mArrayUri and refreshes the list. Several picks
     * arrive as clipData, a single pick as data.
     */
    @SuppressLint("NewApi", "LogNotTimber")
    private fun onActivityResultDOC(data: Intent?) {
            if (data?.clipData != null) {
                // mArrayUri keeps only the latest pick, and only it is uploaded. completeMulti
                // replaces selectedUriList with it, so the list on screen matches the upload.
                mArrayUri.clear()
                val count: Int = data.clipData!!.itemCount

                for (i in 0 until count) {
                    // From R on, read access is persisted. The resolved path then becomes a file
                    // Uri, or is parsed as a Uri if building the File throws.
                    val uri = data.clipData!!.getItemAt(i).uri

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        requireContext().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    val realpath = RealPathUtil.getRealPath(activity, uri)
                    val videoUri: Uri = try {
                        Uri.fromFile(File(realpath))
                    } catch (e: Exception) {
                        Uri.parse(realpath)
                    }
                    mArrayUri.add(videoUri)
                }
                completeMulti(mArrayUri)

            } else {

                mArrayUri.clear()
                val uri = data?.data

                // A result without a Uri shows the generic toast and leaves mArrayUri empty, since
                // it was cleared just above.
                if (uri == null) {
                    errorMessage()
                    return
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requireContext().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                val realpath = RealPathUtil.getRealPath(activity, uri)
                val videoUri: Uri = try {
                    Uri.fromFile(File(realpath))
                } catch (e: Exception) {
                    Uri.parse(realpath)
                }
                mArrayUri.add(videoUri)
                completeMulti(mArrayUri)
            }
    }

    /**
     * Only the storage request code is handled: granted opens the picker, denied shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == STORAGE_PERMISSION_CODE){
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) startDocIntent()
            else errorMessage("Storage permission denied")
        }
    }

    /**
     * Replaces the displayed list with the string form of each non-null Uri and attaches a fresh
     * adapter. An empty list still gets an adapter, so the RecyclerView is never left without one.
     */
    private fun completeMulti(mArrayUri: ArrayList<Uri?>) {
        selectedUriList?.clear()
        for (mUri in mArrayUri) {
            if (mUri != null) {
                selectedUriList?.add(mUri.toString())
            }
        }
        if (selectedUriList != null && selectedUriList!!.size > 0) {
            run {
                linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                rec_doc?.layoutManager = linearLayoutManager

                documentsAdapter = UploadstatmentUriAdapter(requireActivity(), selectedUriList!!)
            }
        } else {
            documentsAdapter = UploadstatmentUriAdapter(requireActivity(), ArrayList<String>())
        }
        rec_doc?.setAdapter(documentsAdapter)
    }

    private fun errorMessage() {
        errorMessage(null)
    }

    /**
     * Long toast centred on screen; a null text falls back to "Something wrong.".
     */
    private fun errorMessage(msz: String?) {
        val msg = msz ?: "Something wrong."
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    /**
     * Uploads every picked file as its own multipart request. Each file is first copied into the
     * app-private offline_upload directory under a timestamped name, then read into bytes: PDFs
     * unchanged, other files re-encoded as JPEG. A file that fails to copy is skipped with a
     * toast, and nothing is sent while offline.
     */
    @SuppressLint("NewApi")
    private fun uploadReceiptFilesSingle() {
        try{
            if (mArrayUri != null) {
                // Example: with three picked files each of the three requests carries "Multiple";
                // with one file the request carries "Single".
                val logKey = if (mArrayUri.size > 1) "Multiple" else "Single"

                var index : Int? = 0
          for (fileUri in mArrayUri){
              println("fileUri.isAbsoluteelseparttt" + (fileUri?.isAbsolute) + " : " + (fileUri?.path))

              if (index != null) {

                  index += 1
                  println("path3333" + fileUri?.path)
              }

              val path = fileUri?.path
              val cw = ContextWrapper(requireContext())
              val directory: File = cw.getDir("offline_upload", Context.MODE_PRIVATE)
              if (!directory.exists()) directory.mkdir()
              // The name is the original base name, an underscore, a yyyyMMddHHmmss timestamp and
              // the extension after the path's last dot; statement.pdf becomes statement_ followed
              // by 14 digits and .pdf.
              val newFile = "${File(path).name.substringBeforeLast(".")}_${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}.${path?.substringAfterLast(".") }"
              val destination = File(directory, newFile)
              // If the copy fails, a message is shown and this file is skipped.
              try {
                  // From R on, the content is copied through the Uri; earlier versions copy from
                  // the file path.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                      fileUri?.let { it1 ->
                          ProjectUtils.copyFileToInternalStorage(requireContext(),
                              it1,
                              directory, destination.name)
                      }
                  }else{
                      ProjectUtils.copy(File(path), destination)
                  }

              }catch (e: java.lang.Exception){
                  e.printStackTrace()
                  errorMessage(getString(R.string.something_went_wrong_message))
                  continue
              }


              var bytes: ByteArray
              // PDFs are sent byte for byte. Other files are decoded, passed through
              // ProjectUtils.compressImage when larger than 1 MB, and re-encoded as JPEG at
              // quality 80. A file that cannot be decoded leaves bitmap null and yields an empty
              // byte array.
              if (ProjectUtils.getMimeType(requireActivity(), Uri.parse(path)).equals("pdf", true)) {
                  bytes = FileUtils.readFileToByteArray(destination)
                  println("bossss" + bytes)
              }
              else {
                  val baos = ByteArrayOutputStream()
                  val bitmap: Bitmap?
                  bitmap = if (ProjectUtils.getFileSizeMegaBytes(destination) > 1)
                         ProjectUtils.compressImage(destination.absolutePath)
                  else {
                      BitmapFactory.decodeFile(destination.absolutePath)
                  }
                  bitmap?.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                  bytes = baos.toByteArray()
              }



              val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                  formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
              val token = formatter.format(Date())
              println(token)

              // Offline, this file gets no request, and its copy stays in offline_upload.
              if (NetworkUtil.isOnline(requireContext())) {
                  load_more_bar?.visibility = View.VISIBLE
                  val requestFile = bytes.toRequestBody("*/*".toMediaTypeOrNull(), 0, bytes.size)
                  val partReceiptFile = MultipartBody.Part.createFormData("File", destination.name, requestFile)

                  // userId, createdBy and assignTo all read the same prefKeyUserName
                  // preference, so the three parts carry identical text.
                  val userId : RequestBody = AppSharedPref.getStringPreferences(requireContext(),
                      "prefKeyUserName").toString().toRequestBody("text/plain".toMediaTypeOrNull())
                  val createdBy : RequestBody = AppSharedPref.getStringPreferences(requireContext(),
                      "prefKeyUserName").toString().toRequestBody("text/plain".toMediaTypeOrNull())
                  val assignTo : RequestBody = AppSharedPref.getStringPreferences(requireContext(),
                      "prefKeyUserName").toString().toRequestBody("text/plain".toMediaTypeOrNull())
                  val companyId : Int =
                      AppSharedPref.getIntPreferences(requireContext(),
                          "prefKeyUserCompanyId")
                  // The prefKeyCanPushFreshbooksBill preference is sent as the isOnlyOcrAndStorage
                  // text, "true" or "false".
                  val onlyOcrAndStorage = AppSharedPref.getBooleanPreferences(
                      requireContext(),
                      "prefKeyCanPushFreshbooksBill"
                  )

                  // Field texts are sent as typed; a null field produces the text "null".
                  val instruction : RequestBody = et_special_instructions?.text.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                  val password : RequestBody = et_Pass?.text.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                  val receiptDescriptionList: List<String>? = ArrayList<String>()
                  try {
                      val partCategories = listOf(partReceiptFile)
                      val isExpense : RequestBody = "false".toRequestBody("text/plain".toMediaTypeOrNull())
                      val isSalesInvoice : RequestBody = "false".toRequestBody("text/plain".toMediaTypeOrNull())
                      // Fixed flags mark the upload as a bank statement, not an expense or a sales
                      // invoice.
                      val isBankStatement : RequestBody = "true".toRequestBody("text/plain".toMediaTypeOrNull())
                      val isOnlyOcrAndStorage : RequestBody = onlyOcrAndStorage.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                      // Bank name, sample URL and format name go as text; any of them still null
                      // is sent as "null".
                      val institutionName : RequestBody = bankname.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                      val bankStatementUrl : RequestBody = pdf.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                      val statementType : RequestBody = bankStatementname.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                      // receiptDescriptionList is always an empty list, so this field is always sent as
                      // the text "[]".
                      val descriptionText: String = receiptDescriptionList.toString()
                      val receiptDescription : RequestBody = descriptionText.toRequestBody("text/plain".toMediaTypeOrNull())
                      val call: Call<FileUploadResponse> =
                          ApiConnection.uploadReceipt(
                              partCategories,
                              userId,
                              createdBy,
                              assignTo,
                              isExpense,
                              isSalesInvoice,
                              isBankStatement,
                              isOnlyOcrAndStorage,
                              institutionName,
                              bankStatementUrl,
                              instruction,
                              password,
                              statementType,
                              logKey,
                              companyId, receiptDescription
                          )
                      // Every file gets its own call and reply. The loop queues all calls before
                      // any reply runs, so the first successful reply resetting the form does not
                      // stop the others.
                      call.enqueue(object: Callback<FileUploadResponse> {
                          override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                              load_more_bar?.visibility = View.GONE
                              println(
                                  "MMC Receipt " + "file upload error " + t.message
                              )
                              if (!isAdded) return
                              DialogUtil.showOkButtonDialog(
                                  requireContext(),
                                  getString(R.string.something_went_wrong_title),
                                  getString(R.string.something_went_wrong_message)
                              )
                          }

                          override fun onResponse(
                              call: Call<FileUploadResponse>,
                              response: Response<FileUploadResponse>
                          ) {
                              println(
                                  "MMC Receipt " + "filekkk upload success " + response.body().toString()
                              )
                              load_more_bar?.visibility = View.GONE
                              val fileresponse = response.body()
                              var uploadFrag : UploadBankPendingFragment? = null
                              // On success the form is reset, and the parent's pager moves to
                              // position 1, the pending tab in UploadTabPagerAdapter.
                              if (fileresponse?.success == true) {
                                  et_Pass?.text?.clear()
                                  et_special_instructions?.text?.clear()
                                  sp_bank_name?.setSelection(0, false)
                                  bankAdapter!!.notifyDataSetChanged()
                                  sp_bankStatement_name?.setSelection(0, false)
                                  bankGetAllBankByBankIdAdapter!!.notifyDataSetChanged()
                                  pdfImageView?.recycle()
                                  receipt_zoom_iv?.visibility = View.GONE
                                  selectedUriList?.clear()
                                  mArrayUri.clear()
                                  // documentsAdapter is set by completeMulti, which is the only
                                  // path that puts entries into mArrayUri, and submit requires
                                  // entries, so the !! holds.
                                  documentsAdapter!!.notifyDataSetChanged()
                                  var mViewPager: ViewPager? = null
                                  mViewPager = firstFragment?.getViewPager()
                                  mViewPager?.setCurrentItem(1)

                                  (parentFragment as UploadBankStatementFragment).view!!.findViewById<ViewPager>(R.id.viewpager).currentItem = 1


                                  // instantiateItem returns the pager's fragment for position 1,
                                  // creating it if needed, and that fragment then reloads from
                                  // page 1.
                                  uploadFrag = ((parentFragment as UploadBankStatementFragment).
                                  fragmentAdapter.instantiateItem((parentFragment as UploadBankStatementFragment).view!!.findViewById<ViewPager>(R.id.viewpager), 1) as UploadBankPendingFragment)
                                  uploadFrag?.initialSetupForRV()
                                  (parentFragment as UploadBankStatementFragment).searchStartClear(true)

                                  Toast.makeText(requireContext(), fileresponse.message, Toast.LENGTH_LONG).show()


                              }else{
                                  // An unsuccessful or null body shows its message, possibly null,
                                  // and the form is kept.
                                  DialogUtil.showOkButtonDialog(
                                      requireContext(), "",
                                      fileresponse?.message
                                  )
                              }

                      }

                  })
                  } catch (e1: java.lang.Exception) {
                      e1.printStackTrace()
                  }
              }
            }

            // After all uploads are queued, the picker library's document cache directory is
            // deleted. The copies in offline_upload are separate and remain.
            val folder: File = FileUtil.getDocumentCacheDir(requireContext())
            folder.deleteRecursively()

            }else{
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    "",
                    getString(R.string.save_image_message)
                )
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Resets the form like a successful upload but leaves the pager where it is. documentsAdapter
     * is called with ?., so this also works before any file was picked.
     */
    fun clearData() {
        et_Pass?.text?.clear()
        et_special_instructions?.text?.clear()
        sp_bank_name?.setSelection(0, false)
        sp_bankStatement_name?.setSelection(0, false)
        pdfImageView?.recycle()
        receipt_zoom_iv?.visibility = View.GONE
        selectedUriList?.clear()
        mArrayUri.clear()
        documentsAdapter?.notifyDataSetChanged()
    }
    companion object {

        private const val PERMISSION_CAMERA_INTENT_REQ_CODE = 103
        private const val RC_CAMERA_PERM = 123
        /**
         * Stores both values under "param1" and "param2", which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            UploadFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
