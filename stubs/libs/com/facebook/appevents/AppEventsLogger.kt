// Stand-in for the Facebook SDK's app events logger (com.facebook.android:facebook-core), which is
// not used here: activateApp(Application), newLogger(Context) and logEvent(String, Bundle?).
// Events are kept in memory, nothing is sent.
package com.facebook.appevents

import android.app.Application
import android.content.Context
import android.os.Bundle

class AppEventsLogger private constructor() {

    /** One logged event: its name and a copy of its parameters. */
    class Event(val name: String, val params: Bundle?)

    fun logEvent(eventName: String, parameters: Bundle?) {
        val copy = if (parameters == null) null else Bundle(parameters)
        synchronized(events) { events.add(Event(eventName, copy)) }
    }

    companion object {
        private val events = ArrayList<Event>()

        @Volatile
        private var activatedApp: Application? = null

        @JvmStatic
        fun activateApp(application: Application) {
            activatedApp = application
        }

        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()

    }
}
