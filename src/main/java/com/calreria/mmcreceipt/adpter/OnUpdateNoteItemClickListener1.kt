/*
 * Same note-update shape as OnUpdateNoteItemClickListener, under another method name.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Dialog

interface OnUpdateNoteItemClickListener1 {
    fun onUpdateNoteItemClicked1(note: String, id: Int, dialog: Dialog)
}
