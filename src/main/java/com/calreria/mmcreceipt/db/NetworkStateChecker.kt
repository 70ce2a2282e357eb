/*
 * Uploads receipts that are still stored in the local database once a connection comes up. On a
 * connectivity broadcast with an active Wi-Fi or mobile network, onReceive opens DatabaseHelper,
 * walks the signed-in user's unsynced rows and passes each file's bytes to
 * uploadReceiptFilesLocal. That method sends one multipart request, adding the sibling images of a
 * combined set, and hands the receipts the server returns to insertNewReceiptForDuplicateLocal; it
 * asks the user first about receipts flagged as duplicates. A successful insert deletes the local
 * rows and sends the DATA_SYNCHED_BROADCAST action. onReceive sets the context and db fields,
 * which the asynchronous callbacks read later, so it must run before the other methods.
 */
package com.calreria.mmcreceipt.db

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.google.gson.Gson
import com.calreria.mmcreceipt.MMCReceiptApplication
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PendingDocumentsFragment
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FileUploadResponse
import com.calreria.mmcreceipt.model.InsertNewReceiptRequest
import com.calreria.mmcreceipt.model.InsertNewReceiptResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.apache.commons.io.FileUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The instance keeps firstTime, db, context and the pending receipt list across the broadcasts it
 * receives. These fields are also read by Retrofit callbacks and dialog handlers that finish after
 * onReceive has returned.
 */
open class NetworkStateChecker : BroadcastReceiver() {

    /**
     * Created anew in onReceive on each qualifying connect and null before that. Every use goes
     * through ?., so with a null helper the combined-image query yields null and the local deletes
     * are skipped.
     */
    var db: DatabaseHelper? = null
    /**
     * Limits uploads to one pass per connected period: a pass clears it, and only a broadcast with
     * no active network sets it back. Example: a Wi-Fi connect runs a pass; a second broadcast
     * while still online does nothing; a disconnect and then a reconnect run another pass.
     */
    private var firstTime = true
    /**
     * Assigned at the start of onReceive and captured by every callback and dialog handler.
     * Reading it before any broadcast has arrived throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Shared between the upload callbacks and the dialog handlers. Each non-combined upload
     * response in uploadReceiptFilesLocal adds its receipts to it.
     */
    var fileUploadResponseReceiptList: MutableList<InsertNewReceiptRequest> = ArrayList()

