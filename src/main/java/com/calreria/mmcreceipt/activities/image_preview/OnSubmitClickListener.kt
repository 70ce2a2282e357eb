/*
 * Callbacks that the preview pages use for submit, add-note and delete.
 */
package com.calreria.mmcreceipt.activities.image_preview

interface OnSubmitClickListener {
    fun onSubmitCliked()
    fun onSubmitAddNoteClicked()
    fun onDeleteCliked()
}
