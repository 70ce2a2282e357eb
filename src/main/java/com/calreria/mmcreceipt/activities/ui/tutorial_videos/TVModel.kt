/*
 * Holds one tutorial entry that Gson fills from the keys named in the annotations; it is
 * Serializable so it can be put in a Bundle.
 */
package com.calreria.mmcreceipt.activities.ui.tutorial_videos

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TVModel(
    @SerializedName("label")
    var label: String? = null,
    @SerializedName("link")
    var link: String? = null,
    @SerializedName("videoId")
    var videoId: String? = null,
    @SerializedName("webLink")
    var webLink: String? = null,
    @SerializedName("is_expanded")
    var isExpanded: Boolean? = false): Serializable {
    override fun toString(): String {
        // serializeNulls keeps unset fields in the output as JSON nulls.
        val gson: Gson = GsonBuilder().serializeNulls().create()
        return gson.toJson(this)
    }
}
