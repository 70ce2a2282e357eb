/*
 * Keeps a static reference to the running application so any code can read the application context
 * through appContext. On process start it initializes Facebook and Firebase analytics and empties
 * the picker's document cache directory.
 */
package com.calreria.mmcreceipt

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import gun0912.tedbottompicker.util.FileUtil

class MMCReceiptApplication : Application() {

    init {
        // Set during construction, before onCreate, so appContext works from onCreate onward.
        instance = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {
        private var instance: MMCReceiptApplication? = null

        /**
         * Reading this before the application object is constructed throws, because of the
         * non-null assertion.
         */
        val appContext: Context
            get() = instance!!.applicationContext
    }

    override fun onCreate() {
        super.onCreate()

        FacebookSdk.sdkInitialize(appContext)
        AppEventsLogger.activateApp(this)
        val documentCacheDir = FileUtil.getDocumentCacheDir(appContext)
        println("app start " + documentCacheDir.exists())
        // Wipes the cached picker files on every launch.
        documentCacheDir.deleteRecursively()
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)

    }

}
