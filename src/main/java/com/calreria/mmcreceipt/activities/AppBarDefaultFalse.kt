package com.calreria.mmcreceipt.activities

// Default navigate-up fallback: never handles the event
object AppBarDefaultFalse : () -> Boolean {
    /**
     * A single shared instance. Returning false reports the event as unhandled.
     */
    override fun invoke(): Boolean {
        return false
    }
}
