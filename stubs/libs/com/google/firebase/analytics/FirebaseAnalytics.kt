// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served here:
// getInstance(Context) and logEvent(String, Bundle?). Events are kept in memory, nothing is sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and a copy of the parameters it was logged with. */
    class Event(val name: String, val params: Bundle?)

    private val events = ArrayList<Event>()

    fun logEvent(name: String, params: Bundle?) {
        val copy = if (params == null) null else Bundle(params)
        synchronized(events) { events.add(Event(name, copy)) }
    }

    companion object {
        private val lock = Any()
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = synchronized(lock) {
            instance ?: FirebaseAnalytics().also { instance = it }
        }
    }
}
