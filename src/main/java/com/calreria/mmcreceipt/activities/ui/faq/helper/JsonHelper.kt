/*
 * Loads bundled JSON assets and turns them into model lists with Gson. Each public getter reads
 * its asset through getJSONFromAssets and takes one named array from the top-level object. It then
 * converts every element to a model and appends it to a list kept on the instance. Any failure
 * along the way is printed and reported as a null result.
 */
package com.calreria.mmcreceipt.activities.ui.faq.helper

import android.content.Context

import com.google.gson.Gson
import com.calreria.mmcreceipt.activities.ui.tutorial_videos.TVModel

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONObject

open class JsonHelper(private val context: Context) {
    private var questionList: MutableList<QuestionModel>? = null
    private var tvList: MutableList<TVModel>? = null

    /**
     * Expects an object holding a faq array. The list is created on the first call and kept, so
     * entries are appended to it on every call. If parsing fails partway, the entries already
     * added stay in the list but null is returned.
     */
    fun getFaqData(): List<QuestionModel>? {
        if (questionList == null) {
            questionList = ArrayList()
        }
        try {
            val jObj = JSONObject(getJSONFromAssets("faq_updated_data.json"))
            val jArray: JSONArray = jObj.getJSONArray("faq")
            run {
                var i = 0
                val size = jArray.length()
                while (i < size) {
                    // Each element is turned back into a string and parsed on its own by a new
                    // Gson instance.
                    val jsonObject = Gson().fromJson(
                        jArray.getJSONObject(i).toString(), QuestionModel::class.java
                    )
                    questionList?.add(jsonObject)
                    i++
                }
            }
            return questionList
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same steps as getFaqData, applied to the tv array of tv_data.json.
     */
    fun getTVData(): List<TVModel>? {
        if (tvList == null) {
            tvList = ArrayList()
        }
        try {
            val jObj = JSONObject(getJSONFromAssets("tv_data.json"))
            val jArray: JSONArray = jObj.getJSONArray("tv")
            run {
                var i = 0
                val size = jArray.length()
                while (i < size) {
                    val jsonObject = Gson().fromJson(
                        jArray.getJSONObject(i).toString(), TVModel::class.java
                    )
                    tvList?.add(jsonObject)
                    i++
                }
            }
            return tvList
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reads the whole asset in a single read sized by available() and decodes it as UTF-8. Any
     * exception, such as a missing file, is printed and gives null.
     */
    private fun getJSONFromAssets(fileName: String): String? {
        var json: String? = null
        json = try {
            val inputStream = context.assets.open(fileName)
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return json
    }

}
