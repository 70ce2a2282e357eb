// Stands in for the accounting services' sign-in pages, which the app shows in a WebView that
// Robolectric doesn't load: the user "signs in" with a login on the page the WebView was last pointed
// at (the server stand-in answers for that host: it checks the login and issues a one-time code),
// and the page's redirect back to the app, with the code, goes to the WebView's client as the
// service's redirect would. Used by the phone's `signin LOGIN` command and by the tests.
package com.calreria.mmcreceipt.phone

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

object SignInPage {

    /** Signs in as [login] on the page shown in [activity]; returns what went wrong, or null. */
    fun signIn(activity: Activity, login: String): String? {
        val webView = webView(activity.window.decorView) ?: return "no sign-in page on the screen"
        val page = Uri.parse(shadowOf(webView).lastLoadedUrl ?: return "the web view shows no page")
        val form = com.google.gson.JsonObject().apply {
            addProperty("login", login)
            addProperty("redirect_uri", page.getQueryParameter("redirect_uri"))
            addProperty("state", page.getQueryParameter("state"))
        }
        val connection = URL(System.getProperty("mmcreceipt.server") + page.path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("X-Original-Host", page.host)
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(form.toString().toByteArray()) }
        val ok = connection.responseCode == 200
        val answer = JsonParser.parseString((if (ok) connection.inputStream else connection.errorStream).reader().readText()).asJsonObject
        if (!ok) return answer.get("message")?.asString ?: "refused (${connection.responseCode})"
        val redirect = Uri.parse(answer.get("redirect").asString)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        return null
    }

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
