/*
 * Keeps a local SQLite record of receipt uploads, keyed by user email and company id, so they can
 * be read back and later removed. Single uploads and the parent rows of combined receipts go into
 * uploadData. The individual images of a combined receipt go into uploadCombineData and are tied
 * to their parent by the same combine_upload_record_name value. The add methods insert rows, the
 * query methods return cursors filtered by user and company, and the delete methods remove
 * matching rows and then files of the same names from the app-private offline_upload directory.
 */
package com.calreria.mmcreceipt.db

import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.calreria.mmcreceipt.MMCReceiptApplication
import java.io.File

/**
 * SQLiteOpenHelper opens the database lazily, so onCreate or onUpgrade runs on the first
 * writableDatabase or readableDatabase access, not when this object is built.
 */
class DatabaseHelper internal constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        const val DB_NAME = "mmcReceiptDB"

        private const val DB_VERSION = 3 //increment version plus once when make any change in the database

        const val UPLOAD_DATA_TABLE = "uploadData"
        const val COLUMN_ID = "id"
        const val COLUMN_UPLOAD_TYPE = "upload_type"
        const val COLUMN_UPLOAD_NAME = "upload_name"
        /**
         * A null in uploadData marks a single upload; a value marks the parent row of a combined
         * receipt and matches that receipt's image rows in uploadCombineData.
         */
        const val COLUMN_COMBINE_RECEIPT_NAME = "combine_upload_record_name"
        const val COLUMN_UPLOAD_FILE_PATH = "upload_path"
        const val COLUMN_UPLOAD_RECORD = "upload_record"
        const val COLUMN_USER_ID = "upload_user_email"
        const val COLUMN_USER_COMPANY_ID = "upload_user_comapny_id"
        const val UPLOAD_COMBINE_DATA_TABLE = "uploadCombineData"
        const val DATE = "Date"

    }

    override fun onCreate(db: SQLiteDatabase) {
        // Date is part of the version 3 schema here, so a fresh install never passes through the
        // ALTER TABLE step in onUpgrade.
        db.execSQL("CREATE TABLE $UPLOAD_DATA_TABLE($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_UPLOAD_TYPE VARCHAR, $COLUMN_USER_COMPANY_ID INTEGER, $COLUMN_USER_ID VARCHAR, $COLUMN_UPLOAD_NAME VARCHAR, $COLUMN_COMBINE_RECEIPT_NAME VARCHAR, $COLUMN_UPLOAD_FILE_PATH VARCHAR, $DATE VARCHAR)")
        // This table has no upload_type column, so rows for it must not carry COLUMN_UPLOAD_TYPE.
        db.execSQL("CREATE TABLE $UPLOAD_COMBINE_DATA_TABLE($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_COMBINE_RECEIPT_NAME VARCHAR, $COLUMN_USER_COMPANY_ID INTEGER, $COLUMN_USER_ID INTEGER, $COLUMN_UPLOAD_NAME VARCHAR, $COLUMN_UPLOAD_FILE_PATH VARCHAR, $DATE VARCHAR)")
    }

    /**
     * Each branch handles one stored version in a single step. For example, a device on version 2
     * opening version 3 gets only the two ALTER TABLE statements, and its rows are kept.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (newVersion > oldVersion) {
            when (oldVersion) {
                // Version 1 data is discarded: both tables are dropped and rebuilt with the
                // current schema. A SQL error is only logged, and the helper still records the new
                // version.
                1 -> {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS $UPLOAD_DATA_TABLE")
                        db.execSQL("DROP TABLE IF EXISTS $UPLOAD_COMBINE_DATA_TABLE")
                        onCreate(db)
                    } catch (e: SQLException) {
                        Log.e("MMCRECEIPT", "Error executing SQL: ", e)
                    }
                }

                2 -> {
                    try {
                        println("oldVersion" + oldVersion)
                        println("newVersion" + newVersion)

                        // Both ALTERs share one try, so if the first fails the second is skipped,
                        // but the upgrade still completes.
                        db.execSQL("ALTER TABLE $UPLOAD_DATA_TABLE ADD COLUMN $DATE VARCHAR")
                        db.execSQL("ALTER TABLE $UPLOAD_COMBINE_DATA_TABLE ADD COLUMN $DATE VARCHAR")
                    } catch (e: SQLException) {
                        Log.e("MMCRECEIPT", "Error executing SQL: ", e)
                    }

                }
                else -> {
                    Log.w(
                        "MMCRECEIPT",
                        "Unknown version $oldVersion. Creating new database."
                    )
                    db.execSQL("DROP TABLE IF EXISTS $UPLOAD_DATA_TABLE")
                    db.execSQL("DROP TABLE IF EXISTS $UPLOAD_COMBINE_DATA_TABLE")
                    onCreate(db)
                }
            }

        } else {
            Log.w(
                "MMCRECEIPT",
                "Don't know how to downgrade. Will not touch database and hope they are compatible."
            )
        }
    }


    /**
     * The recordURL value is stored as upload_name, which deleteRecords later matches and also
     * uses as the file name to remove. The method returns true on every path, so a failed insert
     * is not reported through the return value.
     */
    fun addRecord(
        type: String?, recordURL: String, filepath: String, userId: String,
        companyId: Int, date: String
    ): Boolean {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val contentValues = ContentValues()

        contentValues.put(COLUMN_USER_ID, userId)
        contentValues.put(COLUMN_USER_COMPANY_ID, companyId)
        contentValues.put(COLUMN_UPLOAD_TYPE, type)
        contentValues.put(COLUMN_UPLOAD_NAME, recordURL)
        // Writing an explicit null keeps this row out of any combined receipt's parent lookup.
        contentValues.putNull(COLUMN_COMBINE_RECEIPT_NAME)
        contentValues.put(COLUMN_UPLOAD_FILE_PATH, filepath)
        contentValues.put(DATE, date)
        sqLiteDatabase.insert(UPLOAD_DATA_TABLE, null, contentValues)


        return true
    }


    /**
     * Writes the parent row of a combined receipt into uploadData, not uploadCombineData. Its
     * images are added separately through addImagesForCombinedRecord with the same
     * combineReceiptId.
     */
    fun addCombinedRecord(
        type: String?, recordURL: String, filepath: String, userId: String,
        companyId: Int, combineReceiptId: String, date: String
    ): Boolean {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val contentValues = ContentValues()

        contentValues.put(COLUMN_USER_ID, userId)
        contentValues.put(COLUMN_USER_COMPANY_ID, companyId)
        contentValues.put(COLUMN_UPLOAD_TYPE, type)
        contentValues.put(COLUMN_UPLOAD_NAME, recordURL)
        contentValues.put(COLUMN_COMBINE_RECEIPT_NAME, combineReceiptId)
        contentValues.put(COLUMN_UPLOAD_FILE_PATH, filepath)
        contentValues.put(DATE, date)
        sqLiteDatabase.insert(UPLOAD_DATA_TABLE, null, contentValues)

        return true
    }

    /**
     * Adds one image row to uploadCombineData. No type or date is written, so those are null for
     * image rows.
     */
    fun addImagesForCombinedRecord(
        recordURL: String, filepath: String, userId: String,
        companyId: Int, combineReceiptId: String
    ): Boolean {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val contentValues = ContentValues()

        contentValues.put(COLUMN_USER_ID, userId)
        contentValues.put(COLUMN_USER_COMPANY_ID, companyId)
        contentValues.put(COLUMN_UPLOAD_NAME, recordURL)
        contentValues.put(COLUMN_COMBINE_RECEIPT_NAME, combineReceiptId)
        contentValues.put(COLUMN_UPLOAD_FILE_PATH, filepath)
        sqLiteDatabase.insert(UPLOAD_COMBINE_DATA_TABLE, null, contentValues)

        return true
    }

    /**
     * Removes rows matching all three values, then deletes offline_upload/fileName. The file is
     * deleted even when no row matched, and a missing file is ignored.
     */
    fun deleteRecords(userId: String, companyId: Int, fileName: String): Boolean {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        // companyId is bound as text. The column's INTEGER affinity makes SQLite compare it as a
        // number, so 7 matches "7".
        sqLiteDatabase.delete(
            UPLOAD_DATA_TABLE,
            COLUMN_USER_ID + "=? AND " + COLUMN_USER_COMPANY_ID + "=? AND " + COLUMN_UPLOAD_NAME + "=?",
            arrayOf(userId, companyId.toString(), fileName)
        )
        // The next writableDatabase or readableDatabase call reopens the database.
        sqLiteDatabase.close()

        val cw = ContextWrapper(MMCReceiptApplication.appContext)
        val directory = cw.getDir("offline_upload", Context.MODE_PRIVATE)
        val m = File(directory, fileName)
        m.delete()
        return true
    }

    /**
     * Deletes the parent row and all image rows sharing combineReceiptUniqueIdentifier for this
     * user and company. Only the files named in fileNameList are removed from disk, so an empty
     * list leaves every file in place.
     */
    fun deleteCombineRecords(
        userId: String, companyId: Int, combineReceiptUniqueIdentifier: String,
        fileNameList: List<String> // used to remove from local directory
    ): Boolean {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        sqLiteDatabase.delete(
            UPLOAD_DATA_TABLE,
            COLUMN_USER_ID + "=? AND " + COLUMN_USER_COMPANY_ID +
                    "=? AND " + COLUMN_COMBINE_RECEIPT_NAME + "=?",
            arrayOf(userId, companyId.toString(), combineReceiptUniqueIdentifier)
        )

        // This runs after the first delete on the same open handle. Closing must wait until both
        // deletes are done.
        sqLiteDatabase.delete(
            UPLOAD_COMBINE_DATA_TABLE,
            COLUMN_USER_ID + "=? AND " + COLUMN_USER_COMPANY_ID +
                    "=? AND " + COLUMN_COMBINE_RECEIPT_NAME + "=?",
            arrayOf(userId, companyId.toString(), combineReceiptUniqueIdentifier)
        )

        sqLiteDatabase.close()

        val cw = ContextWrapper(MMCReceiptApplication.appContext)
        val directory = cw.getDir("offline_upload", Context.MODE_PRIVATE)
        fileNameList.forEach {
            val m = File(directory, it)
            m.delete()
        }

        return true
    }


    // for offline login user
    fun unsyncedLoginUserReceipt(userId: String, companyId: Int): Cursor {
        // Returns every uploadData row for the user and company, including single uploads (null
        // combine name) and combined parents (non-null). The caller owns the cursor and must close
        // it.
        val db: SQLiteDatabase = this.readableDatabase
        return db.rawQuery(
            "SELECT * FROM " + UPLOAD_DATA_TABLE + " WHERE " + COLUMN_USER_ID + " =?"
                    + " AND " + COLUMN_USER_COMPANY_ID + "=?",
            arrayOf(userId, companyId.toString())
        )
    }

    fun getImagesForCombinedRecord(
        combineReceiptId: String,
        userId: String,
        companyId: Int
    ): Cursor {
        val db: SQLiteDatabase = this.readableDatabase
        // Only image rows are read here. The parent row with the same combine name lives in
        // uploadData and is read through unsyncedLoginUserReceipt.
        return db.rawQuery(
            "SELECT * FROM " + UPLOAD_COMBINE_DATA_TABLE + " WHERE " + COLUMN_COMBINE_RECEIPT_NAME + " =?"
                    + " AND " + COLUMN_USER_COMPANY_ID + "=?" + " AND " + COLUMN_USER_ID + "=?",
            arrayOf(combineReceiptId, companyId.toString(), userId)
        )
    }
}
