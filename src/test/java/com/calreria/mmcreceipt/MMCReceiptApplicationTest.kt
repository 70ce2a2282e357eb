/*
 * Checks that the Robolectric runner builds the manifest's application class and that the class
 * publishes its context through appContext and resolves string resources. It then checks that a
 * second onCreate call deletes a file planted in the picker library's document cache, so the
 * delete can only come from that call.
 */
package com.calreria.mmcreceipt

import gun0912.tedbottompicker.util.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MMCReceiptApplicationTest {

    @Test
    fun startsFromTheManifestWithItsResourcesAndWipesThePickerCache() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MMCReceiptApplication)
        assertEquals(app.applicationContext, MMCReceiptApplication.appContext)
        assertEquals("MMC Receipt", app.getString(R.string.app_name))

        val cached = File(FileUtil.getDocumentCacheDir(app), "picked.pdf").apply { writeText("%PDF") }
        app.onCreate()
        assertFalse(cached.exists())
    }
}
