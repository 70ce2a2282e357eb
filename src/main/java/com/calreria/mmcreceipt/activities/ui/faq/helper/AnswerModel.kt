/*
 * Holds one part of an FAQ answer, mapped by Gson from JSON keys: an optional title, the HTML body
 * and a call-to-action string.
 */
package com.calreria.mmcreceipt.activities.ui.faq.helper

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AnswerModel(
    @field:SerializedName("title")
    var title: String? = null,
    @field:SerializedName("value")
    var value: String? = null,
    @field:SerializedName("call_to_action")
    var callToAction: String? = null

) : Serializable
