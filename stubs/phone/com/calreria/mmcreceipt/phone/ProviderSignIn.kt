// Stand-in for the user signing in on an accounting service's sign-in page that the app shows in a
// web view (there is no browser engine here): asks that page (served by the server stand-in) where it
// sends the browser once the account EMAIL has signed in and allowed the app, and hands that redirect
// to the web view's client, as the browser would.
package com.calreria.mmcreceipt.phone

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf

object ProviderSignIn {
    /** Signs in as [email] on the page [webView] shows; answers the page's refusal, or null. */
    fun signIn(webView: WebView, email: String): String? {
        val page = (shadowOf(webView).lastLoadedUrl ?: return "no sign-in page").toHttpUrl()
        val server = System.getProperty("mmcreceipt.server").toHttpUrl()
        val url = page.newBuilder().scheme(server.scheme).host(server.host).port(server.port).addQueryParameter("login", email).build()
        val answer = OkHttpClient().newCall(Request.Builder().url(url).header("X-Original-Host", page.host).build()).execute().use {
            it.code to JsonParser.parseString(it.body!!.string()).asJsonObject
        }
        if (answer.first != 200) return answer.second.get("message")?.asString ?: "refused (${answer.first})"
        val location = Uri.parse(answer.second.get("location").asString)
        val redirect = object : WebResourceRequest {
            override fun getUrl() = location
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect)
        return null
    }
}