    /**
     * Only the current active network is consulted; the intent's own extras are not read.
     */
    override fun onReceive(context: Context, intent: Intent) {
        this.context = context

        val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null here means no connection, and that is the only case that re-arms firstTime.
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo

        try {
            if (activeNetwork != null) {
                if (firstTime) {
                    // The flag is cleared before the network type is checked. A connection of any
                    // other type therefore still uses up the pass until the network is lost.
                    firstTime = false

                    println("NetworkStateChecker  $activeNetwork")

                    // Only Wi-Fi and mobile connections start an upload pass.
                    if (activeNetwork.type == ConnectivityManager.TYPE_WIFI || activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                        db = DatabaseHelper(context)
                        // Selects this user's unsynced rows, keyed by the stored email and company
                        // id preferences. Each row carries a file path, an upload type, a name and
                        // an optional combined-set identifier.
                        val cursor: Cursor? =
                            db?.unsyncedLoginUserReceipt(
                                AppSharedPref.getStringPreferences(context, "prefKeyUserEmail").toString(),
                                AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId")
                            )
                        if (cursor != null) {
                            try {
                            if (cursor.moveToFirst()) {
                                do {
                                    val uploadPath: String = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_FILE_PATH))
                                    val uploadType: String = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_TYPE))
                                    val uploadName: String = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_NAME))
                                    // The combined-set column is looked up by its literal name
                                    // rather than a DatabaseHelper constant.
                                    var combineReceiptUniqueID = cursor.getString(cursor.getColumnIndex("combine_upload_record_name"))

                                    // A null identifier becomes an empty string, which the later
                                    // isNotEmpty checks use to skip combined-set deletion.
                                    if (combineReceiptUniqueID == null)
                                        combineReceiptUniqueID = ""

                                    // Errors during a single upload are caught inside the upload
                                    // method, so the loop goes on to the next row. An exception
                                    // while reading the row's file skips only that row; one while
                                    // reading the cursor ends the whole pass.
                                    try {
                                        // The whole file is read into memory first. The upload
                                        // method only enqueues its request and returns, so all
                                        // rows are sent without waiting for earlier responses.
                                        uploadReceiptFilesLocal(FileUtils.readFileToByteArray(File(uploadPath)), uploadType, uploadName, combineReceiptUniqueID)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } while (cursor.moveToNext())
                            }
                            } finally {
                                // Closed in finally so the cursor is released even when reading a
                                // row throws.
                                cursor.close()
                            }
                        }
                    }
                }
            } else {
                // Losing the network lets the next connect run a new pass.
                firstTime = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the file from filePath itself. Unlike uploadReceiptFilesLocal, it treats a successful
     * upload as final and deletes the local rows right away, with no insert call and no duplicate
     * prompt. A null path shows the save-image dialog; being offline does nothing.
     */
    private fun uploadReceiptFilesNewLocalSingle(
        filePath: String?,
        receiptType: String,
        fileName: String,
        combineReceiptUniqueIdentifier: String
    ) {
        try {
            if (filePath != null) {
                val appContext = MMCReceiptApplication.appContext
                if (NetworkUtil.isOnline(appContext)) {
                    // Each call builds its own part list. The row's file is the first part, and
                    // combined siblings follow it under the same form field name "File".
                    val multipartFileList: ArrayList<MultipartBody.Part> = ArrayList()
                    multipartFileList.clear()

                    val fileList: ArrayList<String> = ArrayList()
                    fileList.clear()

                    val requestBodyFile: RequestBody = FileUtils.readFileToByteArray(File(filePath)).toRequestBody("*/*".toMediaTypeOrNull(), 0, FileUtils.readFileToByteArray(File(filePath)).size)

                    multipartFileList.add(MultipartBody.Part.createFormData("File", fileName, requestBodyFile))

                    // The receipt type is compared by exact text; only "Combined" pulls in the
                    // sibling images stored under the same identifier.
                    if (receiptType == "Combined") {
                        fileList.clear()

                        val cursor: Cursor? =
                            db?.getImagesForCombinedRecord(
                                combineReceiptUniqueIdentifier,
                                AppSharedPref.getStringPreferences(context, "prefKeyUserEmail").toString(),
                                AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId")
                            )
                        if (cursor != null) {
                            try {
                                // A fresh cursor starts before its first row, so moveToNext visits
                                // every sibling. Each sibling's name goes into fileList, which
                                // later limits what deleteCombineRecords removes.
                                while (cursor.moveToNext()) {
                                    fileList.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_NAME)))

                                    val requestBody: RequestBody = FileUtils.readFileToByteArray(File(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_FILE_PATH)))).toRequestBody("*/*".toMediaTypeOrNull(), 0, FileUtils.readFileToByteArray(File(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_FILE_PATH)))).size)
                                    multipartFileList.add(MultipartBody.Part.createFormData("File", cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_NAME)), requestBody))
                                }
                            } finally {
                                cursor.close()
                            }
                        }
                    }

                    // The same stored user name fills userId, createdBy and assignTo.
                    val userId = RequestBody.create("text/plain".toMediaTypeOrNull(), AppSharedPref.getStringPreferences(context, "prefKeyUserName").toString())
                    val createdBy = RequestBody.create("text/plain".toMediaTypeOrNull(), AppSharedPref.getStringPreferences(context, "prefKeyUserName").toString())
                    val assignTo = RequestBody.create("text/plain".toMediaTypeOrNull(), AppSharedPref.getStringPreferences(context, "prefKeyUserName").toString())

                    val companyId = AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId")
                    // This stored boolean is sent as the isOnlyOcrAndStorage part, as the text
                    // "true" or "false".
                    val canPushFreshBooksBill = AppSharedPref.getBooleanPreferences(context, "prefKeyCanPushFreshbooksBill")

                    val isSalesInvoice = RequestBody.create("text/plain".toMediaTypeOrNull(), "false")
                    val isBankStatement = RequestBody.create("text/plain".toMediaTypeOrNull(), "false")
                    val isExpense = RequestBody.create("text/plain".toMediaTypeOrNull(), "true")
                    val isOnlyOcrAndStorage = RequestBody.create("text/plain".toMediaTypeOrNull(), canPushFreshBooksBill.toString())
                    // These optional fields are sent as the literal text "null" rather than being
                    // left out.
                    val institutionName = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val specialInstruction = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val bankStatementUrl = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val password = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val statementType = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    // The receipt description is sent as an empty text part.
                    val receiptDescription = RequestBody.create("text/plain".toMediaTypeOrNull(), "")

                    try {
                        // companyId and receiptType are passed to the request builder as plain
                        // values, not as RequestBody parts.
                        val call = ApiConnection.uploadReceipt(multipartFileList,
                            userId,
                            createdBy,
                            assignTo,
                            isExpense,
                            isSalesInvoice,
                            isBankStatement,
                            isOnlyOcrAndStorage,
                            institutionName,
                            bankStatementUrl,
                            specialInstruction,
                            password,
                            statementType,
                            receiptType,
                            companyId,
                            receiptDescription
                        )
                        // enqueue returns at once. The surrounding try covers only building and
                        // queuing the request; exceptions thrown inside these callbacks are not
                        // caught by it.
                        call.enqueue(object : Callback<FileUploadResponse> {
                            override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                                println("MMC Receipt file upload success ${response.body().toString()}")
                                // Only HTTP 200 is handled. Any other status ends without a
                                // message and leaves the local rows for a later pass.
                                if (response.code() == 200) {
                                    val model: FileUploadResponse? = response.body()
                                    // success must be exactly true. A null body or a false flag
                                    // shows the server's message in a dialog instead.
                                    if (model?.success == true) {
                                        if (receiptType == "Combined") {
                                            // A combined set with an empty identifier is not
                                            // deleted, so its rows stay in the database.
                                            if (combineReceiptUniqueIdentifier.isNotEmpty()) {
                                                if (db != null) {
                                                    db?.deleteCombineRecords(
                                                        AppSharedPref.getStringPreferences(context, "prefKeyUserEmail").toString(),
                                                        AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId"),
                                                        combineReceiptUniqueIdentifier,
                                                        fileList
                                                    )
                                                }
                                            }
                                        } else {
                                            if (db != null) {
                                                // Non-combined rows are deleted by file name for
                                                // this user and company.
                                                db?.deleteRecords(
                                                    AppSharedPref.getStringPreferences(context, "prefKeyUserEmail").toString(),
                                                    AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId"),
                                                    fileName
                                                )
                                            }
                                        }

                                        // Sent after the local rows change so that receivers
                                        // registered for this action can react.
                                        val dataSynchedIntent = Intent(PendingDocumentsFragment.DATA_SYNCHED_BROADCAST)
                                        context.sendBroadcast(dataSynchedIntent)

                                        ProjectUtils.showToast(context, model.message)
                                    } else {
                                        DialogUtil.showOkButtonDialog(context, "", model?.message)
                                    }
                                }
                            }

                            // Called when the request cannot complete. The local rows are
                            // untouched, so a later pass sends them again.
                            override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                println("MMC Receipt file upload error ${t.message}")
                                DialogUtil.showOkButtonDialog(
                                    context,
                                    context.getString(R.string.something_went_wrong_title),
                                    context.getString(R.string.something_went_wrong_message)
                                )
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Reached only when no path was given; the user is asked to save the image
                // instead.
                DialogUtil.showOkButtonDialog(context, "", context.getString(R.string.save_image_message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same request shape as uploadReceiptFilesNewLocalSingle, but the row's file comes as a byte
     * array. The server response is then passed through a separate insert step with a duplicate
     * prompt.
     */
    private fun uploadReceiptFilesLocal(fileUriByteArray: ByteArray?, receiptType: String, fileName: String, combineReceiptUniqueIdentifier: String) {
        // Null bytes show the save-image dialog. Being offline does nothing and leaves the row for
        // a later pass.
        try {
            if (fileUriByteArray != null) {
                val appContext = MMCReceiptApplication.appContext
                if (NetworkUtil.isOnline(appContext)) {
                    val multipartFileList: ArrayList<MultipartBody.Part> = ArrayList()
                    multipartFileList.clear()

                    val fileList: ArrayList<String> = ArrayList()
                    fileList.clear()

                    val requestFile: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), fileUriByteArray)

                    multipartFileList.add(MultipartBody.Part.createFormData("File", fileName, requestFile))

                    if (receiptType == "Combined") {
                        fileList.clear()
                        // The row's own file is the set's first page; it leaves the folder with the others.
                        fileList.add(fileName)

                        // Example: a set whose row file is p1 and whose stored siblings are p2 and
                        // p3 yields fileList [p1, p2, p3] and three "File" parts.
                        val cursor: Cursor? =
                            db?.getImagesForCombinedRecord(
                                combineReceiptUniqueIdentifier,
                                AppSharedPref.getStringPreferences(context, "prefKeyUserEmail").toString(),
                                AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId")
                            )
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    fileList.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_NAME)))

                                    // Each sibling file is read whole from its stored path while
                                    // the cursor is open; a read failure is caught by the outer
                                    // try and nothing is sent for this row.
                                    val reqFile: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), FileUtils.readFileToByteArray(File(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_FILE_PATH)))))
                                    multipartFileList.add(MultipartBody.Part.createFormData("File", cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_UPLOAD_NAME)), reqFile))
                                }
                            } finally {
                                cursor.close()
                            }
                        }
                    }

                    val userId = RequestBody.create("text/plain".toMediaTypeOrNull(), AppSharedPref.getStringPreferences(context, "prefKeyUserName").toString())
                    val createdBy = RequestBody.create("text/plain".toMediaTypeOrNull(), AppSharedPref.getStringPreferences(context, "prefKeyUserName").toString())
                    val assignTo = RequestBody.create("text/plain".toMediaTypeOrNull(), AppSharedPref.getStringPreferences(context, "prefKeyUserName").toString())

                    val companyId = AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId")
                    val canPushFreshBooksBill = AppSharedPref.getBooleanPreferences(context, "prefKeyCanPushFreshbooksBill")

                    val isSalesInvoice = RequestBody.create("text/plain".toMediaTypeOrNull(), "false")
                    val isBankStatement = RequestBody.create("text/plain".toMediaTypeOrNull(), "false")
                    val isExpense = RequestBody.create("text/plain".toMediaTypeOrNull(), "true")
                    val isOnlyOcrAndStorage = RequestBody.create("text/plain".toMediaTypeOrNull(), canPushFreshBooksBill.toString())
                    val institutionName = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val specialInstruction = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val bankStatementUrl = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val password = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val statementType = RequestBody.create("text/plain".toMediaTypeOrNull(), "null")
                    val receiptDescription = RequestBody.create("text/plain".toMediaTypeOrNull(), "")

                    try {
                        // The request is the same as in uploadReceiptFilesNewLocalSingle; only the
                        // handling of the response differs.
                        val call = ApiConnection.uploadReceipt(multipartFileList,
                            userId,
                            createdBy,
                            assignTo,
                            isExpense,
                            isSalesInvoice,
                            isBankStatement,
                            isOnlyOcrAndStorage,
                            institutionName,
                            bankStatementUrl,
                            specialInstruction,
                            password,
                            statementType,
                            receiptType,
                            companyId,
                            receiptDescription
                        )
                        call.enqueue(object : Callback<FileUploadResponse> {
                            override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                                println("MMC Receipt file upload success ${response.body().toString()}")
                                // Non-200 responses are dropped here too, with no dialog.
                                if (response.code() == 200) {
                                    val model: FileUploadResponse? = response.body()
                                    if (model?.success == true) {
                                        if (receiptType == "Combined") {
                                            // For a combined set, every returned receipt is
                                            // inserted in one call together with fileList, with no
                                            // duplicate prompt.
                                            val receiptModel = model.receiptModel as List<InsertNewReceiptRequest>

                                            insertNewReceiptForDuplicateLocal(receiptModel, receiptType, fileName, combineReceiptUniqueIdentifier, fileList)
                                        } else {
                                            // This list holds the receipts from non-combined
                                            // responses that are still awaiting insert or cancel.
                                            // A new response adds its receipts to it.
                                            val receiptModel = model.receiptModel as List<InsertNewReceiptRequest>
                                            fileUploadResponseReceiptList.addAll(receiptModel)

                                            // Example: a response with receipt A flagged as a
                                            // duplicate and receipt B not flagged adds both to the
                                            // list. B is inserted at once, while A waits on its
                                            // dialog; each stays in the list until its insert
                                            // succeeds or the user cancels.
                                            for (insertReceiptModel in receiptModel) {
                                                // Receipts flagged as duplicates are only inserted after the user confirms
                                                if (insertReceiptModel?.isReceiptDuplicate == true) {
                                                    // One dialog opens for each flagged receipt. Its
                                                    // text is the vendor name followed by the duplicate
                                                    // message.
                                                    DialogUtil.showTwoButtonDialog(context,
                                                        "",
                                                        insertReceiptModel.vendorName + " " + context.getString(R.string.duplicate_receipt_message),
                                                        context.getString(R.string.ok),
                                                        context.getString(R.string.cancel),
                                                        object : DialogUtil.OnAlertOptionSelection {
                                                            override fun onPositiveButtonSelected() {
                                                                // Confirming sends only this receipt, as a
                                                                // one-element list, so that the insert method's
                                                                // removal of element 0 matches it.
                                                                insertNewReceiptForDuplicateLocal(arrayListOf(insertReceiptModel), receiptType, fileName, combineReceiptUniqueIdentifier, fileList)
                                                            }

                                                            override fun onNegativeButtonSelected() {
                                                                // The contains check makes a repeated cancel, or a
                                                                // cancel after the receipt was already inserted, do
                                                                // nothing. The match relies on
                                                                // InsertNewReceiptRequest's equals.
                                                                if (fileUploadResponseReceiptList.contains(insertReceiptModel)) {
                                                                    fileUploadResponseReceiptList.remove(insertReceiptModel)

                                                                    if (db != null) {
                                                                        // Cancelling deletes the local row by file name, so
                                                                        // the upload is not sent again, even though the
                                                                        // server already received the file.
                                                                        db?.deleteRecords(
                                                                            AppSharedPref.getStringPreferences(context, "prefKeyUserEmail").toString(),
                                                                            AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId"),
                                                                            fileName
                                                                        )
                                                                    }

                                                                    val dataSynchedIntent = Intent(PendingDocumentsFragment.DATA_SYNCHED_BROADCAST)
                                                                    context.sendBroadcast(dataSynchedIntent)
                                                                }
                                                            }
                                                        }
                                                    )
                                                } else if (insertReceiptModel != null) {
                                                    // Receipts that are not flagged are inserted at
                                                    // once; null entries are skipped.
                                                    insertNewReceiptForDuplicateLocal(arrayListOf(insertReceiptModel), receiptType, fileName, combineReceiptUniqueIdentifier, fileList)
                                                }
                                            }
                                        }
                                    } else {
                                        // A response without success leaves the row in the
                                        // database and shows the server's message.
                                        DialogUtil.showOkButtonDialog(context, "", model?.message)
                                    }
                                }
                            }

                            override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                // As in the single-file path, a failed upload keeps the row for a
                                // later pass.
                                println("MMC Receipt file upload error ${t.message}")
                                DialogUtil.showOkButtonDialog(
                                    context,
                                    context.getString(R.string.something_went_wrong_title),
                                    context.getString(R.string.something_went_wrong_message)
                                )
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Reached only when no bytes were given.
                DialogUtil.showOkButtonDialog(context, "", context.getString(R.string.save_image_message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends server-returned receipts to the insert endpoint and removes the matching local rows on
     * success. For "Combined" it deletes by identifier and fileNameList; otherwise it deletes by
     * fileName. Being offline does nothing and leaves the rows for a later pass.
     */
    fun insertNewReceiptForDuplicateLocal(insertReceiptModel: List<InsertNewReceiptRequest>, receiptType: String, fileName: String, combineReceiptUniqueIdentifier: String, fileNameList: List<String>) {
        try {
            val appContext = MMCReceiptApplication.appContext
            if (NetworkUtil.isOnline(appContext)) {
                try {
                    // The whole list and the receipt type go to the endpoint in a single call.
                    val call = ApiConnection.insertNewReceipt(insertReceiptModel, receiptType)
                    call.enqueue(object : Callback<InsertNewReceiptResponse> {
                        override fun onResponse(call: Call<InsertNewReceiptResponse>, response: Response<InsertNewReceiptResponse>) {
                            println("MMC Receipt insertNewReceiptForDuplicateNew success ${Gson().toJson(response.body())}/n${response.body().toString()}")
                            // As with uploads, a status other than 200 ends without a message and
                            // keeps the local rows.
                            if (response.code() == 200) {
                                val model: InsertNewReceiptResponse? = response.body()
                                if (model?.success == true) {
                                    if (receiptType == "Combined") {
                                        // A combined set with an empty identifier is not deleted
                                        // locally here either.
                                        if (combineReceiptUniqueIdentifier.isNotEmpty()) {
                                            if (db != null) {
                                                db?.deleteCombineRecords(
                                                    AppSharedPref.getStringPreferences(context, "prefKeyUserEmail").toString(),
                                                    AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId"),
                                                    combineReceiptUniqueIdentifier,
                                                    fileNameList
                                                )
                                            }
                                        }
                                    } else {
                                        if (db != null) {
                                            // Removes the non-combined row by the name passed from
                                            // the upload; every receipt inserted from one upload
                                            // refers to that same name.
                                            db?.deleteRecords(
                                                AppSharedPref.getStringPreferences(context, "prefKeyUserEmail").toString(),
                                                AppSharedPref.getIntPreferences(context, "prefKeyUserCompanyId"),
                                                fileName
                                            )
                                        }
                                    }

                                    // Sent only after a successful insert, once the local rows
                                    // have been deleted.
                                    val dataSynchedIntent = Intent(PendingDocumentsFragment.DATA_SYNCHED_BROADCAST)
                                    context.sendBroadcast(dataSynchedIntent)

                                    ProjectUtils.showToast(context, model.message)
                                    // Only non-combined inserts are tracked in the shared pending
                                    // list; combined receipts were never added to it.
                                    if (receiptType != "Combined") {
                                        // Index 0 needs a non-empty list. Each non-combined call
                                        // in this class passes exactly one receipt, so its entry
                                        // is the one removed.
                                        if (fileUploadResponseReceiptList.contains(insertReceiptModel[0])) {
                                            fileUploadResponseReceiptList.remove(insertReceiptModel[0])
                                        }

                                        fileUploadResponseReceiptList.size
                                    }
                                } else {
                                    // An unsuccessful insert keeps both the local rows and the
                                    // pending-list entry, and shows the server's message.
                                    DialogUtil.showOkButtonDialog(context, "", model?.message)
                                }
                            }
                        }

                        // A failed insert leaves the local rows and the pending-list entry in
                        // place and shows a generic dialog.
                        override fun onFailure(call: Call<InsertNewReceiptResponse>, t: Throwable) {
                            println("MMC Receipt insertNewReceiptForDuplicateNew error ${t.message}")
                            DialogUtil.showOkButtonDialog(context,
                                context.getString(R.string.something_went_wrong_title),
                                context.getString(R.string.something_went_wrong_message))
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
