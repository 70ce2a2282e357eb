// Stand-in for the LiveChat chat window library (com.github.livechat:chat-window-android), which is
// not served here: ChatWindowConfiguration(licenceNumber, groupId, visitorName, visitorEmail,
// customParams) and asBundle(), whose extras ChatWindowActivity reads.
package com.livechatinc.inappchat

import android.os.Bundle

class ChatWindowConfiguration(
    val licenceNumber: String,
    val groupId: String?,
    val visitorName: String?,
    val visitorEmail: String?,
    val customParams: HashMap<String, String>?
) {

    fun asBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString(KEY_LICENCE_NUMBER, licenceNumber)
        bundle.putString(KEY_GROUP_ID, groupId)
        bundle.putString(KEY_VISITOR_NAME, visitorName)
        bundle.putString(KEY_VISITOR_EMAIL, visitorEmail)
        if (customParams != null) {
            val params = Bundle()
            for ((key, value) in customParams) params.putString(key, value)
            bundle.putBundle(KEY_CUSTOM_PARAMS, params)
        }
        return bundle
    }

    companion object {
        const val KEY_LICENCE_NUMBER = "KEY_LICENCE_NUMBER"
        const val KEY_GROUP_ID = "KEY_GROUP_ID"
        const val KEY_VISITOR_NAME = "KEY_VISITOR_NAME"
        const val KEY_VISITOR_EMAIL = "KEY_VISITOR_EMAIL"
        const val KEY_CUSTOM_PARAMS = "KEY_CUSTOM_PARAMS"

        /** Reads back what asBundle wrote; null when the bundle has no licence number. */
        @JvmStatic
        fun fromBundle(bundle: Bundle?): ChatWindowConfiguration? {
            val licence = bundle?.getString(KEY_LICENCE_NUMBER) ?: return null
            val params = bundle.getBundle(KEY_CUSTOM_PARAMS)?.let { b ->
                HashMap<String, String>().apply {
                    for (key in b.keySet()) b.getString(key)?.let { put(key, it) }
                }
            }
            return ChatWindowConfiguration(
                licence,
                bundle.getString(KEY_GROUP_ID),
                bundle.getString(KEY_VISITOR_NAME),
                bundle.getString(KEY_VISITOR_EMAIL),
                params
            )
        }
    }
}
