/*
 * A third copy of the note-update callback shape, with its own method name.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Dialog

interface OnUpdateNoteItemClickListener2 {
    fun onUpdateNoteItemClicked2(note: String, id: Int, dialog: Dialog)
}
