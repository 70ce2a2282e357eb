/*
 * One FAQ question with its list of answers and an expanded flag, mapped by Gson; toString returns
 * the model as JSON with nulls included.
 */
package com.calreria.mmcreceipt.activities.ui.faq.helper

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class QuestionModel(
    @field:SerializedName("question")
    var question: String? = null,
    @field:SerializedName("answers")
    var answers: List<AnswerModel>? = null,
    @field:SerializedName("is_expanded")
    var isExpanded: Boolean? = false
) : Serializable {
    override fun toString(): String {
        return GsonBuilder().serializeNulls().create().toJson(this)
    }
}
