// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), which is not used here
// because it starts Graph calls that fail offline: only sdkInitialize(Context) is called.
package com.facebook

import android.content.Context

object FacebookSdk {
    @Volatile
    private var applicationContext: Context? = null

    @JvmStatic
    fun sdkInitialize(context: Context) {
        applicationContext = context.applicationContext ?: context
    }

}
