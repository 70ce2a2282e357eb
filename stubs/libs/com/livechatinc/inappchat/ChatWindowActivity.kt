// Stand-in for the LiveChat chat window library's ChatWindowActivity
// (com.github.livechat:chat-window-android), which is not served here. The real one opens the
// vendor's chat in a WebView; this one is a plain screen, built in code, that shows the visitor
// name and email from the ChatWindowConfiguration extras it was started with. The app manifest
// must declare it, as no library manifest is merged.
package com.livechatinc.inappchat

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

class ChatWindowActivity : Activity() {

    /** The configuration this screen was started with, or null if the extras had none. */
    var configuration: ChatWindowConfiguration? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configuration = ChatWindowConfiguration.fromBundle(intent?.extras)
        title = "Live chat"

        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        fun line(text: String, sizeSp: Float = 16f) {
            root.addView(TextView(this).apply {
                this.text = text
                setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            })
        }
        line("Live chat", 20f)
        val config = configuration
        if (config == null) {
            line("No chat configuration was given.")
        } else {
            line("Name: " + (config.visitorName ?: ""))
            line("Email: " + (config.visitorEmail ?: ""))
            line("Licence: " + config.licenceNumber)
            config.groupId?.let { line("Group: $it") }
        }
        line("The chat service cannot be reached from this build.", 14f)
        setContentView(root)
    }
}
